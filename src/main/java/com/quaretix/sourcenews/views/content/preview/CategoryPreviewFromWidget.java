package com.quaretix.sourcenews.views.content.preview;

import com.quaretix.sourcenews.views.LoadingActivity;

public class CategoryPreviewFromWidget extends LoadingActivity {
}
