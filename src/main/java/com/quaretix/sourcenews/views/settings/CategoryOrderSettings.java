package com.quaretix.sourcenews.views.settings;

import com.google.android.apps.analytics.easytracking.TrackedPreferenceActionBarActivity;

public class CategoryOrderSettings extends TrackedPreferenceActionBarActivity {
}
