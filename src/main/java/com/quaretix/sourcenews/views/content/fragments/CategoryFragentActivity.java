/*
 * Shows one news category as a list or a grid of feeds, loaded in the background and reloaded
 * whenever the sort order, read filter, view mode or search text changes. The activity hosts a
 * single CategoryFragment, which owns a FeedLoader. The fragment copies its own settings into the
 * loader's fields, then resets and restarts it so loadInBackground runs again. The loader takes
 * the category's feeds from SourceNews.dataSet and drops those whose title lacks the search text.
 * In list mode only, it also inserts date or provider separators, a no-images separator and ad
 * rows. onLoadFinished hands the result to FeedAdapter for the list or FeedGridAdapter for the
 * grid, and sort, filter and view-mode choices are persisted per category through Storage as enum
 * ordinals.
 */
package com.quaretix.sourcenews.views.content.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SearchViewCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.example.android.actionbarcompat.ActionBarActivity;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.data.ProviderCategory;
import com.quaretix.sourcenews.feedlist.AdListItem;
import com.quaretix.sourcenews.feedlist.Feed;
import com.quaretix.sourcenews.feedlist.FeedSeparator;
import com.quaretix.sourcenews.feedlist.ListItem;
import com.quaretix.sourcenews.views.content.ViewPagerFragment;
import com.quaretix.sourcenews.views.content.preview.CategoryPreview;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;

/**
 * Hosts CategoryFragment as the whole content of the screen.
 */
public class CategoryFragentActivity extends ActionBarActivity
{


    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();

