package com.quaretix.sourcenews.views.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.galsaren.DragNDrop.DragNDropAdapter;
import com.galsaren.DragNDrop.DragNDropListView;
import com.galsaren.DragNDrop.DropListener;
import com.google.android.apps.analytics.easytracking.TrackedPreferenceActionBarActivity;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;

import java.util.ArrayList;

/**
 * Orders the categories, in the order the desktop and the pages show them, with the Cinemaddict
 * tile among them. A row is dragged by its handle, and every drop is stored at once.
 */
public class CategoryOrderSettings extends TrackedPreferenceActionBarActivity
{
    // The rows as shown: the categories in stored order, with the tile in its place when shown.
    // The adapter moves items in this same list.
    private ArrayList<String> mRows;
    private boolean mShowsCinemaddict;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        setContentView( R.layout.dragndroplistview );

        mRows = SourceNews.dataSet.getAvailableCategories();
        mShowsCinemaddict = Storage.shouldShowCinemaddictTile();
        if ( mShowsCinemaddict )
        {
            // The tile's order counts positions among the categories, as CategorySettings and the
            // desktop read it: order 1 with A, B gives A, tile, B. An order past the end puts the
            // tile last.
            mRows.add( Math.min( Storage.getCinemaddictOrder(), mRows.size() ), SourceNews.CINEMADDICT );
        }

        final DragNDropAdapter adapter = new DragNDropAdapter( this, mRows );
        setListAdapter( adapter );
        ((DragNDropListView) getListView()).setDropListener( new DropListener()
        {
            @Override
            public void onDrop( int from, int to )
            {
                adapter.onDrop( from, to );
                saveOrder();
            }
        } );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SourceNews.plusActivity();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SourceNews.minusActivity();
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
        }
        return ( super.onOptionsItemSelected( item ) );
    }

    /**
     * Stores the categories alone in the order shown, and the tile's position in the rows as its
     * order. The tile keeps its stored order while it is not shown.
     */
    private void saveOrder()
    {
        ArrayList<String> categories = new ArrayList<String>( mRows );
        if ( mShowsCinemaddict )
        {
            int cinemaddictOrder = categories.indexOf( SourceNews.CINEMADDICT );
            categories.remove( cinemaddictOrder );
            Storage.setCinemaddictOrder( cinemaddictOrder );
        }
        SourceNews.dataSet.setCategoryOrdered( categories );
        Storage.setArePreferencesChanged( true );
    }
}
