package com.quaretix.sourcenews.views.content;

import com.google.android.apps.analytics.easytracking.TrackedActionBarActivity;

public class ContentActivity extends TrackedActionBarActivity {
}
