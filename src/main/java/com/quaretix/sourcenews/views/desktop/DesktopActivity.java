/*
 * Builds a home screen with a weather widget and a grid of category tiles, and puts ad views
 * between the tile rows. onCreate finds the views, queues any startup dialogs and decides whether
 * the first onStart should start a data fetch. Each onResume rebuilds every tile from the stored
 * category selection and registers SourceNews callbacks, and onPause clears them. When a fetch or
 * location lookup finishes, the callbacks move to the UI thread and refresh the weather text and
 * the tile images. mCategoryViews links the two halves: getCategoryView fills it while tiles are
 * built, and updateDesktop reads it to reload images.
 */
package com.quaretix.sourcenews.views.desktop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedActionBarActivity;
import com.pollfish.constants.Position;
import com.pollfish.main.PollFish;
import com.quaretix.sourcenews.OnDataReadFinished;
import com.quaretix.sourcenews.OnLocationFetched;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.data.Weather;
import com.quaretix.sourcenews.data.Weather.Temp;
import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.views.LoadingActivity;
import com.quaretix.sourcenews.views.content.ContentActivity;
import com.quaretix.sourcenews.views.content.preview.CategoryPreview;
import com.quaretix.sourcenews.views.settings.SettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DesktopActivity extends TrackedActionBarActivity {
	FrameLayout mTopNewsView;
	LinearLayout mCategoriesView;
	LinearLayout mCategoriesViewLandSide;
	RelativeLayout mWeatherView;
	/**
	 * Maps a category name to its tile view. getCategoryView adds an entry for each tile it
	 * builds, and a repeated name replaces the earlier entry. updateDesktop walks this map to
	 * reload images. It is replaced on every onResume and emptied and nulled in onDestroy.
	 */
	HashMap<String, FrameLayout> mCategoryViews;
	ScrollView mDesktop;
	boolean mWeatherEnabled;
	/**
	 * Screen width in pixels, read once in onCreate. setViewDimensions divides it among the
	 * columns of a row.
	 */
	int mScreenWidth = 0;
	/**
	 * Overwritten by every setViewDimensions call, so it holds the width of the tile sized most
	 * recently.
	 */
	int IMAGE_MAX_SIZE = 0;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private final static int NO_CATEGORIES_DIALOG = 1;
	private final static int WHATS_NEW_DIALOG = 2;
	private final static int FACEBOOK_DIALOG = 3;
	private final static int NO_LOCATION_PROVIDER = 4;

	/**
	 * One-shot flag that onCreate sets and onStart consumes.
	 */
	private boolean mShouldFetchDataOnStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.desktop);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;

		mDesktop = (ScrollView) findViewById(R.id.desktop);
		mWeatherView = (RelativeLayout) findViewById(R.id.desktop_weather_widget);
		mCategoriesView = (LinearLayout) findViewById(R.id.desktop_categories_widget);
		mCategoriesViewLandSide = (LinearLayout) findViewById(R.id.desktop_categories_widget_land);

		// The reminder only shows when both the stored selection (filtered to available
		// categories) and SourceNews.categories are empty, and the stored reminder setting allows
		// it.
		if (Storage.getCategories(SourceNews.dataSet.getAvailableCategories()).size() == 0
				&& SourceNews.categories.size() == 0)
			if (Storage.shouldShowReminder())
				showDialog(NO_CATEGORIES_DIALOG);

		// Warns only when the weather tile is on, because the weather needs a location.
		if (!SourceNews.isAnyLocationProviderEnabled(this) && Storage.isWeatherTabEnabled())
			showDialog(NO_LOCATION_PROVIDER);
		if (Storage.shouldShowWhatsNew()) {
			String whatsNew = getResources().getString(R.string.whats_new);
			// An empty whats_new string suppresses the dialog even when Storage asks for it.
			if (whatsNew.length() > 0)
				showDialog(WHATS_NEW_DIALOG);
		}
		// Prompts on every 20th opening (count 20, 40, …) until the user accepts. A count of 0
		// also matches.
		if (!Storage.UserLikedSourceNewsOnFacebook() && Storage.getApplicationOpenedTimes() % 20 == 0)
			showDialog(FACEBOOK_DIALOG);

		// Set here, before the first onStart reads it. 60 * 60 * 1000 = 3,600,000 ms, so an
		// automatic refresh needs categories on both sides and data older than one hour.
		mShouldFetchDataOnStart = (Storage.getCategories(SourceNews.dataSet.getAvailableCategories()).size() > 0
				&& SourceNews.categories.size() > 0 && System.currentTimeMillis()
				- Storage.getLastUpdate() > 60 * 60 * 1000);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Clearing the flag first means later onStart calls, such as after returning from another
		// screen, do not fetch again. Because the flag is now false, this automatic fetch passes
		// false for dispatchAnalytics.
		if (mShouldFetchDataOnStart) {
			mShouldFetchDataOnStart = false;
			fetchData(mShouldFetchDataOnStart);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with minusActivity in onPause.
		SourceNews.plusActivity();

		PollFish.init(this, SourceNews.POLLFISH_KEY, Position.BOTTOM_RIGHT, 30);

		// The refresh indicator keeps spinning unless the data is both loaded and fetched. This
		// repairs its state after a fetch finished while the activity was paused.
		if (SourceNews.dataLoaded() && SourceNews.isDataFetched())
			this.getActionBarHelper().setRefreshActionItemState(false);
		else
			this.getActionBarHelper().setRefreshActionItemState(true);

		// Registered on every resume and cleared in onPause, so fetch and location results only
		// reach a resumed activity.
		SourceNews.setOnDataReadFinished(mOnDataReadFinished);
		SourceNews.setOnLocationFetched(mOnLocationFetched);

		mWeatherEnabled = Storage.isWeatherTabEnabled();
		updateWeatherInfo();
		if (mWeatherEnabled) {
			ImageView button = ((ImageView) mWeatherView.findViewById(R.id.weather_image_button));
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String category = getString(R.string.weather);
					openContentActivity(category);
				}
			});
		} else {
			mWeatherView.setVisibility(View.GONE);
		}

		// Inserts the Cinemaddict tile at its stored order, clamped to the list end. For example,
		// order 5 with 3 selected categories puts it at index 3, the last slot.
		ArrayList<String> selectedCategories = Storage.getSelectedCategories();
		if (Storage.shouldShowCinemaddictTile()) {
			int cinemaddictOrder = Storage.getCinemaddictOrder();
			int cinemaddictPosition = Math.min(cinemaddictOrder, selectedCategories.size());
			selectedCategories.add(cinemaddictPosition, SourceNews.CINEMADDICT);
		}

		int amountOfCategories = selectedCategories.size();

		// Each resume discards the old tiles and builds new ones, so a changed selection shows up
		// here.
		mCategoryViews = new HashMap<String, FrameLayout>(amountOfCategories);
		mCategoriesView.removeAllViews();

		LinearLayout row = new LinearLayout(this);

		if (amountOfCategories > 0) {
			int rowColumns = 2;
			int startIndex = 0;

			// The side container only exists in the landscape layout. Its presence switches the
			// grid to three columns.
			if (mCategoriesViewLandSide != null) {
				int i = 0;
				rowColumns = 3;
				mCategoriesViewLandSide.removeAllViews();
				// With weather shown, the first two categories go beside the weather widget.
				// startIndex is 2 even when only one category exists, and in that case the grid
				// loop below adds nothing.
				if (mWeatherEnabled) {
					int baseCategories = 2;
					int sideTiles = Math.min(amountOfCategories, baseCategories);
					for (i = 0; i < sideTiles; i++) {
						String category = selectedCategories.get(i);
						// Column 2 of a 3-column row gives these side tiles rounded width and no
						// right padding.
						View v = getTileView(category, 2, rowColumns);
						mCategoriesViewLandSide.addView(v);
					}
					startIndex = 2;
					if (amountOfCategories > 1) {
						// Once the first layout is done, the weather widget takes the side
						// container's layout-param height so the two line up. The listener removes
						// itself so it runs only once.
						mWeatherView.getViewTreeObserver().addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
									@Override
									public void onGlobalLayout() {
										mWeatherView.getLayoutParams().height = mCategoriesViewLandSide
												.getLayoutParams().height;
										mWeatherView.findViewById(R.id.desktop_weather_group).getLayoutParams().height = mCategoriesViewLandSide
												.getLayoutParams().height;
										mWeatherView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
									}
								});
					}
				}
				for (i = startIndex; i < amountOfCategories; i++) {
					// Column position is counted from startIndex, and a new row starts whenever it
					// returns to 0.
					int columnIndex = (i - startIndex) % rowColumns;
					if (columnIndex == 0) {
						row = new LinearLayout(this);
						mCategoriesView.addView(row);
					}

					String category = selectedCategories.get(i);
					View v = getTileView(category, columnIndex, rowColumns);
					row.addView(v);

					// Add an ad after each full row of tiles
					if (i > 2 && ((i - startIndex + 1) % rowColumns == 0)) {
						View adView = SourceNews.getAdView(this);
						mCategoriesView.addView(adView);
					}
				}
			} else {
				// Portrait path: two columns starting at index 0.
				for (int i = startIndex; i < amountOfCategories; i++) {
					String category = selectedCategories.get(i);
					int columnIndex = (i - startIndex) % rowColumns;
					if (columnIndex == 0) {
						row = new LinearLayout(this);
						mCategoriesView.addView(row);
					}

					View v = getTileView(category, columnIndex, rowColumns);
					row.addView(v);

					// Add an ad after the second tile, then every four tiles
					if (i > 0 && ((i + 1 - 2) % 4 == 0)) {
						View adView = SourceNews.getAdView(this);
						mCategoriesView.addView(adView);
					}
				}
			}
		}
	}

	/**
	 * Builds one tile through getCategoryView and chooses its click action. The Cinemaddict tile
	 * opens that external app, and every other tile opens its category in ContentActivity.
	 */
	private View getTileView(final String category, int column, int rowColumns) {
		View tileView;
		if (category.compareTo(SourceNews.CINEMADDICT) == 0) {
			tileView = getCategoryView(category, column, rowColumns, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClassName("com.quaretix.app.cinemaddict",
							"com.quaretix.app.cinemaddict.activities.MainActivity");
					// Checks that an activity resolves for the explicit component before starting
					// it. If none does, the store listing opens through a market: URI instead.
					List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() > 0) {
						startActivity(intent);
					} else {
						Intent market = new Intent(Intent.ACTION_VIEW);
						market.setData(Uri.parse("market://details?id=com.quaretix.app.cinemaddict"));
						startActivity(market);
					}
				}
			});
		} else {
			tileView = getCategoryView(category, column, rowColumns, new OnClickListener() {
				@Override
				public void onClick(View v) {
					openContentActivity(category);
				}
			});
		}
		return tileView;
	}

	@Override
	public void onAttachedToWindow() {
		// Disables the action bar home button before the superclass attach runs.
		this.getActionBarHelper().setHomeButtonEnabled(false);
		super.onAttachedToWindow();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SourceNews.minusActivity();
		// Clearing both listeners stops later fetch results from touching this activity's views
		// while it is not resumed.
		SourceNews.setOnDataReadFinished(null);
		SourceNews.setOnLocationFetched(null);
	}

	@Override
	protected void onDestroy() {
		// mCategoryViews is created in onResume.
		mCategoryViews.clear();
		mCategoryViews = null;

		super.onDestroy();
	}

	/**
	 * Width is the screen width divided by the column count. In 3-column rows, columns 1 and 2
	 * round to the nearest pixel while column 0 truncates. With 1001 px, column 0 gets 333 and
	 * columns 1–2 get 334, which adds up to 1001. Height is 0.6 of width, so 334 gives 200.
	 * Padding is 3 dp (6 px at density 2), and the outer edges get none so the grid sits flush
	 * with the screen sides.
	 */
	private void setViewDimensions(int column, int rowColumns, View view) {
		float density = getResources().getDisplayMetrics().density;
		float padding = 3.0f * density;
		int width = (int) ((double) mScreenWidth / rowColumns);
		if (rowColumns == 3 && column > 0)
			width = (int) ((double) mScreenWidth / rowColumns + 0.5);
		IMAGE_MAX_SIZE = width;
		float widthHeightRatio = 0.6f;
		int height = (int) (width * widthHeightRatio);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		view.setLayoutParams(params);
		int paddingInt = (int) padding;
		if (rowColumns == 2) {
			if (column == 0) {
				view.setPadding(0, paddingInt, paddingInt, paddingInt);
			} else if (column == 1) {
				view.setPadding(paddingInt, paddingInt, 0, paddingInt);
			}
		} else {
			if (column == 0) {
				view.setPadding(0, paddingInt, paddingInt, paddingInt);
			} else if (column == 1) {
				view.setPadding(paddingInt, paddingInt, paddingInt, paddingInt);
			} else if (column == 2) {
				view.setPadding(paddingInt, paddingInt, 0, paddingInt);
			}
		}
	}

	static class CategoryViewHolder {
		ImageView categoryImage;
		TextView categoryLabel;
	}

	/**
	 * Inflates a new tile, sizes it and wires its image button. The tile is recorded in
	 * mCategoryViews before its image load starts.
	 */
	private View getCategoryView(final String category, int column, int rowColumns, OnClickListener onClickListener) {
		FrameLayout convertView = (FrameLayout) View.inflate(this, R.layout.desktop_category, null);
		setViewDimensions(column, rowColumns, convertView);
		TextView categoryLabel = (TextView) convertView.findViewById(R.id.desktop_category_text);
		ImageView categoryButton = (ImageView) convertView.findViewById(R.id.category_image_button);
		categoryButton.setOnClickListener(onClickListener);
		categoryLabel.setText(category);
		mCategoryViews.put(category, convertView);
		fetchImageForCategory(category, convertView);

		return convertView;
	}

	/**
	 * Picks a random feed with an image from the category, so each call can show a different
	 * picture. With a feed, the article button opens that feed's preview. Without one, the button
	 * is hidden and an empty URL is passed to the loader.
	 */
	private void fetchImageForCategory(final String category, FrameLayout categoryView) {
		ImageView categoryImageView = (ImageView) categoryView.findViewById(R.id.desktop_category_image);
		ImageView feedButton = (ImageView) categoryView.findViewById(R.id.desktop_category_article_button);

		String imageUrlTemp = "";
		final Feed feed = SourceNews.dataSet.getRandomImageFromCategory(category);

		if (feed != null) {
			feedButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showFeedActivity(feed);
				}
			});
			imageUrlTemp = feed.image;
		} else {
			feedButton.setVisibility(View.GONE);
		}

		categoryImageView.setVisibility(View.VISIBLE);
		// s_ImageWorker is shared through SourceNews, so the category placeholder is set right
		// before each loadImage call. The tile shows that placeholder while its image loads.
		SourceNews.s_ImageWorker.setLoadingImage(SourceNews.getCategoryImageId(category));
		SourceNews.s_ImageWorker.loadImage(imageUrlTemp, categoryImageView);
	}

	/**
	 * Refreshes the weather text and reloads every existing tile's image from current data. It
	 * does not add or remove tiles; that happens only in onResume.
	 */
	private void updateDesktop() {

		updateWeatherInfo();

		if (mCategoryViews != null) {
			Set<String> categories = mCategoryViews.keySet();
			for (String category : categories) {
				FrameLayout categoryView = mCategoryViews.get(category);
				fetchImageForCategory(category, categoryView);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.desktop_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A manual refresh passes true, unlike the automatic onStart fetch.
			fetchData(true);
			break;
		case R.id.action_bar_settings:
			goToSettings();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {
		case NO_CATEGORIES_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.no_categories_selected_title).setMessage(R.string.no_categories_selected)
					.setPositiveButton(R.string.go_to_settings_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							goToSettings();
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.close_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		case WHATS_NEW_DIALOG:
			AlertDialog.Builder whatsNewBuilder = new AlertDialog.Builder(this);
			whatsNewBuilder.setTitle(R.string.whats_new_title)
					.setMessage(Html.fromHtml(getResources().getString(R.string.whats_new)))
					.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			dialog = whatsNewBuilder.create();
			break;
		case FACEBOOK_DIALOG:
			AlertDialog.Builder facebookBuilder = new AlertDialog.Builder(this);
			facebookBuilder.setTitle(R.string.like_us_on_facebook_title)
					.setMessage(Html.fromHtml(getResources().getString(R.string.like_us_on_facebook)))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Recorded before launching, so the every-20th-opening prompt stops
							// after the user accepts.
							Storage.setUserLikedSourceNewsOnFacebook();
							Intent intent;
							// getPackageInfo throws when the Facebook app is not installed, and
							// the catch then opens the page in a browser instead.
							try {
								getPackageManager().getPackageInfo(
										"com.facebook.katana", 0);
								intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("fb://page/PAGE_ID"));
							} catch (Exception e) {
								intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://www.facebook.com/examplepage"));
							}
							startActivity(intent);
							EasyTracker.getTracker().trackEvent("Clicks", "Button", "Facebook Like Dialog", 1);
						}
					})
					.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
						// Dismissing with "not now" stores nothing, so the prompt returns at the
						// next multiple of 20 openings.
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog = facebookBuilder.create();
			break;
		case NO_LOCATION_PROVIDER:
			showNoLocationProviderEnabledDialog();
			break;
		default:
			break;
		}
		return dialog;
	}

	private void showNoLocationProviderEnabledDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.location_providers_not_enabled_title);
		builder.setMessage(R.string.location_providers_not_enabled_msg);

		// Not cancelable, so the user must choose a button. OK opens the system location settings
		// with request code 1, which onActivityResult handles only through its default case.
		builder.setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 1);
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
			}
		});
		builder.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
		// Request 0 comes from openContentActivity. If preferences changed, the app restarts
		// through LoadingActivity with the back stack cleared, and this activity finishes.
		case 0:
			if (Storage.arePreferencesChanged()) {
				SourceNews.s_selectedTab = 0;

				Intent myIntent = new Intent(this, LoadingActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);

				finish();
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openContentActivity(String category) {
		Intent myIntent = new Intent(this, ContentActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// ContentActivity reads the category to show from the "tab" extra.
		myIntent.putExtra("tab", category);
		startActivityForResult(myIntent, 0);
	}

	private void showFeedActivity(Feed feed) {
		Intent categoryPreview = new Intent(this, CategoryPreview.class);

		categoryPreview.putExtra("category", feed.category);
		categoryPreview.putExtra("feed", feed.id);
		// Request code 123 lands in the default case of onActivityResult.
		this.startActivityForResult(categoryPreview, 123);
	}

	/**
	 * Fetch callbacks go through runOnUiThread, so views are only touched on the UI thread.
	 */
	OnDataReadFinished mOnDataReadFinished = new OnDataReadFinished() {

		@Override
		public void dataFetched() {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					updateDesktop();
					getActionBarHelper().setRefreshActionItemState(false);
					Toast.makeText(DesktopActivity.this, R.string.news_refreshed, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void dataFetchingError() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getActionBarHelper().setRefreshActionItemState(false);
					Toast.makeText(DesktopActivity.this, R.string.news_refreshed, Toast.LENGTH_SHORT).show();
				}
			});
		}

	};
	OnLocationFetched mOnLocationFetched = new OnLocationFetched() {
		@Override
		public void locationFetched(final String location) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Runs only when the widget exists and weather was enabled at the last resume.
					if (mWeatherView != null && mWeatherEnabled) {
						TextView currentLocation = ((TextView) mWeatherView.findViewById(R.id.weather_location));
						currentLocation.setText(location);
						Toast.makeText(DesktopActivity.this, R.string.news_refreshed, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	};

	/**
	 * Entry 0 of the weather list supplies the current conditions, and entry 1 supplies the day's
	 * high and low. Any missing entry shows "--". For example, a one-element list fills the
	 * current temperature but leaves high and low as "--".
	 */
	public void updateWeatherInfo() {

		if (Storage.isWeatherTabEnabled()) {
			String selectedUnit = Storage.getWeatherUnits();

			// mWeatherView is null until onCreate assigns it.
			if (mWeatherView != null) {
				TextView currentLocation = ((TextView) mWeatherView.findViewById(R.id.weather_location));
				currentLocation.setText(SourceNews.s_currentLocation);

				Weather currentWeather = null;
				Weather currentWeatherDay = null;

				ArrayList<Weather> weather = SourceNews.dataSet.getWeather();
				if (weather.size() > 0)
					currentWeather = weather.get(0);
				if (weather.size() > 1)
					currentWeatherDay = weather.get(1);

				TextView currentTemp = ((TextView) mWeatherView.findViewById(R.id.current_temp));
				currentTemp.setText(currentWeather != null ? currentWeather.getTemp(Temp.current, selectedUnit)
						: "--");

				TextView currentHighTemp = ((TextView) mWeatherView.findViewById(R.id.current_high));
				currentHighTemp.setText(currentWeatherDay != null ? currentWeatherDay.getTemp(Temp.high, selectedUnit)
						: "--");

				TextView currentLowTemp = ((TextView) mWeatherView.findViewById(R.id.current_low));
				currentLowTemp.setText(currentWeatherDay != null ? currentWeatherDay.getTemp(Temp.low, selectedUnit)
						: "--");

				TextView currentCondition = ((TextView) mWeatherView.findViewById(R.id.current_condition));
				currentCondition.setText(currentWeather != null ? currentWeather.Values.get("weatherDesc")
						: "--");

				TextView currentHumidity = ((TextView) mWeatherView.findViewById(R.id.current_humitity));
				if (currentWeather != null)
					currentHumidity.setText(getString(R.string.humidity, currentWeather.Values.get("humidity")));
				else
					currentHumidity.setText(getString(R.string.humidity, "--"));
				TextView currentWind = ((TextView) mWeatherView.findViewById(R.id.current_wind));
				if (currentWeather != null)

					currentWind.setText(getString(R.string.wind_speed, currentWeather.Values.get("winddir16Point"),
							currentWeather.getWind(selectedUnit), currentWeather.getWindUnit()));
				else
					currentWind.setText(getString(R.string.wind_speed, "--", "--", ""));

				// With no current weather the icon is left as it was, so it can show an older
				// condition.
				if (currentWeather != null) {
					ImageView currentImage = ((ImageView) mWeatherView.findViewById(R.id.current_image));
					currentImage.setImageResource(getWeatherImage(currentWeather.Values.get("weatherIconUrl"),
							this));
				}
				int color = Color.BLACK;

				// Repaints every text view in the widget black, however deeply it is nested.
				fixWeatherText(mWeatherView, color);
			}
		}

	}

	/**
	 * Walks the view tree depth-first. Text views get the color, nested groups recurse, and other
	 * views are skipped.
	 */
	private void fixWeatherText(ViewGroup viewGroup, int color) {
		for (int i = 0; i < viewGroup.getChildCount(); ++i) {
			if (viewGroup.getChildAt(i) instanceof TextView) {
				((TextView) viewGroup.getChildAt(i)).setTextColor(color);
			} else if (viewGroup.getChildAt(i) instanceof ViewGroup)
				fixWeatherText((ViewGroup) viewGroup.getChildAt(i), color);
		}
	}

	/**
	 * Builds a drawable name from the last path segment of the icon URL, keeping the text before
	 * its first dot and first hyphen. For example, "a/b/abc-40.png" becomes "abc-40.png", then
	 * "abc-40", then "abc", and finally "desktop_abc".
	 */
	public static int getWeatherImage(String image, Context context) {
		String[] imageParts = image.split("/");

		String[] imageOnly = imageParts[imageParts.length - 1].split("\\.");
		String[] imageMinus40 = imageOnly[0].split("\\-");
		String imageName = "desktop_" + imageMinus40[0];

		int resID = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
		// getIdentifier returns 0 when no drawable has that name, so the fallback "na" icon is
		// used.
		if (resID == 0)
			resID = R.drawable.na;
		return resID;
	}

	protected void goToSettings() {
		Intent myIntent = new Intent(this, SettingsActivity.class);
		// The result comes back to onActivityResult under SourceNews.REQUEST_SETTINGS.
		startActivityForResult(myIntent, SourceNews.REQUEST_SETTINGS);
	}

	protected void setShouldShowReminder(boolean isChecked) {
		Storage.setShouldShowReminder(isChecked);
	}

	/**
	 * The analytics flag must be set before getData. The refresh indicator turns on here, and
	 * mOnDataReadFinished turns it off, but only while this activity is resumed; otherwise
	 * onResume resets it.
	 */
	private void fetchData(boolean dispatchAnalytics) {
		SourceNews.dispatchAnalyticsOnNextGetData(dispatchAnalytics);
		SourceNews.getData(this);
		getActionBarHelper().setRefreshActionItemState(true);
		Toast.makeText(this, R.string.news_refreshing, Toast.LENGTH_SHORT).show();
	}
}
