package com.quaretix.sourcenews.views.content;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.android.actionbarcompat.ActionBarNavigationSpinner;
import com.google.android.apps.analytics.easytracking.TrackedActionBarActivity;
import com.quaretix.sourcenews.OnDataReadFinished;
import com.quaretix.sourcenews.R;
import com.quaretix.sourcenews.SourceNews;
import com.quaretix.sourcenews.Storage;
import com.quaretix.sourcenews.views.content.fragments.CategoryFragentActivity.CategoryFragment;
import com.quaretix.sourcenews.views.content.fragments.CategoryFragentActivity.FeedAdapter;
import com.quaretix.sourcenews.views.content.fragments.ContentFragments;
import com.quaretix.sourcenews.views.settings.SettingsActivity;

import java.util.ArrayList;

/**
 * The category pages: a pager with the weather page (when enabled) and one page per selected
 * category. The "tab" extra names the page to open on. The action bar title is a spinner that
 * shows the page and its sort and filter, and whose drop-down changes them.
 */
public class ContentActivity extends TrackedActionBarActivity {
	private static final String SORT_HEADER = "Sort by";
	private static final String FILTER_HEADER = "Show";

	ViewPager mPager;
	ActionBarNavigationSpinner mNavigation;
	ArrayAdapter<String> mNavigationAdapter;
	String[] mSortTypes;
	String[] mFilterTypes;
	// One title per page; a name that is not a selected category is the weather or the empty page.
	ArrayList<String> mPages = new ArrayList<String>();
	boolean mWeatherPage;
	boolean mEmptyPage;
	// The fragment shown at each position, as the pager instantiated it.
	SparseArray<Fragment> mPageFragments = new SparseArray<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.content);

		// The list adapters queue their ad views; requests start once this screen exists.
		SourceNews.adQueue.startRequests();

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);

		mSortTypes = getResources().getStringArray(R.array.sort_type);
		mFilterTypes = getResources().getStringArray(R.array.filter_type);

		mWeatherPage = Storage.isWeatherTabEnabled();
		if (mWeatherPage)
			mPages.add(getString(R.string.weather));
		ArrayList<String> categories = Storage.getSelectedCategories();
		mEmptyPage = categories.size() == 0;
		if (mEmptyPage)
			mPages.add(getString(R.string.no_categories_selected_title));
		else
			mPages.addAll(categories);

		// Drop-down items: the sort choices, then the filter choices, each under its header.
		ArrayList<String> choices = new ArrayList<String>();
		choices.add(ActionBarNavigationSpinner.DIVIDER + SORT_HEADER);
		for (String sortType : mSortTypes)
			choices.add(sortType);
		choices.add(ActionBarNavigationSpinner.DIVIDER + FILTER_HEADER);
		for (String filterType : mFilterTypes)
			choices.add(filterType);

		mNavigationAdapter = new ArrayAdapter<String>(this, R.layout.actionbar_navigation_item, choices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The spinner shows this view as the title, whatever the selected position.
				View view = convertView != null ? convertView : View.inflate(ContentActivity.this,
						R.layout.category_navigation_title, null);
				int page = mPager != null ? mPager.getCurrentItem() : 0;
				((TextView) view.findViewById(R.id.navigation_category_title)).setText(mPages.get(page));
				TextView sortType = (TextView) view.findViewById(R.id.navigation_sort_type);
				CategoryFragment fragment = getShownCategoryFragment();
				if (fragment != null) {
					sortType.setText(fragment.getFilterString(mSortTypes, mFilterTypes));
					sortType.setVisibility(View.VISIBLE);
				} else {
					sortType.setVisibility(View.GONE);
				}
				return view;
			}
		};

		mNavigation = new ActionBarNavigationSpinner(this);
		mNavigation.setAdapter(mNavigationAdapter);
		mNavigation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				CategoryFragment fragment = getShownCategoryFragment();
				// Headers are not choices; the spinner also reports its first item when laid out.
				if (fragment == null || mNavigationAdapter.getItem(position).startsWith(ActionBarNavigationSpinner.DIVIDER))
					return;

				int filterIndex = position - mSortTypes.length - 2;
				if (filterIndex < 0)
					fragment.setSortBy(FeedAdapter.SortBy.values()[position - 1]);
				else
					fragment.setViewFilter(FeedAdapter.ViewFilter.values()[filterIndex]);
				updateTitle();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		getActionBarHelper().setTitleView(mNavigation);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new ContentPagerAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				SourceNews.s_selectedTab = position;
				// A search belongs to the page it was opened on.
				getActionBarHelper().hideSearchView();
				updateTitle();
			}
		});

		int tab = SourceNews.s_selectedTab;
		String tabName = getIntent().getStringExtra("tab");
		if (tabName != null && mPages.indexOf(tabName) >= 0)
			tab = mPages.indexOf(tabName);
		if (tab < 0 || tab >= mPages.size())
			tab = 0;
		mPager.setCurrentItem(tab);
		SourceNews.s_selectedTab = tab;
		updateTitle();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with minusActivity in onPause; keep the two calls balanced.
		SourceNews.plusActivity();

		getActionBarHelper().setRefreshActionItemState(!(SourceNews.dataLoaded() && SourceNews.isDataFetched()));

		SourceNews.setOnDataReadFinished(mOnDataReadFinished);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SourceNews.minusActivity();
		SourceNews.setOnDataReadFinished(null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.content_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.menu_refresh:
			SourceNews.getData(this);
			getActionBarHelper().setRefreshActionItemState(true);
			return true;
		case R.id.action_bar_settings:
			startActivityForResult(new Intent(this, SettingsActivity.class), SourceNews.REQUEST_SETTINGS);
			return true;
		}

		// Anything else belongs to the shown page's menu.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the fragment of the shown page when it is a category page, else null.
	 */
	CategoryFragment getShownCategoryFragment() {
		if (mPager == null)
			return null;
		Fragment fragment = mPageFragments.get(mPager.getCurrentItem());
		return fragment instanceof CategoryFragment ? (CategoryFragment) fragment : null;
	}

	void updateTitle() {
		mNavigationAdapter.notifyDataSetChanged();
	}

	OnDataReadFinished mOnDataReadFinished = new OnDataReadFinished() {
		@Override
		public void dataFetched() {
			// Arrives off the UI thread; the pages touch their views.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < mPageFragments.size(); i++) {
						Fragment fragment = mPageFragments.valueAt(i);
						// A page without a view loads afresh when the pager shows it again.
						if (fragment.getView() != null)
							((ViewPagerFragment) fragment).updateContent();
					}
					getActionBarHelper().setRefreshActionItemState(false);
				}
			});
		}

		@Override
		public void dataFetchingError() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getActionBarHelper().setRefreshActionItemState(false);
				}
			});
		}
	};

	class ContentPagerAdapter extends FragmentPagerAdapter {
		public ContentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public Fragment getItem(int position) {
			if (mWeatherPage && position == 0)
				return new ContentFragments.WeatherFragment();
			if (mEmptyPage)
				return new ContentFragments.EmptyFragment();

			Fragment fragment = new CategoryFragment();
			Bundle args = new Bundle();
			args.putString("category", mPages.get(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Recreated activities get their fragments back from the manager, not from getItem.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mPageFragments.put(position, fragment);
			// The title shows the page's sort and filter once its fragment exists.
			if (position == mPager.getCurrentItem())
				updateTitle();
			return fragment;
		}
	}
}
