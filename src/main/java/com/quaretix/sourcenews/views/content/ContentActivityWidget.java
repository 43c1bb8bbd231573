package com.quaretix.sourcenews.views.content;

import android.content.Intent;
import android.view.MenuItem;

import com.quaretix.sourcenews.views.desktop.DesktopActivity;

/**
 * The category pages opened from a widget tap. Nothing lies beneath it, so leaving it, by back or
 * home, opens the desktop.
 */
public class ContentActivityWidget extends ContentActivity {

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			openDesktop();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		openDesktop();
	}

	private void openDesktop() {
		Intent intent = new Intent(this, DesktopActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
