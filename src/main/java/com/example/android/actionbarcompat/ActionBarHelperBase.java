package com.example.android.actionbarcompat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A helper for platforms without an action bar (below Android 3.0). It shows a compat bar in the
 * window's custom title with the activity title, a refresh button and a progress view.
 */
public class ActionBarHelperBase extends ActionBarHelper {
	private boolean mRefreshing = false;

	protected ActionBarHelperBase(Activity activity) {
		super(activity);
	}

	/**
	 * Must run before the activity sets its content view.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		mActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.actionbar_compat);
		onTitleChanged(mActivity.getTitle(), 0);
		// Without an action bar there is no overflow, so the button opens the options menu,
		// where the refresh item lives.
		mActivity.findViewById(R.id.actionbar_compat_item_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.openOptionsMenu();
			}
		});
		setRefreshActionItemState(mRefreshing);
	}

	@Override
	public void onTitleChanged(CharSequence title, int color) {
		TextView titleView = (TextView) mActivity.findViewById(R.id.actionbar_compat_title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * Swaps the refresh button for the progress view while refreshing. Before the bar exists
	 * only the state is stored.
	 */
	@Override
	public void setRefreshActionItemState(boolean refreshing) {
		mRefreshing = refreshing;
		View refreshButton = mActivity.findViewById(R.id.actionbar_compat_item_refresh);
		View refreshIndicator = mActivity.findViewById(R.id.actionbar_compat_item_refresh_progress);
		if (refreshButton != null) {
			refreshButton.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		}
		if (refreshIndicator != null) {
			refreshIndicator.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		}
	}
}
