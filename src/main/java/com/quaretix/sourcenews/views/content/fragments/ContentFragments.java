/*
 * Supplies two pages for a view pager, both nested as static classes under an activity subclass
 * and both answering the pager's updateContent call. EmptyFragment is a list page with no adapter
 * that only shows a message string. WeatherFragment inflates a weather layout and fills it from
 * the shared SourceNews.dataSet weather list and the units kept in Storage. It reads entry 0 as
 * current conditions, entry 1 for today's high and low, and entries 2 to 4 as the next three days.
 * Its refresh runs once when the view is built and again on each updateContent, but only while the
 * view exists and the weather tab is enabled.
 */
package com.quaretix.sourcenews.views.content.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.data.Weather;
import com.quaretix.sourcenews.views.content.ViewPagerFragment;

import java.util.ArrayList;

/**
 * Serves only as an outer holder; the fragments are static, so they hold no reference to an
 * instance of it and the framework can recreate them through their no-argument constructors.
 */
public class ContentFragments extends FragmentActivity {

    public static class EmptyFragment extends ListFragment implements ViewPagerFragment {
        public EmptyFragment() {
        }

        /**
         * Nothing on this page depends on data, so a pager refresh leaves it unchanged.
         */
        @Override
        public void updateContent() {
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // The empty-text and list-shown calls need the ListFragment's content view, which
            // exists by now because onCreateView has already run; calling them earlier throws.
            super.onActivityCreated(savedInstanceState);

            setEmptyText(getString(R.string.no_categories_selected_title)); //Make empty text
            setHasOptionsMenu(true); //Allow option menu
            // With no adapter set, showing the list reveals the empty text rather than leaving the
            // progress indicator up.
            setListShown(true); //This is a list view, so show it nao
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putString("bla", "Value1");
            super.onSaveInstanceState(outState);
            outState.putString("bla2", "Value2");
        }
    }

    public static class WeatherFragment extends Fragment implements ViewPagerFragment {
        /**
         * Root of the inflated layout, set only between onCreateView and onDestroyView;
         * updateWeatherInfo looks up every field it fills under it.
         */
        ViewGroup mWeatherView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            // Inflated with attachToRoot false because the fragment manager adds the returned view
            // to the parent itself.
            View v = inflater.inflate(R.layout.weather_layout, parent, false);
            mWeatherView = (ViewGroup) v;

            // Fills the fields before the view is returned, which needs mWeatherView assigned
            // first, or the null check would skip the whole update.
            updateWeatherInfo();

            return v;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Dropped with the view, so a later updateContent leaves the page alone.
            mWeatherView = null;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            outState.putString("bla", "Value1");
            super.onSaveInstanceState(outState);
            outState.putString("bla2", "Value2");
        }

