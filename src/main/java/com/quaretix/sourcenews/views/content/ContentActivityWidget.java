package com.quaretix.sourcenews.views.content;

public class ContentActivityWidget extends ContentActivity {
}
