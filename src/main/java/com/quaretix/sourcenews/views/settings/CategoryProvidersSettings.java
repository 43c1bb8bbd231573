/*
 * Builds, for the one news category named in the intent extra "category", a screen of checkboxes
 * where the user picks which of that category's providers are selected. onCreate keeps only the
 * providers that offer the category, adds an 'all' checkbox at position 0, then adds one checkbox
 * per provider, sorted by category status. Each toggle edits the shared list of CategoryPreference
 * objects loaded from Storage, then saves that list and flags preferences as changed. The 'all'
 * box and the provider boxes are kept in step: unchecking a provider clears 'all', and after each
 * provider change 'all' is checked again only when every provider box is checked.
 */
package com.quaretix.sourcenews.views.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.google.android.apps.analytics.easytracking.TrackedPreferenceActionBarActivity;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.data.CategoryPreference;
import com.quaretix.sourcenews.data.Provider;
import com.quaretix.sourcenews.data.ProviderCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryProvidersSettings extends TrackedPreferenceActionBarActivity
{
    /**
     * Orders providers by their status for one category, highest first: compare returns the second
     * status minus the first, so the provider with the larger value sorts ahead. Collections.sort
     * is stable, so providers with equal status keep the order given by getAvailableProviders.
     */
    class ProviderComparator implements Comparator<Provider>
    {
        private String      m_cat = "";

        public ProviderComparator(String cat)
        {
            m_cat = cat;
        }

        @Override
        public int compare(Provider object1, Provider object2)
        {
            return object2.getCategoryStatus(m_cat) - object1.getCategoryStatus(m_cat);
        }
    };
    
    /**
     * The 'all' checkbox; it is created in addAllProvidersEntry and stays null if onCreate returns
     * early because no categories are available.
     */
    CheckBoxPreference mAllSelectedOption;
    /**
     * Holds the provider checkboxes only, not the 'all' entry; areAllProvidersSelected reads their
     * checked state.
     */
    ArrayList<CheckBoxPreference> mProvidersCheckBoxs = new ArrayList<CheckBoxPreference>();
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Stays empty when the intent has no "category" extra; the screen title and the provider
        // filter then use the empty string.
        String category = "";
        if ( getIntent().hasExtra( "category" ) )
        {
            category = getIntent().getStringExtra( "category" );
        }

        PreferenceManager manager = getPreferenceManager();
        PreferenceScreen preferenceScreen = manager.createPreferenceScreen( this );
        preferenceScreen.setTitle( category );
        setPreferenceScreen( preferenceScreen );
        
        ArrayList<String> availableCategories = SourceNews.dataSet.getAvailableCategories();
        // With no categories known, the screen keeps only its title and nothing is loaded or
        // added.
        if ( availableCategories.size() <= 0 )
        {
            return;
        }
        
        ArrayList<Provider> providers = SourceNews.dataSet.getAvailableProviders();
        // Every listener below shares this one selection list; each change mutates it and saves it
        // whole through Storage.saveCategories.
        ArrayList<CategoryPreference> selectedCategories = Storage.getCategories( availableCategories );
        
       
        ArrayList<Provider> options = new ArrayList<Provider>();
        for (Provider pro : providers) {
            if (pro.hasCategory(category))
                options.add(pro);
        }
        
        // The 'all' entry must be added first, because both listeners treat the preference at
        // index 0 as 'all' and those from index 1 on as providers.
        addAllProvidersEntry(preferenceScreen, selectedCategories, category);
        addProvidersToCategory(preferenceScreen, providers, category, selectedCategories, options);

        // Runs after both helpers so the 'all' box matches the loaded selection; with no provider
        // boxes it ends up checked, since areAllProvidersSelected returns true for an empty list.
        mAllSelectedOption.setChecked(areAllProvidersSelected());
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                // CategorySettings starts this screen with startActivityForResult and rebuilds its
                // category titles in onResume, so the selection counts there pick up the changes
                // made here.
                setResult( Activity.RESULT_OK );
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Providers with a higher category status will be first in the list
     *
     */
    private void addProvidersToCategory( final PreferenceScreen preferenceScreen,
                                         final ArrayList<Provider> providers,
                                         final String category,
                                         final ArrayList<CategoryPreference> selectedCategories, 
                                         final ArrayList<Provider> options )
    {
        if ( options.size() > 0 )
        {
            Collections.sort(options, new ProviderComparator(category));
            
            
            // Loop though the providers.
            for ( final Provider provider : options )
            {
                CheckBoxPreference option = new CheckBoxPreference( this );
                // Status picks the row layout: popular, featured (featured-popular included), or
                // the normal layout for any other value.
                switch (provider.getCategoryStatus(category)) {
                    case ProviderCategory.CATEGORY_POPULAR:
                        option.setLayoutResource(R.layout.pref_popular_provider);
                        break;
                    case ProviderCategory.CATEGORY_FEATURED:
                    case ProviderCategory.CATEGORY_FEATURED_POPULAR:
                        option.setLayoutResource(R.layout.pref_featured_provider);
                        break;
                    default:
                        option.setLayoutResource(R.layout.pref_normal_provider);
                        break;
                }
                // The preference does not store its own state; the checked state lives in the
                // CategoryPreference list saved through Storage.
                option.setPersistent( false );
                option.setTitle( provider.getName() );
                // The title is the provider name, and the listener reads it back through getTitle
                // to identify the provider, so the title must stay the bare name.
                option.setKey( provider.getName() );
                boolean providerInCategory = isProviderInCategory( selectedCategories, category, provider.getName() );
                option.setChecked(providerInCategory);

                option.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
                {
                    @Override
                    public boolean onPreferenceChange( Preference preference, Object newValue )
                    {
                        if ( (Boolean) newValue )
                        {
                            addProviderToCategory(selectedCategories, category, preference.getTitle().toString());
                        }
                        else
                        {
                            // Uncheck the 'all' option
                            ((CheckBoxPreference)preferenceScreen.getPreference(0)).setChecked( false );
                            removeProviderFromCategory( selectedCategories, category, preference.getTitle().toString() );
                        }

                        // The list is saved on every toggle, and the changed flag is set for other
                        // parts of the app to read.
                        Storage.saveCategories( selectedCategories );
                        Storage.setArePreferencesChanged( true );
                        ( (CheckBoxPreference) preference ).setChecked( (Boolean)newValue );
             
                        mAllSelectedOption.setChecked( areAllProvidersSelected() );

                        // Returns false so the framework does not apply newValue again; the
                        // checked state was already set by hand above.
                        return (false);
                    }
                } );

                preferenceScreen.addPreference( option );
                mProvidersCheckBoxs.add(option);
            }
        }
    }

    private void addAllProvidersEntry( final PreferenceScreen preferenceScreen, final ArrayList<CategoryPreference> selectedCategories, final String category )
    {
        // 'All' option
        mAllSelectedOption = new CheckBoxPreference( this );
        mAllSelectedOption.setLayoutResource(R.layout.pref_normal_provider);
        mAllSelectedOption.setTitle( getString ( R.string.all_providers ) );
        mAllSelectedOption.setPersistent( false );
        mAllSelectedOption.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange( Preference preference, Object newValue )
            {
                int preferencesCount = preferenceScreen.getPreferenceCount();
                if ( (Boolean) newValue )
                {
                    // Clearing first and then adding every listed provider rebuilds the category's
                    // list from the entries on screen, logging -1 for each previously selected
                    // provider and 1 for each added one. The loop starts at 1 to skip the 'all'
                    // entry at index 0.
                    removeAllProvidersFromCategory(selectedCategories, category);
                    for ( int i = 1; i < preferencesCount; ++i )
                    {
                        ( (CheckBoxPreference) preferenceScreen.getPreference( i ) ).setChecked( true );
                        addProviderToCategory( selectedCategories, category, preferenceScreen.getPreference( i ).getTitle().toString() );
                    }
                }
                else
                {
                    // Unchecking 'all' empties the category's provider list and unchecks every
                    // provider box.
                    removeAllProvidersFromCategory( selectedCategories, category );
                    for ( int i = 1; i < preferencesCount; ++i )
                    {
                        ( (CheckBoxPreference) preferenceScreen.getPreference( i ) ).setChecked( false );
                    }
                }

                Storage.saveCategories( selectedCategories );
                Storage.setArePreferencesChanged( true );
                // Returns true so the framework applies the new checked state to the 'all' box
                // itself.
                return (true);
            }
        } );
        preferenceScreen.addPreference( mAllSelectedOption );
    }

    /**
     * Finds the first entry whose name equals category and reports whether it holds provider;
     * returns false when no entry has that name. CategorySettings also calls this to count
     * selected providers.
     */
    public static boolean isProviderInCategory( ArrayList<CategoryPreference> categories, String category, String provider )
    {
        boolean isProviderInCategory = false;
        for ( CategoryPreference pref : categories )
        {
            if ( pref.getName().compareTo( category ) == 0 )
            {
                isProviderInCategory = pref.hasProvider( provider );
                break;
            }
        }
        return (isProviderInCategory);
    }

    private static void addProviderToCategory( ArrayList<CategoryPreference> selectedCategories, String category, String provider )
    {
        CategoryPreference categoryPref = null;
        // The loop has no break, so if several entries share the name, the last one is used.
        for ( CategoryPreference pref : selectedCategories )
        {
            if ( pref.getName().compareTo( category ) == 0 )
            {
                categoryPref = pref;
            }
        }

        // A category with no saved entry gets a new one appended, so the caller's later
        // saveCategories stores it.
        if ( categoryPref == null )
        {
            categoryPref = new CategoryPreference( category );
            selectedCategories.add( categoryPref );
        }

        categoryPref.addProvider( provider );
        if ( provider != null )
        {
            // Logs a selection event with value 1; the removal helpers log -1.
            EasyTracker.getTracker().trackEvent( "Settings", "Changed", "Selected Provider: " + provider, 1 );
        }
    }

    private static void removeProviderFromCategory( ArrayList<CategoryPreference> selectedCategories, String category, String name )
    {
        CategoryPreference categoryPref = null;
        for ( CategoryPreference pref : selectedCategories )
        {
            if ( pref.getName().compareTo( category ) == 0 )
            {
                categoryPref = pref;
            }
        }

        // Nothing is removed when the category has no entry, but the event below is still logged
        // for a non-null name.
        if ( categoryPref != null )
        {
            categoryPref.removeProvider( name );
        }
        if ( name != null )
        {
            EasyTracker.getTracker().trackEvent( "Settings", "Changed", "Selected Provider: " + name, -1 );
        }
    }

    private static void removeAllProvidersFromCategory( ArrayList<CategoryPreference> selectedCategories, String category )
    {
        CategoryPreference categoryPref = null;
        for ( CategoryPreference pref : selectedCategories )
        {
            if ( pref.getName().compareTo( category ) == 0 )
            {
                categoryPref = pref;
            }
        }

           
        if (categoryPref != null) {
            // Events are logged before removeAllProviders, so each one names a provider that was
            // selected.
            for (String provider : categoryPref.getProviders()) {
                if (provider != null)
                    EasyTracker.getTracker().trackEvent("Settings", "Changed", "Selected Provider: " + provider, -1);
            }

            categoryPref.removeAllProviders();
        }
    }
    
    /**
     * Returns true only if every provider checkbox is checked, and also when there are none.
     * Example: with three boxes and the second unchecked, the loop stops at the second and returns
     * false.
     */
    private boolean areAllProvidersSelected ()
    {
        boolean allSelected = true;

        for ( CheckBoxPreference providerCheckBox : mProvidersCheckBoxs )
        {
            if ( !providerCheckBox.isChecked() )
            {
                allSelected = false;
                break;
            }
        }
        
        return allSelected;
    }
}
