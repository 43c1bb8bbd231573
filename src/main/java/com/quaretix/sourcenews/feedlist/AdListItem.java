/*
 * List entry for an ad slot, holding its category and an AdView that starts null.
 */
package com.quaretix.sourcenews.feedlist;

import com.google.ads.AdView;

public class AdListItem extends ListItem {
    
    public AdView adView = null;

    // Construct new AdListItem.
    public AdListItem(String _category) {
        super.category = _category;
    }
    
}
