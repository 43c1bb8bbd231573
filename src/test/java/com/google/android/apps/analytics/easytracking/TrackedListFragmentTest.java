/*
 * Robolectric test that a TrackedListFragment logs a page view under the tag "EasyTracker", named
 * after its class's simple name, each time it starts. The first start plus one restart must give
 * exactly two entries.
 */
package com.google.android.apps.analytics.easytracking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackedListFragmentTest {

	/**
	 * Public and static so that the fragment can be created by class through a public no-argument
	 * constructor.
	 */
	public static class Headlines extends TrackedListFragment {
	}

	@Test
	public void eachStartTracksAPageViewNamedAfterTheFragment() {
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Headlines()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		// One full stop-and-start cycle, which must add the second page view.
		host.pause().stop().start().resume();
		List<String> views = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
			views.add(item.msg);
		assertEquals("[page view: Headlines, page view: Headlines]", views.toString());
	}
}
