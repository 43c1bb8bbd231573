/*
 * Shows the general app options loaded from XML and keeps each one in step with values held by
 * Storage. onCreate sets each control's shown value from Storage and then attaches listeners that
 * write changes back and log an analytics event. The widget refresh interval and the grid view
 * option also keep their summary text in line with the current value. Except for the refresh
 * interval, each control is looked up and configured only when it is present in the XML.
 */
package com.quaretix.sourcenews.views.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MenuItem;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedPreferenceActionBarActivity;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;

public class GeneralSettings extends TrackedPreferenceActionBarActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        addPreferencesFromResource( R.xml.general_preferences );
        getPreferenceManager().setSharedPreferencesName( getPackageName() );

        final ListPreference widgetUpdateInterval = (ListPreference) findPreference( "widget_update_interval" );
        // The preference does not store the interval; the value comes from Storage as a string, so
        // the XML entry values must be integer strings for parseInt below to succeed.
        widgetUpdateInterval.setPersistent( false );
        widgetUpdateInterval.setValue( "" + Storage.getWidgetUpdateInterval() );
        // The summary is formatted with the entry label that matches the current value.
        widgetUpdateInterval.setSummary( getString( R.string.refresh_settings_description, widgetUpdateInterval.getEntry() ) );
        widgetUpdateInterval.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                final int updateInterval = Integer.parseInt( newValue.toString() );
                Storage.saveWidgetUpdateInterval( updateInterval );
                // The value is read back from Storage after saving, so the list shows whatever
                // Storage kept rather than the raw selection.
                widgetUpdateInterval.setValue( "" + Storage.getWidgetUpdateInterval() );
                widgetUpdateInterval.setSummary( getString( R.string.refresh_settings_description, widgetUpdateInterval.getEntry() ) );
             
                EasyTracker.getTracker().trackEvent( "Settings", "Changed", "Update Interval: " + updateInterval, 0 );
                // Returns false because the value and summary were already applied by hand, so the
                // framework does not set the value again.
                return (false);
            }
        } );

        // 'show reminder' option
        CheckBoxPreference showReminderPreference = (CheckBoxPreference) findPreference( "reminder_setting" );
        if ( showReminderPreference != null )
        {
            showReminderPreference.setChecked( Storage.shouldShowReminder() );
            // Storage holds this setting, not the preference; returning true below lets the
            // checkbox update its checked display.
            showReminderPreference.setPersistent( false );
            showReminderPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange( Preference preference, Object newValue )
                {
                    boolean checked = Boolean.parseBoolean( newValue.toString() );
                    Storage.setShouldShowReminder( checked );
                    EasyTracker.getTracker().trackEvent( "Settings", "Changed", "Categories Empty Reminder", checked ? 1 : -1 );
                    return true;
                }
            } );
        }

        // 'show list image' option
        CheckBoxPreference showListImages = (CheckBoxPreference) findPreference( "show_list_images" );
        if ( showListImages != null )
        {
            // Only the initial state comes from Storage; no listener is attached here.
            showListImages.setChecked( Storage.shouldShowListImage() );
        }

        // 'image from data connection' option
        CheckBoxPreference imageFromDataConnection = (CheckBoxPreference) findPreference( "images_from_mobile_connection" );
        if ( imageFromDataConnection != null )
        {
            imageFromDataConnection.setChecked( Storage.getImageFromDataConnection() );
            imageFromDataConnection.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange( Preference preference, Object newValue )
                {
                    SourceNews.setNetworkTimeOut( GeneralSettings.this );
                    boolean offlineImagesOnly = false;
                    // Images are limited to offline ones only when images over mobile data are
                    // turned off and sNetworkConnectionType is 0; every other case turns the limit
                    // off.
                    if ( !((Boolean) newValue) && SourceNews.sNetworkConnectionType == 0 )
                    {
                        offlineImagesOnly = true;
                    }

                    SourceNews.s_ImageWorker.setOfflineImageOnly( offlineImagesOnly );
                    EasyTracker.getTracker().trackEvent( "Settings", "Changed", "Images Over Mobile Data", (Boolean)newValue ? 1 : -1 );
                    return (true);
                }
            } );
        }

        // Show Feeds with image first option
        CheckBoxPreference showFeedWithImageFirst = (CheckBoxPreference) findPreference( "show_feeds_with_image_first" );
        if ( showFeedWithImageFirst != null )
        {
            showFeedWithImageFirst.setChecked( Storage.shouldShowFeedWithImageFirst() );
            showFeedWithImageFirst.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange( Preference preference, Object newValue )
                {
                    // Only logs the change; this listener does not write to Storage.
                    EasyTracker.getTracker().trackEvent( "Settings", "Changed", "Show feeds with images first", (Boolean)newValue ? 1 : -1 );
                    return (true);
                }
            } );
        }
        
        // Grid view option
        final ListPreference gridView = (ListPreference) findPreference( "grid_view" );
        if ( gridView != null )
        {
            // The initial value and summary both come from Storage before the listener is
            // attached.
            String gridViewInitialValue = Storage.showGridView();
            gridView.setValue( gridViewInitialValue );
            setGridViewSummary( gridView, gridViewInitialValue );
            gridView.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
            {
                @Override
                public boolean onPreferenceChange( Preference preference, Object newValue )
                {
                    final String gridViewValue = newValue.toString();
                    Storage.setGridView( gridViewValue );
                    setGridViewSummary( gridView, gridViewValue );
                
                    EasyTracker.getTracker().trackEvent( "Settings", "Changed", "Grid View: " + gridViewValue, 0 );
                    // Returns true so the list shows the newly chosen value.
                    return true;
                }
            } );
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with SourceNews.minusActivity in onPause, so each resume is matched by one pause
        // call.
        SourceNews.plusActivity();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SourceNews.minusActivity();
    }

    /**
     * Maps the four grid view constants to summary strings; any other value leaves the current
     * summary unchanged.
     */
    private void setGridViewSummary( ListPreference gridView, String gridViewValue )
    {
        if ( gridViewValue.compareTo( Storage.GRID_VIEW_ALWAYS ) == 0 )
        {
            gridView.setSummary( R.string.show_grid_always );
        }
        else if ( gridViewValue.compareTo( Storage.GRID_VIEW_LANDSCAPE ) == 0 )
        {
            gridView.setSummary( R.string.show_grid_in_landscape );
        }
        else if ( gridViewValue.compareTo( Storage.GRID_VIEW_PORTRADE ) == 0 )
        {
            gridView.setSummary( R.string.show_grid_in_portrade );
        }
        else if ( gridViewValue.compareTo( Storage.GRID_VIEW_CATEGORY ) == 0 )
        {
            gridView.setSummary( R.string.show_grid_in_category );
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                // The home button finishes the screen with RESULT_OK, and the event is still
                // passed on to super.
                setResult( Activity.RESULT_OK );
                finish();
                break;
        }
        return ( super.onOptionsItemSelected( item ) );
    }
}
