/*
 * Wraps the app's private SharedPreferences file, named after the package, in static getters and
 * setters for feed categories, weather, widget, display and reminder settings. The constructor
 * stores a Context in a static field that every method uses, so a Storage must be constructed
 * first. Each call opens the preferences again. Setters write one or two keys and commit them
 * synchronously, and getters supply a default when a key is absent. Category providers are stored
 * as one pipe-separated string per category, keyed by the category name.
 */
package com.quaretix.sourcenews;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quaretix.sourcenews.data.CategoryPreference;

import java.util.ArrayList;

public class Storage {

	/**
	 * Shared by all the static methods and null until a Storage is constructed; every method
	 * dereferences it, so calling one earlier throws NullPointerException.
	 */
	private static Context mContext;
	
	/**
	 * Values for the grid_view key; showGridView falls back to GRID_VIEW_LANDSCAPE when nothing is
	 * stored.
	 */
	public  static final String GRID_VIEW_ALWAYS = "always";
    public  static final String GRID_VIEW_CATEGORY = "category";
    public  static final String GRID_VIEW_LANDSCAPE = "landscape";
    public  static final String GRID_VIEW_PORTRADE = "portrade";
    
	/**
	 * Sets the context used by every static method; each later construction replaces the previous
	 * one.
	 */
	public Storage(Context context){
		mContext = context;
	}
	
	/**
	 * Returns the names of the available categories whose stored preference reports providers, in
	 * the order getAvailableCategories lists them; it relies on SourceNews.dataSet already being
	 * set.
	 */
	public static ArrayList<String> getSelectedCategories(){
		ArrayList<String> selectedCategories = new ArrayList<String>();
		ArrayList<CategoryPreference> categoryPref = getCategories(SourceNews.dataSet.getAvailableCategories());
		
		for(CategoryPreference pref: categoryPref){
			if(pref.hasProviders()){
				selectedCategories.add(pref.getName());
			}
		}
		return selectedCategories;
	}
	
	/**
	 * Builds one CategoryPreference for each available category that has a non-empty stored
	 * provider string. Categories with no entry or an empty one are left out, so the result can be
	 * shorter than the input or empty.
	 */
	public static ArrayList<CategoryPreference> getCategories(ArrayList<String> availableCategories){
        
		ArrayList<CategoryPreference> categoryPreferences = new ArrayList<CategoryPreference>();
      
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);

