package com.quaretix.sourcenews.views.content.preview;

import com.google.android.apps.analytics.easytracking.TrackedActionBarActivity;

public class CategoryPreview extends TrackedActionBarActivity {
}
