package com.example.android.actionbarcompat;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SearchViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * An extension of {@link ActionBarHelper} that works on the platform action bar
 * (Android 3.x and later).
 */
public class ActionBarHelperHoneycomb extends ActionBarHelper {
	private Menu mOptionsMenu;
	private boolean mRefreshing = false;
	private View mRefreshIndeterminateProgressView = null;

	private View mSearchView = null;
	private EditText mSearchField;
	private SearchViewCompat.OnQueryTextListenerCompat mSearchListener;
	private View mPreviousCustomView;
	private int mPreviousDisplayOptions;

	protected ActionBarHelperHoneycomb(Activity activity) {
		super(activity);
	}

	/**
	 * Keeps the menu so later refresh state changes can reach its refresh item, and applies the
	 * state asked for before the menu existed.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mOptionsMenu = menu;
		setRefreshActionItemState(mRefreshing);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * While refreshing, the refresh item shows an indeterminate progress view instead of its
	 * icon. Before the menu is created only the state is stored.
	 */
	@Override
	public void setRefreshActionItemState(boolean refreshing) {
		mRefreshing = refreshing;
		if (mOptionsMenu == null) {
			return;
		}

		final MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
		if (refreshItem != null) {
			if (refreshing) {
				if (mRefreshIndeterminateProgressView == null) {
					LayoutInflater inflater = LayoutInflater.from(getActionBarThemedContext());
					mRefreshIndeterminateProgressView = inflater.inflate(
							R.layout.actionbar_indeterminate_progress, null);
				}
				refreshItem.setActionView(mRefreshIndeterminateProgressView);
			} else {
				refreshItem.setActionView(null);
			}
		}
	}

	@Override
	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		mActivity.getActionBar().setDisplayHomeAsUpEnabled(showHomeAsUp);
	}

	@Override
	public void setTitleView(View titleView) {
		ActionBar actionBar = mActivity.getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(titleView);
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		mActivity.getActionBar().setBackgroundDrawable(drawable);
	}

	/**
	 * Puts a search field in the action bar in place of the title. Text changes reach
	 * onQueryTextChange and the keyboard's search action reaches onQueryTextSubmit. A non-null
	 * query becomes the field's text. Calling it again while shown only swaps the listener and
	 * the text.
	 */
	@Override
	public void showSearchView(SearchViewCompat.OnQueryTextListenerCompat searchListener, String query) {
		ActionBar actionBar = mActivity.getActionBar();
		mSearchListener = searchListener;
		if (mSearchView == null) {
			mPreviousCustomView = actionBar.getCustomView();
			mPreviousDisplayOptions = actionBar.getDisplayOptions();

			mSearchView = LayoutInflater.from(getActionBarThemedContext()).inflate(R.layout.search_layout, null);
			mSearchField = (EditText) mSearchView.findViewById(R.id.search_field);
			mSearchField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					mSearchListener.onQueryTextChange(s.toString());
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			mSearchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						return mSearchListener.onQueryTextSubmit(v.getText().toString());
					}
					return false;
				}
			});
			// Closing clears the query first, so the listener drops its filter before the
			// field goes away.
			mSearchView.findViewById(R.id.search_close_button).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSearchField.setText("");
					hideSearchView();
				}
			});

			actionBar.setCustomView(mSearchView, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
		}
		if (query != null) {
			mSearchField.setText(query);
			mSearchField.setSelection(query.length());
		}
		mSearchField.requestFocus();
	}

	/**
	 * Takes the search field away, puts back the custom view and display options that were
	 * there before it, and returns the query text (null when no search was shown).
	 */
	@Override
	public String hideSearchView() {
		if (mSearchView == null) {
			return null;
		}
		String query = mSearchField.getText().toString();

		ActionBar actionBar = mActivity.getActionBar();
		actionBar.setCustomView(mPreviousCustomView);
		actionBar.setDisplayOptions(mPreviousDisplayOptions);

		mSearchView = null;
		mSearchField = null;
		mPreviousCustomView = null;
		return query;
	}

	/**
	 * Returns a context themed for the action bar, so inflated views match its colours.
	 */
	protected Context getActionBarThemedContext() {
		return mActivity;
	}
}