        for(String category: availableCategories){
        	// The empty-string default makes a missing key and an empty stored value behave the
        	// same.
        	String categoryProviders = preferences.getString(category, "");
        	if(categoryProviders.length() > 0){
        		CategoryPreference pref = new CategoryPreference(category);
        		
        		// Example: the stored value "Local%20News|Sports" gives the providers "Local News"
        		// and "Sports". The pipe is escaped because split takes a regular expression, and
        		// trailing empty pieces are dropped, so "a|" yields only "a".
        		String[] providers = categoryProviders.replace("%20", " ").split("\\|");
        		
        		for(String provider: providers){
        			pref.addProvider(provider);
        		}
        		
        		categoryPreferences.add(pref);
        	}
        }
        categoryPreferences.trimToSize();
        return categoryPreferences;
    }

    /**
     * Writes each preference's provider string under its category name, the key getCategories
     * reads. Categories missing from the list keep whatever was stored before, and all puts are
     * committed together through one editor.
     */
    public static void saveCategories(ArrayList<CategoryPreference> categories){
       
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        for(CategoryPreference pref: categories){
        	editor.putString(pref.getName(), pref.getProvidersStr());
        }
        
        editor.commit();
    }
    
    /**
     * Reads the flag written by setArePreferencesChanged; it is false until that has been called.
     */
    public static boolean arePreferencesChanged(){
        
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean("setArePreferencesChanged", false);
    }
    
    public static void setArePreferencesChanged(boolean changed){
        
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean("setArePreferencesChanged", changed);
    	editor.commit();
    }
    
    public static void setWeatherTabEnabled(boolean enabled){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean("weather_tab_enabled", enabled);
    	editor.commit();
    }
    
    /**
     * Defaults to true, so the weather tab is on until it is turned off; isAutoLocationEnabled
     * defaults the same way.
     */
    public static boolean isWeatherTabEnabled(){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	return preferences.getBoolean("weather_tab_enabled", true);
    }
    
    public static void setAutoLocationEnabled(boolean enabled){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean("weather_auto_locate", enabled);
    	editor.commit();
    }
    
    public static boolean isAutoLocationEnabled(){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	return preferences.getBoolean("weather_auto_locate", true);
    }
    
    public static void setCustomLocation(String location){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString("weather_location", location);
    	editor.commit();
    }
    
    /**
     * Returns an empty string when no custom location has been saved.
     */
    public static String getCustomLocation(){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	return preferences.getString("weather_location", "");
    }
    
    /**
     * Stores the interval as a long and raises the new-interval flag in the same commit, so
     * getIsWidgetUpdateIntervalNew reports the change.
     */
    public static void saveWidgetUpdateInterval(int interval){
    	
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putLong("widget_update_interval", interval);
    	editor.putBoolean("widget_update_interval_new", true);
    	editor.commit();
    }
    
    public static int getWidgetUpdateInterval(){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	// The key holds a long, so it must be read with getLong; the cast back is exact because
    	// only int values are written. Returns 6 when nothing has been saved.
    	return (int) preferences.getLong("widget_update_interval", 6);
    }
    
    public static void saveIsWidgetUpdateIntervalNew(boolean newInterval){
    	
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean("widget_update_interval_new", newInterval);
    	editor.commit();
    }
    
    /**
     * Defaults to true, so an interval that was never saved also counts as new until
     * saveIsWidgetUpdateIntervalNew(false) clears it.
     */
    public static boolean getIsWidgetUpdateIntervalNew(){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	return preferences.getBoolean("widget_update_interval_new", true);
    }
    
    public static String getWidgetType(){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	// Returns "news" when no widget type is stored.
    	return preferences.getString("widget_type", "news");
    }
    
    public static String getWeatherUnits(){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	// Returns "SI" until saveWeatherUnitValue writes the same key.
    	return preferences.getString("weather_units", "SI");
    }
    
    public static void saveWeatherUnitValue(String weatherUnit){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString("weather_units", weatherUnit);
    	editor.commit();
    }
    
    /**
     * Defaults to true, so the reminder shows until setShouldShowReminder(false) is called.
     */
    public static boolean shouldShowReminder(){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	return preferences.getBoolean("reminder_setting", true);
    }
    
    public static void setShouldShowReminder(boolean value){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean("reminder_setting", value);
    	editor.commit();
    }

    public static void setApplicationTheme(String theme){
    	SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = preferences.edit();
    	// The key string must match the one in getApplicationTheme exactly for a saved theme to be
    	// read back; the getter returns "dark" when none is stored.
    	editor.putString("applciation_theme", theme);
    	editor.commit();
    }

    public static String getApplicationTheme(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString("applciation_theme", "dark");
    }

    public static void setShowTodayNews(boolean checked){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("today_only_news", checked);
        editor.commit();
    }

    public static boolean showTodayNews(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Off by default.
        return preferences.getBoolean("today_only_news", false);
    }

    public static void setLastUpdate(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores the wall-clock time of this call in milliseconds.
        editor.putLong("last_updated", System.currentTimeMillis());
        editor.commit();
    }

    public static long getLastUpdate(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // When nothing has been saved the default is the current time, so the time since the last
        // update reads as zero.
        return preferences.getLong("last_updated", System.currentTimeMillis());
    }

    public static void setShouldReloadUI(boolean reloadUI){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("reload_ui", reloadUI);
        editor.commit();
    }

    public static boolean shouldReloadUI(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Defaults to false, and the flag stays set until setShouldReloadUI(false) is called.
        return preferences.getBoolean("reload_ui", false);
    }

    /**
     * Per-category keys are a prefix plus the category name, so category "Sports" uses
     * "sort_by:Sports". This getter and the view filter and view mode getters return 0 for a
     * category that has no saved value.
     */
    public static void setCategorySortBy(String category, int sortBy){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sort_by:" + category, sortBy);
        editor.commit();
    }

    public static int getCategorySortBy(String category){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt("sort_by:" + category, 0);
    }

    public static void setCategoryViewFilter(String category, int viewFilter){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("view_filter:" + category, viewFilter);
        editor.commit();
    }

    public static int getCategoryViewFilter(String category){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt("view_filter:" + category, 0);
    }

    public static void setCategoryViewMode(String category, int viewMode){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("view_mode:" + category, viewMode);
        editor.commit();
    }

    public static int getCategoryViewMode(String category){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt("view_mode:" + category, 0);
    }

    public static boolean shouldShowListImage(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Both image options default to true when unset.
        return preferences.getBoolean("show_list_images", true);
    }

    public static boolean shouldShowFeedWithImageFirst() {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getBoolean("show_feeds_with_image_first", true);
    }

    public static String showGridView(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getString("grid_view", GRID_VIEW_LANDSCAPE);
    }

    public static void setGridView(String gridMode){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("grid_view", gridMode);
        editor.commit();
    }

    /**
     * Returns true once per upgrade. It compares the installed versionCode with the one saved by
     * the previous call (default 1), then saves the installed one every time. Example: saved 3 and
     * installed 5 gives true and saves 5, and the next call compares 5 with 5 and gives false. A
     * fresh install with versionCode 1 gives false, and one with versionCode 2 gives true.
     */
    public static boolean shouldShowWhatsNew(){
        boolean showWhatsNew = false;

        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        PackageInfo pInfo = null;
        try {
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(pInfo != null){
            int version = pInfo.versionCode;
            int oldVersion = preferences.getInt("current_version", 1);
            if(oldVersion < version){
                showWhatsNew = true;
            }else{
                showWhatsNew = false;
            }

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("current_version", version);
            editor.commit();
        }
        return showWhatsNew;
    }

    public static boolean getImageFromDataConnection(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Returns true when the setting has never been saved.
        return preferences.getBoolean("images_from_mobile_connection", true);
    }

    public static void setShowCinemaddictTile(boolean showCinemaddictTile){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_cinemaddict_tile", showCinemaddictTile);
        editor.commit();
    }

    public static boolean shouldShowCinemaddictTile(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // The tile flag defaults to true and its order to 0 when unset.
        return preferences.getBoolean("show_cinemaddict_tile", true);
    }

    public static int getCinemaddictOrder(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt("show_cinemaddict_order", 0);
    }

    public static void setCinemaddictOrder(int cinemaddictOrder){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("show_cinemaddict_order", cinemaddictOrder);
        editor.commit();
    }

    public static void setShowFacebookNotice(boolean showNotice){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_facebook_notice", showNotice);
        editor.commit();
    }

    public static boolean shouldShowFacebookNotice(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Defaults to true until setShowFacebookNotice(false) is stored.
        return preferences.getBoolean("show_facebook_notice", true);
    }

    public static void setApplicationOpened(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Increments the stored count, starting from 0 when the key is absent, so the first call
        // stores 1.
        editor.putInt("app_opened_times", preferences.getInt("app_opened_times", 0) + 1);
        editor.commit();
    }

    public static int getApplicationOpenedTimes(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Defaults to 1, so before any setApplicationOpened call this returns the same value as
        // after the first call.
        return preferences.getInt("app_opened_times", 1);
    }

    public static void setUserLikedSourceNewsOnFacebook(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Only ever stores true; no method in this class sets the flag back to false.
        editor.putBoolean("user_liked_sourcenews_facebook", true);
        editor.commit();
    }

    public static boolean UserLikedSourceNewsOnFacebook(){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // Returns false until setUserLikedSourceNewsOnFacebook has run.
        return preferences.getBoolean("user_liked_sourcenews_facebook", false);
    }
}