        // Create the list fragment and add it as our sole content.
        if (fm.findFragmentById(android.R.id.content) == null) 
        {
            // The fragment is added only when nothing holds the content id yet, because after
            // recreation the FragmentManager restores the earlier fragment and adding again would
            // put a second copy on top. No arguments are set here, so the fragment keeps its
            // default empty category and default settings.
            CategoryFragment list = new CategoryFragment();
            fm.beginTransaction().add(android.R.id.content, list).commit();
        }
    }

	/**
	 * Shows the feeds of one category and drives the FeedLoader; it is the loader's callback
	 * target and the click listener of whichever of the list or grid is in use.
	 */
	public static class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<ArrayList<ListItem>>, ViewPagerFragment
	{
        /**
         * Ordinals are stored per category by Storage.setCategoryViewMode and read back by index
         * into values(), so the constant order must stay fixed.
         */
        public enum ViewMode
        {
            VIEW_LIST,
            VIEW_GRID
        };

		/**
		 * Category key from the fragment arguments; it goes to both adapters, the loader and every
		 * per-category Storage lookup.
		 */
		String mCategory = "";
		String mEmptyText = "";
		FeedAdapter.SortBy mSortBy = FeedAdapter.SortBy.SORT_BY_DATE;
		FeedAdapter.ViewFilter mViewFilter = FeedAdapter.ViewFilter.VIEW_ALL;
        ViewMode mViewMode = ViewMode.VIEW_LIST;
		FeedLoader mLoader;
        FeedAdapter mListAdapter;
        FeedGridAdapter mGridAdapter;
		LinearLayout mLoadingView;
		TextView mEmptyTextView;
        GridView mGridView;
        FrameLayout mRootView;
	    /**
	     * Whether the loading view is hidden; kept so onCreateView can restore the right
	     * visibility when the view hierarchy is rebuilt.
	     */
	    boolean mShowContent = false;
        /**
         * First visible row and its pixel offset, saved in onPause and reapplied after each load
         * so that a reload keeps the reader's place.
         */
        int mScrolledIndex = 0;
        int mScrolledOffset = 0;
        /**
         * Set in onCreate from the display size; a height smaller than the width counts as
         * landscape.
         */
        boolean mInLandscape = false;

        ListView mListView;

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            // Runs after onCreateView, so the list and grid views found there already exist.
            super.onActivityCreated(savedInstanceState);

            // Text to display if there is no data.
            setEmptyText(getString(R.string.category_empty));
            setHasOptionsMenu(true);

            mListAdapter = new FeedAdapter(getActivity(), mCategory);
            mListView.setAdapter(mListAdapter);

            // Two columns in portrait and three in landscape by default.
            int cols = 2;
            if (getActivity().getResources().getDisplayMetrics().heightPixels > getActivity().getResources().getDisplayMetrics().widthPixels) {
                cols = 2;
            } else {
                cols = 3;
            }

            // wide tablets in landscape get more columns
            int width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels / getActivity().getResources().getDisplayMetrics().density);
            // A tablet in landscape wider than 650 dp gets one column per 300 dp: 1280 dp gives
            // 1280 / 300 = 4 columns, while 700 dp gives 2, fewer than the default three.
            if(getResources().getString(R.string.device).compareTo("tablet") == 0 && mInLandscape && width > 650) {
                cols = width / 300; // each column to be about 300 plus
            }

            // The grid adapter derives its cell height from the column count, so cols must be
            // final before it is built.
            mGridAdapter = new FeedGridAdapter(getActivity(), cols, mCategory);
            mGridView.setNumColumns(cols);
            mGridView.setAdapter(mGridAdapter);


            // The loading view stays up until onLoadFinished calls setListShown(true).
            setListShown(false);
            // Destroying loader 0 first makes initLoader call onCreateLoader again, so the new
            // loader is built with this fragment's current category, sort, filter and view mode
            // rather than reusing an older loader.
            getLoaderManager().destroyLoader(0);
            mLoader = (FeedLoader) getLoaderManager().initLoader(0, null, this);

        }


	    /**
	     * Records the state even before the views exist, since onCreateView reads mShowContent.
	     * Hiding the content also hides the empty text so it cannot show under the spinner;
	     * showing the content leaves the empty text to onLoadFinished.
	     */
	    private void setListShown(boolean showContent)
		{
	        mShowContent = showContent;
	        
	        if(mLoadingView != null) 
	        {
		        if (mShowContent) 
		        {
		            mLoadingView.setVisibility(View.GONE);
		        }
		        else
		        {
		        	mLoadingView.setVisibility(View.VISIBLE);
		        	mEmptyTextView.setVisibility(View.GONE);
		        }
	        }
		}
		
		private void setEmptyText(String emptyText) 
		{
			// Stored so onCreateView can apply the text when the text view is created later.
			mEmptyText = emptyText;
	        if(mEmptyTextView != null)
	        	mEmptyTextView.setText(mEmptyText);
		}
		
        @Override
        public void onCreate(Bundle savedInstanceState) 
        {
            super.onCreate(savedInstanceState);

            // The stored sort and filter ordinals index values() directly, so each must lie within
            // its enum's range.
            Bundle b = getArguments();
            if(b != null)
            {
            	mCategory = b.getString("category"); 
            	int sortByOrdinal = Storage.getCategorySortBy(mCategory);
            	mSortBy = FeedAdapter.SortBy.values()[sortByOrdinal];
            	
            	int viewFilterOrdinal = Storage.getCategoryViewFilter(mCategory);
            	mViewFilter = FeedAdapter.ViewFilter.values()[viewFilterOrdinal];
            }

            // Feeds both the grid-mode choice below and the tablet column count in
            // onActivityCreated.
            mInLandscape = getActivity().getResources().getDisplayMetrics().heightPixels < getActivity().getResources().getDisplayMetrics().widthPixels;

            // The grid setting is a string matched against Storage constants: grid always, grid
            // only in landscape, grid only when not in landscape, or a per-category mode read from
            // Storage. Any other value keeps the default list mode.
            if(Storage.showGridView().compareTo(Storage.GRID_VIEW_ALWAYS) == 0) {
                mViewMode = ViewMode.VIEW_GRID;
            } else if (Storage.showGridView().compareTo(Storage.GRID_VIEW_LANDSCAPE) == 0 && mInLandscape){
                mViewMode = ViewMode.VIEW_GRID;
            } else if (Storage.showGridView().compareTo(Storage.GRID_VIEW_PORTRADE) == 0 && !mInLandscape){
                mViewMode = ViewMode.VIEW_GRID;
            } else if (Storage.showGridView().compareTo(Storage.GRID_VIEW_CATEGORY) == 0) {
                int iviewMode = Storage.getCategoryViewMode(mCategory);
                mViewMode = ViewMode.values()[iviewMode];
            }

        }
        
        @Override
        public void onSaveInstanceState(Bundle outState) 
        {
            super.onSaveInstanceState(outState);
            outState.putString("category", mCategory);
        }

        @Override
        public void onPause()
        {
            // Saves the first visible row index and the top offset of its view, using 0 when the
            // list has no child views.
            mScrolledIndex = mListView.getFirstVisiblePosition();
            View v = mListView.getChildAt(0);
            mScrolledOffset = (v == null) ? 0 : v.getTop();
            super.onPause();
        }

        @Override
        public void onResume()
        {
            // reset clears the loader's cached feeds and unregisters its receiver, so startLoading
            // finds no cache and forces a fresh load each time the fragment resumes.
            if(mLoader != null)
            {
                mLoader.reset();
                mLoader.startLoading();
            }
            super.onResume();
        }

        @Override
        public void onDestroy()
        {
            // Empties both adapters and resets the loader, which drops its cached list and
            // unregisters its broadcast receiver.
            if(mListAdapter != null)
                mListAdapter.clear();
            mListAdapter = null;

            if(mGridAdapter != null)
                mGridAdapter.clear();
            mGridAdapter = null;


            if(mLoader != null)
            {
                mLoader.reset();
            }
            mLoader = null;


            super.onDestroy();
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
        {
            // Runs before onActivityCreated, so on first creation both adapters are still null
            // here and are attached there; when the view is rebuilt later, the existing adapters
            // are attached again.
            View root = inflater.inflate(R.layout.category_layout, null);

            mListView = (ListView) root.findViewById(android.R.id.list);
            mListView.setAdapter(mListAdapter);
            mListView.setFastScrollEnabled(true);

            mGridView = (GridView) root.findViewById(R.id.category_grid);
            mGridView.setAdapter(mGridAdapter);
            mGridView.setVerticalFadingEdgeEnabled(false);
            mGridView.setHorizontalFadingEdgeEnabled(false);

            mLoadingView = (LinearLayout) root.findViewById(R.id.progressContainer);
            // Restores the spinner from mShowContent, which may have been set before this view
            // existed.
            mLoadingView.setVisibility(mShowContent ? View.GONE : View.VISIBLE);

            // Exactly one of the list and the grid is visible, chosen by the mode picked in
            // onCreate or setViewType.
            if(mViewMode == ViewMode.VIEW_LIST)
            {
                mGridView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            else
            {
                mListView.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
            }

            mEmptyTextView = (TextView) root.findViewById(R.id.internalEmpty);
            mEmptyTextView.setText(mEmptyText);

            return root;
        }
        
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
        {
            inflater.inflate(R.menu.category_list_menu, menu);
            // The view-mode toggle is kept only for the per-category grid setting, because the
            // other settings fix the mode outright or by orientation.
            if(Storage.showGridView().compareTo(Storage.GRID_VIEW_CATEGORY) != 0)
                menu.removeItem(R.id.menu_change_view_mode);

            // Place an action bar item for searching.
            MenuItem item = menu.findItem(R.id.menu_search);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            // SearchViewCompat returns null where the platform has no SearchView; the item then
            // has no action view, and a tap reaches onOptionsItemSelected, which opens the action
            // bar helper's search instead.
            View searchView = SearchViewCompat.newSearchView(getActivity());
            if (searchView != null) 
            {
                SearchViewCompat.setOnQueryTextListener(searchView,
                        new SearchViewCompat.OnQueryTextListenerCompat() 
                        {
                            @Override
                            public boolean onQueryTextChange(String newText) 
                            {
                                // Empty text becomes null so the loader applies no title filter.
                                mCurFilter = !TextUtils.isEmpty(newText) ? newText : null;
                                updateContent();
                                return true;
                            }
                        });

                MenuItemCompat.setActionView(item, searchView);
            }
        }
        
        @Override
        public boolean onOptionsItemSelected(MenuItem item) 
        {
            switch (item.getItemId())
            {
            case R.id.menu_search:
                showSearchView();
                break;
                case R.id.menu_change_view_mode:
                // Flips between list and grid; setViewType persists the new mode and reloads.
                setViewType(mViewMode == ViewMode.VIEW_LIST ? ViewMode.VIEW_GRID : ViewMode.VIEW_LIST);
                break;
            }

            return super.onOptionsItemSelected(item);
        }


        @Override public Loader<ArrayList<ListItem>> onCreateLoader(int id, Bundle args) 
        {
            // The loader gets the application context, so the loader, which can outlive this
            // fragment, does not hold the activity.
            return new FeedLoader(getActivity().getApplicationContext(), mCategory, mSortBy, mViewFilter, mViewMode);
        }

        @Override public void onLoadFinished(Loader<ArrayList<ListItem>> loader, ArrayList<ListItem> data) 
        {
            // Only the adapter of the visible mode gets the data, because the loader shapes the
            // rows for one mode: separators and ads only in list mode.
            if(mViewMode == ViewMode.VIEW_LIST)
            {
                // Swap in a fresh ListView so the fast scroller picks up the new sections.
                ListView lv = mListView;
                lv.setFastScrollEnabled(false);
                ViewParent lvParent = lv.getParent();

                ListView newLv = new ListView(getActivity());
                // The new list takes the old one's layout params and id; addView appends it as the
                // last child of the same parent.
                newLv.setLayoutParams(lv.getLayoutParams());
                newLv.setId(lv.getId());

                ((ViewGroup)lvParent).removeView(lv);
                ((ViewGroup)lvParent).addView(newLv);
                lvParent.requestLayout();


                // A fresh FeedAdapter goes with the fresh list, and mListAdapter now points at it.
                mListAdapter = new FeedAdapter(getActivity(), mCategory);
                newLv.setAdapter(mListAdapter);
                newLv.setOnItemClickListener(this);

                mListAdapter.setData(data);
                mListAdapter.notifyDataSetChanged();
                // Fast scrolling is turned on only after the data is in, so the scroller reads
                // sections from the filled adapter.
                newLv.setFastScrollEnabled(true);

                mListView = newLv;
                mListView.setVerticalFadingEdgeEnabled(false);
                mListView.setHorizontalFadingEdgeEnabled(false);
            }
            else
            {
                mGridAdapter.setData(data);
                mGridAdapter.notifyDataSetChanged();
                mGridView.setOnItemClickListener(this);
            }

            setListShown(true);
            // Stopping cancels any load in flight and leaves the loader not started, so a later
            // package broadcast only flags a change until the next startLoading; the cached mFeeds
            // stays.
            loader.stopLoading();

            // The empty text shows for both a null and an empty result.
            if(data == null || data.size() <=0)
                mEmptyTextView.setVisibility(View.VISIBLE);
            else
                mEmptyTextView.setVisibility(View.GONE);

            // Reapplies the position saved in onPause; it is applied to mListView even in grid
            // mode.
            mListView.setSelectionFromTop(mScrolledIndex, mScrolledOffset);
        }

        @Override public void onLoaderReset(Loader<ArrayList<ListItem>> loader) {

            // Only the list adapter is emptied; the grid adapter keeps its items.
            if(mListAdapter != null)
                mListAdapter.setData(null);

        }
        
        public boolean setSortBy(FeedAdapter.SortBy sortBy)
        {        	
        	// Returns true only when the order really changes; it then persists the new ordinal
        	// and reloads with the current filter. Choosing the same order again does nothing and
        	// returns false.
        	boolean requeryData = (mSortBy == sortBy ? false : true);
        	if(requeryData)
        	{
        		mSortBy = sortBy;
        		Storage.setCategorySortBy(mCategory, mSortBy.ordinal());

                if(mLoader != null)
	        	{
	        		setListShown(false);
                    mLoader.setSortBy(mSortBy);
                    mLoader.setViewFilter(mViewFilter);
	        		mLoader.reset();
	        		mLoader.startLoading();
	        	}
        	}
        	
        	return requeryData;
        }
        
        public boolean setViewFilter(FeedAdapter.ViewFilter viewFilter)
        {        	
        	// Same pattern as setSortBy: a changed filter is persisted and the loader reloads, and
        	// an unchanged filter returns false without a reload.
        	boolean requeryData = (mViewFilter == viewFilter ? false : true);
        	if(requeryData)
        	{
        		mViewFilter = viewFilter;
        		Storage.setCategoryViewFilter(mCategory, mViewFilter.ordinal());

        		if(mLoader != null)
	        	{
	        		setListShown(false);
                    mLoader.setViewFilter(mViewFilter);
	        		mLoader.reset();
	        		mLoader.startLoading();
	        	}
        	}
        	
        	return requeryData;
        }
        
        public FeedAdapter.SortBy getSortBy()
        {
        	return mSortBy;
        }

        SearchViewCompat.OnQueryTextListenerCompat mOnQueryTextListenerCompat;
        /**
         * Opens search through the activity's action bar helper, so the host activity must be an
         * ActionBarActivity. Each change of text reloads with the new filter, and a submit just
         * returns true.
         */
        public void showSearchView()
        {
            ((ActionBarActivity) getActivity()).getActionBarHelper().showSearchView(new SearchViewCompat.OnQueryTextListenerCompat()
            {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) 
                {
                    mCurFilter = !TextUtils.isEmpty(newText) ? newText : null;
                    updateContent();
                    return true;
                }
            }, null);
        }


        /**
         * Current search text, null when empty; updateContent copies it into the loader.
         */
        String mCurFilter;

        @Override
        public void updateContent()
        {
            // Nothing happens before onActivityCreated has created the loader. After all settings,
            // including the search text, are pushed in, reset and startLoading force a new
            // loadInBackground.
            if(mLoader != null)
            {
                mLoader.setSortBy(mSortBy);
                mLoader.setViewFilter(mViewFilter);
                mLoader.setViewType(mViewMode);
                mLoader.mCurFilter = mCurFilter;
                mLoader.reset();
                mLoader.startLoading();
            }
        }



        @Override
        public void onItemClick(AdapterView<?> l, View v, int position, long id) 
        {
        	// Works for both the list and the grid because both adapters extend ArrayAdapter. Only
        	// Feed rows react: ad rows do nothing, and separators are disabled by
        	// FeedAdapter.isEnabled.
        	Feed feed = null;
        	
        	if(l != null)
        	{
        		ArrayAdapter<ListItem> adapter = (ArrayAdapter<ListItem>) l.getAdapter();
        		if(adapter != null)
        		{        	
        			ListItem parentFeed = adapter.getItem(position);
        			if(parentFeed != null && parentFeed instanceof Feed)
        			{
        				feed = (Feed)parentFeed;
        				// Persist the read flag off the UI thread.
        				Thread performclick = new Thread(new Runnable() 
        				{
        					Feed mFeed;
        					public void run() 
        					{
        						SourceNews.dataSet.readFeed(mFeed.id);
        					}
        					   
        				    // Hands the feed to the anonymous Runnable and returns it, so building
        				    // and passing the Runnable fit in one expression.
        				    public Runnable init(Feed feed)
        				    {
        				    	mFeed = feed;
        				    	return this;
        				    }
        				}.init(feed));

        				performclick.start();
        				
        				// Marks the item read in memory at once so its row hides the unread
        				// indicator without waiting for a reload.
        				feed.read = 1;
        				adapter.notifyDataSetChanged();
        				
				        Intent i = new Intent(getActivity(), CategoryPreview.class);
				        i.putExtra("category", feed.category);
				        i.putExtra("feed", feed.id);
				        
				        // Opens the preview for this feed's category and id with request code 123.
				        startActivityForResult(i, 123);
        			}
        		}
        	}        	
        }

        public String getFilterString(String[] sortByStrings, String [] filterByStrings)
        {
            // Both arrays are indexed by enum ordinal, so they must list their labels in the
            // enums' constant order. With {Date, Provider} and {All, Unread}, SORT_BY_PROVIDER and
            // VIEW_UNREAD give "Provider: Unread".
            String sortByFilterString = sortByStrings[mSortBy.ordinal()] + ": " +  filterByStrings[mViewFilter.ordinal()];

            return sortByFilterString;
        }

        public void setViewType(ViewMode viewMode)
        {
            // An unchanged mode does nothing. A new mode is persisted, the visible view is swapped
            // and the data reloaded, because the loader adds separators and ads only in list mode
            // and the grid adapter casts every item to Feed.
            if(mViewMode != viewMode)
            {
                mViewMode = viewMode;

                Storage.setCategoryViewMode(mCategory, mViewMode.ordinal());

                switch(mViewMode)
                {
                    case VIEW_GRID:
                    {
                        mListView.setVisibility(View.GONE);
                        mGridView.setVisibility(View.VISIBLE);
                    }
                    break;
                    default:
                    {
                        mGridView.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                setListShown(false);
                updateContent();
            }
        }

	}

	/**
	 * Builds the rows for one category on a background thread and caches the latest result in
	 * mFeeds. Its settings are plain fields read by loadInBackground; the fragment changes them
	 * and then calls reset and startLoading to run a new load.
	 */
	public static class FeedLoader extends AsyncTaskLoader<ArrayList<ListItem>> 
	{
		final InterestingConfigChanges mLastConfig = new InterestingConfigChanges();
        String mCategory;

		FeedAdapter.SortBy mSortBy;
		FeedAdapter.ViewFilter mViewFilter;
        CategoryFragment.ViewMode mViewMode;
        String mCurFilter;
		ArrayList<ListItem> mFeeds;
		PackageIntentReceiver mPackageObserver;

		public FeedLoader(Context context, String category, FeedAdapter.SortBy sortBy, FeedAdapter.ViewFilter viewFilter, CategoryFragment.ViewMode viewMode) 
        {
            super(context);
            mCategory = category;
        	mSortBy = sortBy;
        	mViewFilter = viewFilter;
            mViewMode = viewMode;
        }

		/**
		 * This is where the bulk of our work is done.  This function is
		 * called in a background thread and should generate a new set of 
		 * data to be published by the loader.
		 */
		@Override public ArrayList<ListItem> loadInBackground() 
		{
		    // Each item from getCategoryFeeds is cast to Feed by the search filter, so that list
		    // must hold only Feed items at this point.
		    ArrayList<ListItem>feeds =  SourceNews.dataSet.getCategoryFeeds(mCategory, mSortBy, mViewFilter);
            // The search text keeps only the feeds whose title holds it, before separators go in.
            if(feeds != null && mCurFilter != null)
                for(int j = feeds.size() - 1; j >= 0; --j)
                    if(((Feed)feeds.get(j)).title.toLowerCase().indexOf(mCurFilter.toLowerCase()) < 0)
                        feeds.remove(j);

             if(feeds != null && mViewMode == CategoryFragment.ViewMode.VIEW_LIST)
            {
                // Each time a row is inserted at i, i is moved forward so it points at the same
                // feed again, and every feed is visited once.
                int i = 0;
                boolean imageSeparatorShown = false;
                // In date order, a separator labelled with day, abbreviated month and year opens
                // each run of feeds from the same calendar day; cal2 holds the day of the latest
                // date separator.
                if(mSortBy == FeedAdapter.SortBy.SORT_BY_DATE)
                {
                    Calendar cal2 = Calendar.getInstance();

                    for(i = 0; i < feeds.size(); ++i)
                    {
                        ListItem listItem = feeds.get(i);
                        if(listItem instanceof Feed)
                        {
                            Feed feed = (Feed)listItem;
                            // i is 0 only on the first pass; inserting at 0 and bumping i keeps i
                            // on that first feed, and the loop's ++i moves to the next one.
                            if(i == 0 )
                            {
                                cal2.setTime(feed.date);

                                Calendar cal3 = Calendar.getInstance();
                                cal3.setTime(feed.date);
                                String date = String.format("%td %tb, %tY", cal3, cal3, cal3);
                                feeds.add(i, new FeedSeparator(date));

                                ++i;
                            }
                            else
                            {
                                // A single no-images separator goes before the first imageless
                                // feed after the first row, when list images are shown and feeds
                                // with images come first. Trace: rows [sep, A, B] with B imageless
                                // at i = 2: the separator goes to 2 and i becomes 3, on B; if B
                                // also starts a new day, its date separator goes to 3, between the
                                // no-images separator and B.
                                if(Storage.shouldShowListImage() && Storage.shouldShowFeedWithImageFirst() &&  feed.image.length() == 0 && !imageSeparatorShown)
                                {
                                    feeds.add(i, new FeedSeparator(getContext().getResources().getString(R.string.no_images)));
                                    imageSeparatorShown = true;
                                    ++i;
                                }

                                Calendar cal1 = Calendar.getInstance();
                                cal1.setTime(feed.date);

                                int y1 = cal1.get(Calendar.YEAR);
                                int m1 = cal1.get(Calendar.MONTH);
                                int d1 = cal1.get(Calendar.DATE);

                                int y2 = cal2.get(Calendar.YEAR);
                                int m2 = cal2.get(Calendar.MONTH);
                                int d2 = cal2.get(Calendar.DATE);

                                // A difference in any of year, month or day starts a new section.
                                if(d1 != d2 || m1 != m2 || y1 != y2)
                                {
                                    cal2.setTime(feed.date);
                                    Calendar cal3 = Calendar.getInstance();
                                    cal3.setTime(feed.date);
                                    String date = String.format("%td %tb, %tY", cal3, cal3, cal3);
                                    feeds.add(i, new FeedSeparator(date));

                                    ++i;
                                }
                            }
                        }
                    }
                }
                else if(mSortBy == FeedAdapter.SortBy.SORT_BY_PROVIDER)
                {
                    // In provider order, a separator holding the provider name opens each run of
                    // feeds from the same provider; names are compared exactly with compareTo.
                    String prevProvider = "";
                    for(i = 0; i < feeds.size(); ++i)
                    {
                        ListItem listItem = feeds.get(i);

                        if(listItem instanceof Feed)
                        {
                            Feed feed = (Feed)listItem;
                            if(i == 0)
                            {
                                prevProvider = feed.provider;
                                feeds.add(i, new FeedSeparator(prevProvider));

                                ++i;
                            }
                            else
                            {
                                if(Storage.shouldShowListImage() && Storage.shouldShowFeedWithImageFirst() && feed.image.length() == 0 && !imageSeparatorShown)
                                {
                                    feeds.add(i, new FeedSeparator(getContext().getResources().getString(R.string.no_images)));
                                    imageSeparatorShown = true;
                                    ++i;
                                }

                                if(prevProvider.compareTo(feed.provider) != 0)
                                {
                                    prevProvider = feed.provider;
                                    feeds.add(i, new FeedSeparator(prevProvider));

                                    ++i;
                                }

                            }
                        }
                    }
                }

                // An ad row follows every run of the server's ad interval of item rows; separators
                // are not counted.
                int adInterval = SourceNews.dataSet.getAdvertismentMax();
                // Separators do not raise the count. With an interval of 3, the third Feed at k
                // brings items to 3, so the ad goes to k + 1 and ++k lands on it; the loop's own
                // ++k then steps past it. An interval of 0 or less adds no ads.
                for(int k = 0, items = 0; adInterval > 0 && k < feeds.size(); ++k)
                    if(feeds.get(k) instanceof Feed && ++items % adInterval == 0)
                        feeds.add(++k, new AdListItem(mCategory));
            }
		
			// A null list from the data set is returned as it is.
			return feeds;
		}

		/**
		 * Called when there is new data to deliver to the client.  The
		 * super class will take care of delivering it; the implementation
		 * here just adds a little more logic.
		 */
		@Override public void deliverResult(ArrayList<ListItem> apps) 
		{
			if (isReset()) 
			{
				// An async query came in while the loader is stopped.  We
				// don't need the result.
				if (apps != null) 
				{
					onReleaseResources(apps);
				}
			}
		    // mFeeds keeps the new list so onStartLoading can hand it out again without a reload;
		    // the fragment receives it only while the loader is started.
		    ArrayList<ListItem> oldApps = apps;
		    mFeeds = apps;
		 
		    if (isStarted()) 
		    {
		        // If the Loader is currently started, we can immediately
		        // deliver its results.
		        super.deliverResult(apps);
		    }
		 
		    if (oldApps != null) 
		    {
		        onReleaseResources(oldApps);
		    }
		}
		
		/**
		 * Handles a request to start the Loader.
		 */
		@Override protected void onStartLoading() 
		{
			// A cached list is delivered at once, before deciding on a reload.
			if (mFeeds != null) 
			{
				deliverResult(mFeeds);
			}
			
			// The receiver registers itself in its constructor; onReset unregisters it and clears
			// this field, so the next start registers a new one.
			if (mPackageObserver == null) 
			{
				mPackageObserver = new PackageIntentReceiver(this);
			}

			// Has something interesting in the configuration changed since we
		    // last built the feed list?
		    boolean configChange = mLastConfig.applyNewConfig(getContext().getResources());
		 
		    if (takeContentChanged() || mFeeds == null || configChange) 
		    {
		        // If the data has changed since the last time it was loaded
		        // or is not currently available, start a load.
		        forceLoad();
		    }
		}

		
		 /**
		 * Handles a request to stop the Loader.
		 */
		@Override protected void onStopLoading() 
		{
		    // Attempt to cancel the current load task if possible.
		    cancelLoad();
		}

		/**
		 * Handles a request to cancel a load.
		 */
		@Override public void onCanceled(ArrayList<ListItem> apps) 
		{
			super.onCanceled(apps);
			
			// At this point we can release the resources associated with 'apps'
            // if needed.
            onReleaseResources(apps);
		}
		
		/**
		 * Handles a request to completely reset the Loader.
		 */
		@Override protected void onReset() {
		    super.onReset();
		 
		    // Ensure the loader is stopped
		    onStopLoading();
		                 
		    // At this point we can release the resources associated with the feeds
		    // if needed.
		    if (mFeeds != null) 
		    {
		        onReleaseResources(mFeeds);
		        mFeeds = null;
		    }

		    // The Loader is being reset, so we should stop monitoring for changes.
		    if (mPackageObserver != null) 
		    {
		        // unregisterReceiver drops the receiver from both filters it registered with in
		        // PackageIntentReceiver's constructor.
		        getContext().unregisterReceiver(mPackageObserver);
		        mPackageObserver = null;
		    }
		}
		
		/**
		 * Helper function to take care of releasing resources associated
		 * with an actively loaded data set.
		 */
		protected void onReleaseResources(ArrayList<ListItem> apps) 
		{
			// For a simple list, there is nothing to do.  For something
		    // like a Cursor, we would close it here.
		}

        /**
         * These setters only change fields; the new values take effect at the next
         * loadInBackground, which callers trigger with reset and startLoading.
         */
        public void setSortBy(FeedAdapter.SortBy sortBy)
        {
            mSortBy = sortBy;
        }

        public void setViewFilter(FeedAdapter.ViewFilter viewFilter)
        {
            mViewFilter = viewFilter;
        }
        public void setViewType(CategoryFragment.ViewMode viewMode)
        {
            mViewMode = viewMode;
        }
	}

	/**
	 * Helper for determining if the configuration has changed in an interesting
	 * way so we need to reload the feeds.
	 */
	 public static class InterestingConfigChanges 
	 {
	    /**
	     * Starts as an empty Configuration with density 0, so the first applyNewConfig call
	     * reports a change whenever the display density is non-zero.
	     */
	    final Configuration mLastConfiguration = new Configuration();
	    int mLastDensity;
	 
	    boolean applyNewConfig(Resources res) 
	    {
	        // updateFrom copies the new values in and returns a bit mask of the fields that
	        // changed; only locale, UI mode, screen layout or a density change cause a reload. The
	        // density is stored only when a change is reported, but updateFrom has already stored
	        // the other fields either way.
	        int configChanges = mLastConfiguration.updateFrom(res.getConfiguration());
	        boolean densityChanged = mLastDensity != res.getDisplayMetrics().densityDpi;
	        if (densityChanged
	                || (configChanges&(ActivityInfo.CONFIG_LOCALE
	                        |ActivityInfo.CONFIG_UI_MODE
	                        |ActivityInfo.CONFIG_SCREEN_LAYOUT)) != 0) 
	        {
	            mLastDensity = res.getDisplayMetrics().densityDpi;
	            return true;
	        }
	        return false;
	    }

	}

	/**
	 * Notifies the loader of content changes when packages are added, removed
	 * or changed, or when external applications become (un)available.
	 */
    public static class PackageIntentReceiver extends BroadcastReceiver 
    {
        final FeedLoader mLoader;
 
        public PackageIntentReceiver(FeedLoader loader) 
        {
            // Registers itself as soon as it is built, with two filters: package add, remove and
            // change broadcasts, which carry a package: data URI and so need the data scheme to
            // match, and external application availability broadcasts, which carry no data.
            mLoader = loader;
            IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filter.addDataScheme("package");
            mLoader.getContext().registerReceiver(this, filter);
            // Register for events related to sdcard installation.
            IntentFilter sdFilter = new IntentFilter();
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
            sdFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
            mLoader.getContext().registerReceiver(this, sdFilter);
        }
 
        /**
         * onContentChanged forces a load if the loader is started, and otherwise flags the change
         * for takeContentChanged in the next onStartLoading.
         */
        @Override public void onReceive(Context context, Intent intent) 
        {
            // Tell the loader about the change.
            mLoader.onContentChanged();
        }
    }
	
    /**
     * Perform alphabetical comparison of feed titles.
     */
    public static final Comparator<Feed> ALPHA_COMPARATOR = new Comparator<Feed>() 
    {
        // A Collator for the default locale orders titles by that language's rules rather than by
        // raw character codes.
        private final Collator sCollator = Collator.getInstance();

		@Override
        public int compare(Feed object1, Feed object2) 
        {
            return sCollator.compare(object1.title, object2.title);
        }
    };	
	
	/**
	 * List adapter for the mixed rows that FeedLoader builds in list mode: feeds, separators and
	 * ads, each with its own view type. It also serves as a SectionIndexer over the separators for
	 * the fast scroller.
	 */
	public static class FeedAdapter extends ArrayAdapter<ListItem> implements SectionIndexer
    {
        /**
         * Each constant pairs a field name with a sort direction; Storage persists the ordinal, so
         * the constant order must stay fixed.
         */
        public enum SortBy
        {
            SORT_BY_DATE("date", "DESC"),
            SORT_BY_PROVIDER("provider", "ASC");

            final String sortByString;
            final String sortDirection;

            SortBy(String sortBy, String direction)
            {
                sortByString = sortBy;
                sortDirection = direction;
            }

            public  String getString() {return sortByString;}
            public  String getDirection() {return sortDirection;}
        };

        /**
         * Each constant pairs a field name with a read flag value; as with SortBy, the ordinal is
         * what Storage persists.
         */
        public enum ViewFilter
        {
            VIEW_ALL("read", 1),
            VIEW_UNREAD("read", 0);

            final String readByString;
            final int readFlag;

            ViewFilter(String sortBy, int read)
            {
                readByString = sortBy;
                readFlag = read;
            }

            public  String getString() {return readByString;}
            public  int getFilter() {return readFlag;}
        };

        /**
         * Cached child views of one row, also used by FeedGridAdapter, which leaves date unset.
         */
        static class ViewHolder
        {
            TextView title;
            TextView author;
            TextView date;
            ImageView readIndicator;
            ImageView image;
        }

        /**
         * The order gives the values returned by getItemViewType and the count gives
         * getViewTypeCount, so all three must stay in step.
         */
        enum ViewTypes
        {
            viewTypeFeed,
            viewTypeAd,
            viewTypeSeparator
        };

        /**
         * Ad unit id looked up once for the category and used for every new AdView.
         */
        private String m_adId;
        private final LayoutInflater mInflater;
        private Bitmap mPlaceHolderImage;

        public FeedAdapter(Context context, String category)
        {
            super(context, android.R.layout.simple_list_item_2);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mPlaceHolderImage = BitmapFactory.decodeResource(context.getResources(), SourceNews.getCategoryImageId(category));
            m_adId = SourceNews.dataSet.getAdIdForCategory(category);
        }

        /**
         * Replaces the content: clear, then add each item in order, and a null list leaves the
         * adapter empty. ArrayAdapter notifies after each change unless notifyOnChange is turned
         * off.
         */
        public void setData(ArrayList<ListItem> data)
        {
            clear();
            if (data != null) 
            {
                for (ListItem appEntry : data) 
                {
                    add(appEntry);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	ListItem listItem = getItem(position);

            if(listItem instanceof Feed)
            {
                // A ViewHolder keeps references to children views to avoid unneccessary calls
                // to findViewById() on each row.
                Feed feed = (Feed) listItem;
                ViewHolder holder;

                // When convertView is not null, we can reuse it directly, there is no need
                // to reinflate it. We only inflate a new View when the convertView supplied
                // by ListView is null.
                if (convertView == null || (convertView.getTag() instanceof ViewHolder) == false)
                {
                    holder = new ViewHolder();

                    convertView = mInflater.inflate(R.layout.feed_row_featured, null);
                    holder.title = (TextView) convertView.findViewById(R.id.feed_title);
                    holder.author = (TextView) convertView.findViewById(R.id.feed_author);
                    holder.date = (TextView) convertView.findViewById(R.id.feed_date);
                    holder.readIndicator = (ImageView) convertView.findViewById(R.id.read_indicator);
                    holder.image = (ImageView) convertView.findViewById(R.id.feed_row_image);

                    // The image box is the row height minus 6 dp, 1.4 times as wide as high. At
                    // density 2 with a row height of 80 px: margin 12, height 68, width
                    // (int)(95.2) = 95 px.
                    float density = getContext().getResources().getDisplayMetrics().density;
                    int marging = (int)(6 * density);
                    int height = (int)getContext().getResources().getDimension(R.dimen.row_height) - marging;
                    int width = (int)(1.4 * height);

                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    holder.image.setLayoutParams(layoutParams);

                    convertView.setTag(holder);

                }
                else
                {
                    // Get the ViewHolder back to get fast access to the TextView
                    // and the ImageView.
                    holder = (ViewHolder) convertView.getTag();

                }

                // Popular feeds get one badge and featured feeds another, both with the header
                // text colour; other types clear the badge and use the normal author colour.
                switch(feed.type)
                {
                    case ProviderCategory.CATEGORY_POPULAR:
                    {
                        holder.author.setCompoundDrawablesWithIntrinsicBounds(R.drawable.popular, 0, 0, 0);
                        holder.author.setTextColor(getContext().getResources().getColor(R.color.headerText));
                    }
                    break;

                    case ProviderCategory.CATEGORY_FEATURED:
                    case ProviderCategory.CATEGORY_FEATURED_POPULAR:
                    {
                        holder.author.setCompoundDrawablesWithIntrinsicBounds(R.drawable.featured, 0, 0, 0);
                        holder.author.setTextColor(getContext().getResources().getColor(R.color.headerText));
                    }
                    break;

                    default:
                    {
                        holder.author.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.author.setTextColor(getContext().getResources().getColor(R.color.feed_author));
                    }
                }

                // Only a read value of exactly 1 hides the unread indicator.
                if(feed.read == 1)
                    holder.readIndicator.setVisibility(View.GONE);
                else
                    holder.readIndicator.setVisibility(View.VISIBLE);


                holder.title.setText(feed.title);
                holder.author.setText(feed.provider);

                // The date stays empty when missing; otherwise it shows day, abbreviated month,
                // year and 24-hour time.
                String dateString = "";
                if(feed.date != null)
                {
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(feed.date);
                    dateString = String.format("%td %tb, %tY %tR", cal, cal, cal, cal);
                }

                holder.date.setText(dateString);

                if(Storage.shouldShowListImage() )
                {
                    // The placeholder is set on every bind because s_ImageWorker is static and
                    // FeedGridAdapter sets its own placeholder on it too.
                    SourceNews.s_ImageWorker.setLoadingImage(mPlaceHolderImage);
                    SourceNews.s_ImageWorker.loadImage(feed.image, holder.image);

                }
                else
                    holder.image.setVisibility(View.GONE);

            } else if (listItem instanceof AdListItem) {
                AdListItem adListItem = (AdListItem)listItem;

                // The ad container is inflated anew for every bind, while the AdView is kept on
                // the AdListItem so the same ad survives scrolling.
                convertView = mInflater.inflate(R.layout.ad, null);

                AdView adView = adListItem.adView;
                if(adView == null)
                {
                    // The cast needs the adapter's context to be an Activity, which holds because
                    // the fragment builds this adapter with getActivity().
                    adView = new AdView((Activity)getContext(), AdSize.BANNER, m_adId);
                    adListItem.adView = adView;
                }

                if(adView != null)
                {
                    // A view can have only one parent, so the AdView is detached from the row that
                    // last showed it before it is added here.
                    LinearLayout adParent = (LinearLayout) adView.getParent();
                    if(adParent != null)
                        adParent.removeView(adListItem.adView);

                    // Only ads that are neither ready nor refreshing are queued for loading.
                    if(adListItem.adView.isReady() == false && adListItem.adView.isRefreshing() == false)
                        SourceNews.adQueue.addAdView(adView);

                    ((LinearLayout) convertView).addView(adView);

                }
            }
            else if (listItem instanceof FeedSeparator)
            {
                // Reusing convertView relies on recycling by view type, which hands back only
                // separator views for separator rows.
                if (convertView == null)
                {
                    convertView = View.inflate(getContext(), R.layout.category_header , null);
                }

                TextView tv = (TextView) convertView;
                tv.setText(((FeedSeparator)listItem).title);
            }
            
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return ViewTypes.values().length;
        }

        @Override
        public int getItemViewType(int position)
        {
        	// Items of no known class get -1, which AdapterView treats as ITEM_VIEW_TYPE_IGNORE
        	// and does not recycle.
        	int type = -1;
        	ListItem listItem = getItem(position);
        	if(listItem instanceof Feed) 
                type = ViewTypes.viewTypeFeed.ordinal();
        	else if(listItem instanceof AdListItem)
        	    type = ViewTypes.viewTypeAd.ordinal();
        	else if(listItem instanceof FeedSeparator) 
                type = ViewTypes.viewTypeSeparator.ordinal();
        	
            return type;
        }
        
        @Override
        public boolean areAllItemsEnabled() 
        {
            // Tells the list that some rows are disabled, so it consults isEnabled, which turns
            // off only separators.
            return false;
        }
        
        @Override
        public boolean isEnabled(int position)
        {
        	ListItem listItem = getItem(position);
        	return !(listItem instanceof FeedSeparator);
        }

		/**
		 * Separators found by the latest getSections call; getPositionForSection reads this cache,
		 * so getSections must have run first.
		 */
		Object [] mSections;
		
		@Override
		public int getPositionForSection(int section) 
		{
		    // A section past the end of the cache, or an entry that is not a separator, maps to
		    // row 0.
		    int position = 0;
		    
			if(section < mSections.length)
			{
				if(mSections[section] instanceof FeedSeparator)
				{
					FeedSeparator sep = (FeedSeparator)mSections[section];
					position = sep.listPosition;
				}
			}
		    
		    return position;
		}

		@Override
		public int getSectionForPosition(int position) 
		{
			// Rows [sep, f, f, sep, f]: position 4 finds the separator at 3 and gives section 1,
			// while position 2 finds none above row 0 and gives section 0.
			int section = 0;  
			
			// Row 0 always opens the first section, so the separators below it and at or above the
			// position count the index, in getSections, of the nearest of them.
			if(position > 0)
			{
				for(int i = position; i > 0; --i)
				{
					ListItem item = getItem(i);
					if(item instanceof FeedSeparator)
						++section;
				}
			}
			
			return section;
		}

		@Override
		public Object[] getSections() 
		{
            // Scans every row, writes each separator's row index onto the separator itself, then
            // caches the array; rows [sep, f, f, sep, f] give two sections whose listPosition
            // values are 0 and 3.
            ArrayList<FeedSeparator> sectionsArray = new ArrayList<FeedSeparator>();
		    int count = getCount();
			
		    for(int i = 0; i < count; ++i)
		    {
		        ListItem item = getItem(i);
		        if(item instanceof FeedSeparator)
		        {
		        	((FeedSeparator)item).listPosition = i;
		        	sectionsArray.add((FeedSeparator)item);
		        }
		    }
		    
		    mSections = sectionsArray.toArray();
		    return mSections;
		}
    }

    /**
     * Grid adapter that casts each item to Feed in getView; this holds in grid mode because the
     * loader adds separators and ads only in list mode.
     */
    public static class FeedGridAdapter extends ArrayAdapter<ListItem>
    {
        private Bitmap mPlaceHolderImage;
        /**
         * Must be non-zero, since the cell width divides the screen width by it.
         */
        int mNumColums;
        int mCellHeight = 0;

        public FeedGridAdapter(Context context, int colums, String category)
        {
            super(context, android.R.layout.simple_list_item_2);
            mNumColums = colums;
            calculateCellHeight();
            mPlaceHolderImage = BitmapFactory.decodeResource(context.getResources(), SourceNews.getCategoryImageId(category));
        }

        private void calculateCellHeight()
        {
            int width = getContext().getResources().getDisplayMetrics().widthPixels;
            // The height is 0.6 of one column's share of the screen width: 1080 px over 2 columns
            // gives 540, so each cell is 324 px high.
            int cellWidth = width / mNumColums;
            mCellHeight = (int)(((float)cellWidth) * 0.6);
        }

        public void setData(ArrayList<ListItem> data)
        {
            clear();
            if (data != null)
            {
                for (ListItem appEntry : data)
                {
                    add(appEntry);
                }
            }
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A ViewHolder keeps references to children views to avoid unneccessary calls
            // to findViewById() on each row.
            FeedAdapter.ViewHolder holder;

            // When convertView is not null, we can reuse it directly, there is no need
            // to reinflate it. We only inflate a new View when the convertView supplied
            // by the GridView is null.
            if (convertView == null)
            {
                holder = new FeedAdapter.ViewHolder();

                convertView = View.inflate(getContext(), R.layout.feed_grid_cell, null);
                holder.title = (TextView) convertView.findViewById(R.id.grid_feed_title);
                holder.author = (TextView) convertView.findViewById(R.id.grid_feed_provider);
                holder.image = (ImageView) convertView.findViewById(R.id.grid_feed_image);
                holder.readIndicator = (ImageView) convertView.findViewById(R.id.read_indicator);

                convertView.setTag(holder);

                // Every cell gets the fixed height from calculateCellHeight; GridView sets the
                // width per column.
                convertView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, mCellHeight));
            }
            else
            {

                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (FeedAdapter.ViewHolder) convertView.getTag();
            }

            // Bind the data efficiently with the holder.
            Feed feed = (Feed) getItem(position);

            holder.title.setText(feed.title);
            holder.author.setText(feed.provider);
            // The image is shown on every bind, whatever the list image setting.
            holder.image.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the indicator's space, so read and unread cells lay
            // out alike.
            if(feed.read == 1) holder.readIndicator.setVisibility(View.INVISIBLE);
            else holder.readIndicator.setVisibility(View.VISIBLE);


            // Same shared image worker as the list, so this adapter's placeholder is set right
            // before each load.
            SourceNews.s_ImageWorker.setLoadingImage(mPlaceHolderImage);
            SourceNews.s_ImageWorker.loadImage(feed.image, holder.image);


            return convertView;

        }


    }
}
