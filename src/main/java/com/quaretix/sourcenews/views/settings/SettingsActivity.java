/*
 * Top-level settings screen: loads the preference layout, points it at the shared preferences file
 * named after the package, and wires click listeners on five preferences. Three of them open the
 * weather, category and general sub-screens for a result. One logs an analytics event and then
 * leaves the click to default handling. One opens a page in a native app when that app's package
 * is installed, and in a browser otherwise. onResume and onPause call SourceNews in matched pairs,
 * and both the home item and back set RESULT_OK before closing.
 */
package com.quaretix.sourcenews.views.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MenuItem;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedPreferenceActionBarActivity;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;

public class SettingsActivity extends TrackedPreferenceActionBarActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set preferences view
		addPreferencesFromResource(R.xml.application_preferences);

		// initialize preferences with correct name
		getPreferenceManager().setSharedPreferencesName(getPackageName());

		// set weather settings intent
		Preference weatherScreen = findPreference("weather_settings_page");
		// Returning true marks the click as handled, so no default preference action runs after
		// the sub-screen is started; the category and general listeners below follow the same
		// rule.
		weatherScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				final Intent weatherSettingsIntent = new Intent(
						SettingsActivity.this, WeatherSettings.class);
				startActivityForResult(weatherSettingsIntent, 0);
				return true;
			}
		});

		// set category settings intent
		Preference categoriesScreen = findPreference("categories_settings_page");
		categoriesScreen
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(final Preference preference) {
						final Intent categoriesSettingsIntent = new Intent(
								SettingsActivity.this, CategorySettings.class);
						startActivityForResult(categoriesSettingsIntent, 0);
						return true;
					}
				});

		// set general settings intent
		Preference generalScreen = findPreference("general_settings_page");
		generalScreen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				final Intent generalSettingsIntent = new Intent(SettingsActivity.this,
						GeneralSettings.class);
				startActivityForResult(generalSettingsIntent, 0);
				return true;
			}
		});

		Preference moreApps = findPreference("more_apps");
		// Returns false so the preference's default click handling still runs once the event is
		// logged.
		moreApps.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(final Preference preference) {
				EasyTracker.getTracker().trackEvent("Clicks", "Button",
						"More Apps", 1);
				return false;
			}
		});

		Preference sourceNewsFacebook = findPreference("facebook");
		sourceNewsFacebook
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(final Preference preference) {
						Intent intent;
						// getPackageInfo throws when the package is not installed, so the catch
						// picks the web address; any other exception also falls back to the web
						// address.
						try {
							getPackageManager().getPackageInfo(
									"com.facebook.katana", 0);
							intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("fb://page/100000000000001"));
						} catch (final Exception e) {
							intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://www.facebook.com/examplepage"));
						}
						startActivity(intent);
						EasyTracker.getTracker().trackEvent("Clicks", "Button",
								"Facebook site", 1);
						return false;
					}
				});
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Matched by minusActivity in onPause, so every resume is followed by exactly one
		// balancing call.
		SourceNews.plusActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();

		SourceNews.minusActivity();
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// The action-bar home item finishes with RESULT_OK, and the item is still passed to the
		// superclass afterwards.
		if (item.getItemId() == android.R.id.home) {
			setResult(Activity.RESULT_OK);
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would receive the default RESULT_CANCELED.
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
}