        /**
         * Reads the weather list afresh on each call and overwrites every text field, putting "--"
         * where an entry is missing. Example: with three entries, the current temperature, today's
         * high and low and day 1 are filled, while days 2 and 3 read "--".
         */
        public void updateWeatherInfo() {
            if (com.quaretix.sourcenews.Storage.isWeatherTabEnabled()) {
                // Passed to each getTemp and getWind call so every figure on the page is shown in
                // the same unit.
                String selectedUnit = com.quaretix.sourcenews.Storage.getWeatherUnits();

                if (mWeatherView != null) {
                    TextView currentLocation = (TextView) mWeatherView.findViewById(R.id.weather_location);
                    currentLocation.setText(SourceNews.s_currentLocation);

                    Weather currentWeather = null;
                    Weather currentWeatherDay = null;
                    Weather weatherDay1 = null;
                    Weather weatherDay2 = null;
                    Weather weatherDay3 = null;

                    ArrayList<Weather> _weather = SourceNews.dataSet.getWeather();

                    // Each slot is taken only if the list is long enough, so a short or empty list
                    // leaves the later slots null instead of throwing.
                    if (_weather.size() > 0)
                        currentWeather = _weather.get(0);

                    if (_weather.size() > 1)
                        currentWeatherDay = _weather.get(1);

                    if (_weather.size() > 2)
                        weatherDay1 = _weather.get(2);

                    if (_weather.size() > 3)
                        weatherDay2 = _weather.get(3);

                    if (_weather.size() > 4)
                        weatherDay3 = _weather.get(4);

                    TextView currentTemp = (TextView) mWeatherView.findViewById(R.id.current_temp);
                    currentTemp.setText(currentWeather != null ? currentWeather.getTemp(Weather.Temp.current, selectedUnit) : "--");

                    TextView currentHighTemp = (TextView) mWeatherView.findViewById(R.id.current_high);
                    // High and low come from entry 1, not from the current-conditions entry 0.
                    currentHighTemp.setText(currentWeatherDay != null ? currentWeatherDay.getTemp(Weather.Temp.high, selectedUnit) : "--");

                    TextView currentLowTemp = (TextView) mWeatherView.findViewById(R.id.current_low);
                    currentLowTemp.setText(currentWeatherDay != null ? currentWeatherDay.getTemp(Weather.Temp.low, selectedUnit) : "--");

                    TextView currentCondition = (TextView) mWeatherView.findViewById(R.id.current_condition);
                    currentCondition.setText(currentWeather != null ? currentWeather.Values.get("weatherDesc") : "--");

                    TextView currentHumidity = (TextView) mWeatherView.findViewById(R.id.current_humitity);
                    if (currentWeather != null)
                        currentHumidity.setText(getString(R.string.humidity, currentWeather.Values.get("humidity")));
                    else
                        currentHumidity.setText(getString(R.string.humidity, "--"));

                    TextView currentWind = (TextView) mWeatherView.findViewById(R.id.current_wind);
                    // The fallback passes an empty unit, so the placeholder shows dashes with no
                    // unit after them.
                    if (currentWeather != null)
                        currentWind.setText(getString(R.string.wind_speed, currentWeather.Values.get("winddir16Point"), currentWeather.getWind(selectedUnit), currentWeather.getWindUnit()));
                    else
                        currentWind.setText(getString(R.string.wind_speed, "--", "--", ""));

                    // Images are set only when an entry exists; with no entry the ImageView keeps
                    // whatever drawable it already had, which may be one from an earlier refresh.
                    if (currentWeather != null) {
                        ImageView currentImage = (ImageView) mWeatherView.findViewById(R.id.current_image);
                        currentImage.setImageResource(getWeatherImage(currentWeather.Values.get("weatherIconUrl"), getActivity()));
                    }

                    TextView day1Name = (TextView) mWeatherView.findViewById(R.id.day_1_name);
                    day1Name.setText(weatherDay1 != null ? weatherDay1.Values.get("date") : "--");

                    TextView day1High = (TextView) mWeatherView.findViewById(R.id.day_1_high);
                    day1High.setText(weatherDay1 != null ? weatherDay1.getTemp(Weather.Temp.high, selectedUnit) : "--");

                    TextView day1Low = (TextView) mWeatherView.findViewById(R.id.day_1_low);
                    day1Low.setText(weatherDay1 != null ? weatherDay1.getTemp(Weather.Temp.low, selectedUnit) : "--");

                    if (weatherDay1 != null) {
                        ImageView day1Image = (ImageView) mWeatherView.findViewById(R.id.day_1_image);
                        day1Image.setImageResource(getWeatherImage(weatherDay1.Values.get("weatherIconUrl"), getActivity()));
                    }

                    TextView day2Name = (TextView) mWeatherView.findViewById(R.id.day_2_name);
                    day2Name.setText(weatherDay2 != null ? weatherDay2.Values.get("date") : "--");

                    TextView day2High = (TextView) mWeatherView.findViewById(R.id.day_2_high);
                    day2High.setText(weatherDay2 != null ? weatherDay2.getTemp(Weather.Temp.high, selectedUnit) : "--");

                    TextView day2Low = (TextView) mWeatherView.findViewById(R.id.day_2_low);
                    day2Low.setText(weatherDay2 != null ? weatherDay2.getTemp(Weather.Temp.low, selectedUnit) : "--");

                    if (weatherDay2 != null) {
                        ImageView day2Image = (ImageView) mWeatherView.findViewById(R.id.day_2_image);
                        day2Image.setImageResource(getWeatherImage(weatherDay2.Values.get("weatherIconUrl"), getActivity()));
                    }


                    TextView day3Name = (TextView) mWeatherView.findViewById(R.id.day_3_name);
                    day3Name.setText(weatherDay3 != null ? weatherDay3.Values.get("date") : "--");

                    TextView day3High = (TextView) mWeatherView.findViewById(R.id.day_3_high);
                    day3High.setText(weatherDay3 != null ? weatherDay3.getTemp(Weather.Temp.high, selectedUnit) : "--");

                    TextView day3Low = (TextView) mWeatherView.findViewById(R.id.day_3_low);
                    day3Low.setText(weatherDay3 != null ? weatherDay3.getTemp(Weather.Temp.low, selectedUnit) : "--");

                    if (weatherDay3 != null) {
                        ImageView day3Image = (ImageView) mWeatherView.findViewById(R.id.day_3_image);
                        day3Image.setImageResource(getWeatherImage(weatherDay3.Values.get("weatherIconUrl"), getActivity()));
                    }

                    int color = Color.WHITE;

                    // Runs after all fields are filled and sets every TextView under the root,
                    // nested ones included, to white.
                    fixWeatherText(mWeatherView, color);
                }
            }
        }

        // Recursively applies the text color to every TextView in the hierarchy
        private void fixWeatherText(ViewGroup viewGroup, int color) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof TextView) {
                    ((TextView) viewGroup.getChildAt(i)).setTextColor(color);
                } else if (viewGroup.getChildAt(i) instanceof ViewGroup) {
                    // Recursion descends into nested layouts; views that are neither a TextView
                    // nor a ViewGroup are left alone.
                    fixWeatherText((ViewGroup) viewGroup.getChildAt(i), color);
                }
            }
        }

        // Maps the icon URL's file name (without extension) to a drawable, falling back to "na"
        public static int getWeatherImage(String image, Context context) {
            // Example: "icons/day/sunny.png" splits on "/" to give "sunny.png" as the last part,
            // then on a literal dot (escaped, since split takes a regex) to give "sunny". That
            // name is then looked up as a drawable in the app's package.
            String[] imageParts = image.split("/");
            imageParts = imageParts[imageParts.length - 1].split("\\.");

            int resID = context.getResources().getIdentifier(imageParts[0], "drawable", context.getPackageName());
            // getIdentifier returns 0 when no drawable has that name, so any unknown icon maps to
            // the na drawable.
            if (resID == 0)
                resID = R.drawable.na;

            return resID;
        }

        @Override
        public void updateContent() {
            // Refreshes from the current data set; does nothing while the view is absent or the
            // weather tab is disabled.
            updateWeatherInfo();
        }
    }
}
