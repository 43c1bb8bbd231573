/*
 * Base list entry whose category, empty by default, every subclass shares.
 */
package com.quaretix.sourcenews.feedlist;

public class ListItem {

    public String category = "";

}
