/*
 * Lists the news categories as clickable entries, each titled with how many of its providers are
 * selected, and places a checkbox tile among them at a position read from Storage. onCreate loads
 * the XML layout once. addCategoriesPreferences then rebuilds the category entries on every
 * onResume, first fetching the provider list if none is loaded. Clicking a category opens
 * CategoryProvidersSettings for it, and returning resumes this screen, which refreshes the counts.
 * The options menu also opens CategoryOrderSettings.
 */
package com.quaretix.sourcenews.views.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedPreferenceActionBarActivity;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.data.CategoryPreference;
import com.quaretix.sourcenews.data.Provider;

import java.util.ArrayList;

public class CategorySettings extends TrackedPreferenceActionBarActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        addPreferencesFromResource( R.xml.categories_preferences );
        getPreferenceManager().setSharedPreferencesName( getPackageName() );
    }

    @Override
    protected void onResume()
    {
        SourceNews.plusActivity();
        // The list is rebuilt on each resume rather than once in onCreate, so counts changed in
        // CategoryProvidersSettings show up when the user returns.
        addCategoriesPreferences();
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SourceNews.minusActivity();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) 
    { 
        MenuInflater menuInflater = getMenuInflater(); 
        menuInflater.inflate( R.menu.category_list_settings_menu, menu );
        return (super.onCreateOptionsMenu( menu ));
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                setResult( Activity.RESULT_OK );
                finish();
                break;
            case R.id.menu_reorder:
                Intent orderIntent = new Intent( CategorySettings.this, CategoryOrderSettings.class );
                startActivity( orderIntent );
                break;
        }
        return (super.onOptionsItemSelected( item ));
    }

    private void addCategoriesPreferences()
    {
        // When no providers are loaded yet, they are read here before the categories are queried;
        // changes are committed only when the read reports success.
        if ( !SourceNews.dataSet.hasProviders() )
        {
            Toast.makeText( this, getString ( R.string.fetching_categories ), Toast.LENGTH_SHORT ).show();
            if (SourceNews.readAvailableProviders( this ))
                SourceNews.dataSet.commitProviderChanges( true );
        }

        ArrayList<String> availableCategories = SourceNews.dataSet.getAvailableCategories();
        // An empty category list is reported as a connection error and leaves the previous entries
        // in place, because removeAll below is never reached.
        if ( availableCategories.size() <= 0 )
        {
            Toast.makeText( this, getString ( R.string.cannot_connect_error ), Toast.LENGTH_LONG ).show();
            return;
        }

        ArrayList<Provider> providers = SourceNews.dataSet.getAvailableProviders();
        ArrayList<CategoryPreference> selectedCategories = Storage.getCategories( availableCategories );
        
        PreferenceScreen newsCategories = (PreferenceScreen) findPreference( "news_categories" );
        
        // cinemaddict preference
        final CheckBoxPreference cinemaddictPreference = (CheckBoxPreference) findPreference( "show_cinemaddict_tile" );
        // The tile checkbox is optional in the XML; every use of it in this method is guarded by a
        // null check.
        if ( cinemaddictPreference != null )
        {
            cinemaddictPreference.setChecked( Storage.shouldShowCinemaddictTile() );
            cinemaddictPreference.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
                                                                 {
                                                                     @Override
                                                                     public boolean onPreferenceChange( Preference preference,
                                                                                                        Object newValue )
                                                                     {
                                                                         // Saves the choice in Storage and logs 1 or -1;
                                                                         // returning true lets the checkbox show the new
                                                                         // state.
                                                                         Storage.setShowCinemaddictTile( (Boolean) newValue );
                                                                         EasyTracker.getTracker().trackEvent( "Settings",
                                                                                                              "Changed",
                                                                                                              "Show Cinemaddict Tile",
                                                                                                              (Boolean) newValue ? 1
                                                                                                                                 : -1 );
                                                                         return (true);
                                                                     }
                                                                 } );
        }

        // News categories
        newsCategories.removeAll();
        // removeAll above drops the entries from the previous resume so they are not duplicated.
        // index is the order slot for the next entry, and it also advances when the tile is
        // placed, so the categories after the tile shift by one.
        int index = 0;
        int cimenaddictOrder = Storage.getCinemaddictOrder();
        if ( cinemaddictPreference != null )
            cinemaddictPreference.setOrder( cimenaddictOrder );
        
        for ( final String category :availableCategories )
        {
            // The tile takes position cimenaddictOrder and later categories shift by one. With
            // order 2 and categories A, B, C: A=0, B=1, tile=2, C=3. An order past the last
            // category never matches here; the tile is then added after the loop.
            if ( index == cimenaddictOrder && cinemaddictPreference != null )
            {
                newsCategories.addPreference( cinemaddictPreference );
                index++;
            }
            // Each category gets a plain preference keyed by its name; it stores no value and only
            // opens the providers screen.
            Preference preference = new Preference( this );
            preference.setKey( category );
            preference.setOrder( index );
            
            ArrayList<Provider> options = new ArrayList<Provider>();
            for (Provider pro : providers) {
                if (pro.hasCategory(category))
                    options.add(pro);
            }

            // Only providers that offer this category count toward the total; a category A with
            // two of five providers selected is titled "A - 2/5".
            String selectionIndication = getSelectionIndication(options, selectedCategories, category);
            preference.setTitle( category + " - " +  selectionIndication);
            newsCategories.addPreference( preference );

            preference.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener()
            {
                @Override
                public boolean onPreferenceClick( Preference preference )
                {
                    Intent categoriesSettingsIntent = new Intent( CategorySettings.this, CategoryProvidersSettings.class );
                    categoriesSettingsIntent.putExtra( "category", category );
                    // The titles refresh through onResume when the user comes back from this
                    // screen.
                    startActivityForResult( categoriesSettingsIntent, 0 );
                    return (true);
                }
            } );
            
            index++;
        }
        // An order past the last category puts the tile last.
        if ( cimenaddictOrder >= index && cinemaddictPreference != null )
            newsCategories.addPreference( cinemaddictPreference );
    }

    /**
     * Counts how many of the given providers are selected for category through
     * isProviderInCategory and returns "selected/total". Example: five providers with two selected
     * give "2/5"; an empty list gives "0/0".
     */
    private String getSelectionIndication( ArrayList<Provider> providers, ArrayList<CategoryPreference> selectedCategories, String category )
    {
        int numProvidersInCategory = providers.size();
        int numSelectedProviders = 0;
        
        for ( Provider provider : providers )
        {
            if ( CategoryProvidersSettings.isProviderInCategory( selectedCategories, category, provider.getName() ) )
            {
                numSelectedProviders++;
            }
        }
        return numSelectedProviders + "/" + numProvidersInCategory;
    }

}
