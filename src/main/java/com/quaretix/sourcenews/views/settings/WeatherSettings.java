/*
 * Weather sub-screen that mirrors Storage: each preference is seeded from Storage when the screen
 * is built, and each change listener writes the new value back to Storage. For most changes the
 * listener also raises Storage's preferences-changed flag. The auto-locate checkbox and the custom
 * location field are linked, so the custom field is disabled while auto-location is on, both at
 * start and on every toggle. Toggles are logged as analytics events with value 1 when switched on
 * and -1 when switched off, and unit changes log the chosen unit in the label.
 */
package com.quaretix.sourcenews.views.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MenuItem;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedPreferenceActionBarActivity;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;

public class WeatherSettings extends TrackedPreferenceActionBarActivity {

    
	@SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // set preferences view
        addPreferencesFromResource(R.xml.weather_preferences);
        
		// initialize preferences with correct name
		getPreferenceManager().setSharedPreferencesName(getPackageName());

		// weatherEnabled checkbox
		final CheckBoxPreference weatherPreference = (CheckBoxPreference) findPreference("weather_setting");
		// The checkbox state is taken from Storage rather than from the shared preferences file,
		// so the screen always shows what Storage holds.
		weatherPreference.setChecked(Storage.isWeatherTabEnabled());

		if (weatherPreference != null) {
			weatherPreference
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(
								final Preference pref, final Object value) {
							// The new value arrives as a Boolean; returning true below lets the
							// checkbox accept it and persist its own state as well.
							final boolean weatherEnabled = ((Boolean) value)
									.booleanValue();

							Storage.setWeatherTabEnabled(weatherEnabled);

							// Only enabling raises the changed flag; disabling just records the
							// off state and logs -1.
							if (weatherEnabled) {
								Storage.setArePreferencesChanged(true);
								EasyTracker.getTracker().trackEvent("Settings",
										"Changed", "Weather", 1);
							} else {
								EasyTracker.getTracker().trackEvent("Settings",
										"Changed", "Weather", -1);
							}

							return true;
						}
					});
		}

		// weather units list
		final ListPreference weatherUnits = (ListPreference) findPreference("weather_units");
		// Not persistent, so the chosen unit lives only in Storage and is read back from there
		// each time the screen is created.
		weatherUnits.setPersistent(false);
		weatherUnits.setValue(Storage.getWeatherUnits());

		// set description
		weatherUnits.setSummary(getString(
				R.string.weather_units_description,
				Storage.getWeatherUnits()));

		weatherUnits
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(final Preference pref,
							final Object value) {
						// value is the selected entry value of the list, passed on as a string.
						final String weatherUnit = value.toString();

						Storage.saveWeatherUnitValue(weatherUnit);
						// stored weather holds the unit it was fetched in, so it is fetched again
						Storage.setArePreferencesChanged(true);
						// The summary is rebuilt from Storage after saving, so it shows what
						// Storage now returns rather than the raw selection.
						weatherUnits
								.setSummary(getString(
										R.string.weather_units_description,
										Storage.getWeatherUnits()));

						EasyTracker.getTracker().trackEvent(
								"Settings",
								"Changed",
								"Weather Units: "
										+ weatherUnit, 1);

						return true;
					}
				});

		// auto location setting
		final EditTextPreference customLocationPreference = (EditTextPreference) findPreference("weather_location");
		final CheckBoxPreference autoLocationPreference = (CheckBoxPreference) findPreference("weather_auto_locate");
		autoLocationPreference
				.setChecked(Storage.isAutoLocationEnabled());

		if (autoLocationPreference != null) {
			autoLocationPreference
					.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(
								final Preference preference,
								final Object newValue) {
							// parseBoolean on toString accepts the Boolean the checkbox passes;
							// any text other than "true" (ignoring case) counts as off.
							final boolean enabled = Boolean
									.parseBoolean(newValue
											.toString());

							Storage.setAutoLocationEnabled(enabled);
							// Unlike the weather toggle, auto-location raises the changed flag in
							// both directions.
							Storage.setArePreferencesChanged(true);

							// if auto-location is enabled, disable custom location
							customLocationPreference.setEnabled(!enabled);

							if (enabled) {
								EasyTracker.getTracker().trackEvent("Settings",
										"Changed", "Weather Auto Location", 1);
							} else {
								EasyTracker.getTracker().trackEvent("Settings",
										"Changed", "Weather Auto Location", -1);
							}
							return true;
						}
					});
		}

		
		// Applies the same disabling on first display, because the listener only runs on later
		// changes.
		if (autoLocationPreference.isChecked()) {
			customLocationPreference.setEnabled(false);
		}
		
        // custom location defaults and listener
        if (customLocationPreference != null) {
            // set summary
            if (Storage.getCustomLocation().length() > 0) {
                // A stored location is shown both as the field text and in the summary; an empty
                // one gets only the hint.
                customLocationPreference.setText(Storage.getCustomLocation());
                customLocationPreference.setSummary(getString(R.string.custom_location_set_to, Storage.getCustomLocation()));
            }
            // style edittext hint if no custom location is set
            else {
                customLocationPreference.getEditText().setHint(R.string.custom_location_hint);
            }

            customLocationPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                // save custom location and mark settings changed
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // An empty string clears the location: the summary is removed and the hint is
                    // shown again, and the empty value is still saved to Storage.
                    String newLocation = newValue.toString();

                    // summary description
                    if (newLocation.length() > 0) {
                        customLocationPreference.setText(newLocation);
                        customLocationPreference.setSummary(getString(R.string.custom_location_set_to, newLocation));
                    } else {
                        customLocationPreference.setText(newLocation);
                        customLocationPreference.setSummary(null);
                        // style edittext hint if no custom location is set
                        customLocationPreference.getEditText().setHint(R.string.custom_location_hint);
                    }

                    Storage.setCustomLocation(newLocation);
                    Storage.setArePreferencesChanged(true);

                    // Returning false stops the framework from persisting the value itself; the
                    // field text and Storage were already updated above, so the edit still takes
                    // effect.
                    return false;
                }
            });
        }
    }
    

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with minusActivity in onPause, as in the main settings screen.
		SourceNews.plusActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();

		SourceNews.minusActivity();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The home item finishes with RESULT_OK; back is not overridden here, so pressing back
		// leaves the default result.
		if (item.getItemId() == android.R.id.home) {
			setResult(Activity.RESULT_OK);
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}    
}
