/*
 * Drives one app start by hand and prints what it ends on, for use outside the test suite. It
 * starts NewsServer and routes HTTP to it, optionally sets a custom location, then follows the
 * screens from the launcher activity until none opens. When categories are given, it can only pick
 * their providers after that first start has fetched the provider list, so it stores the selection
 * and starts again. Then it prints the last screen's title and visible texts, and the dialogs from
 * the final start that are still showing.
 */
package com.quaretix.sourcenews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaretix.sourcenews.data.CategoryPreference;
import com.quaretix.sourcenews.data.Provider;
import com.quaretix.sourcenews.views.LoadingActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.NewsServer;

/**
 * The start command (see README), not a test: launches the app as the launcher would, under
 * Robolectric, against the stand-in servers in stubs/standin, follows the screens it opens until
 * it settles, and prints the last screen with the text it shows.
 * -Dcategories=News,World first stores every provider of those categories as the settings would,
 * -Dlocation=Athens sets a custom weather location.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		NewsServer server = new NewsServer(new File("stubs/standin/data"), 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			// Both properties default to empty, which skips their setup step.
			String categories = System.getProperty("categories", "");
			String location = System.getProperty("location", "");
			if (location.length() > 0) {
				Storage.setAutoLocationEnabled(false);
				Storage.setCustomLocation(location);
			}
			// Index in the shown-dialog list where the final start's dialogs begin; it stays 0
			// when there is only one start.
			int firstDialog = 0;
			Activity shown = launch();
			if (categories.length() > 0) {
				ArrayList<CategoryPreference> selected = new ArrayList<CategoryPreference>();
				for (String category : categories.split(",")) {
					CategoryPreference pref = new CategoryPreference(category);
					// Every available provider that lists the category is added, so a name no
					// provider has gives an empty selection.
					for (Provider provider : SourceNews.dataSet.getAvailableProviders())
						if (provider.hasCategory(category))
							pref.addProvider(provider.getName());
					selected.add(pref);
				}
				Storage.saveCategories(selected);
				Storage.setArePreferencesChanged(true);
				// The first start's screen is finished before the second start, and its dialogs
				// are skipped when printing.
				shown.finish();
				firstDialog = ShadowDialog.getShownDialogs().size();
				shown = launch();
			}
			System.out.println("Screen: " + shown.getClass().getSimpleName());
			System.out.println("Title: " + shown.getTitle());
			printTexts(shown.getWindow().getDecorView(), "  ");
			for (Dialog dialog : ShadowDialog.getShownDialogs().subList(firstDialog, ShadowDialog.getShownDialogs().size())) {
				if (dialog.isShowing()) {
					System.out.println("Dialog:");
					printTexts(dialog.getWindow().getDecorView(), "  ");
				}
			}
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop();
		}
	}

	/** Starts the launcher activity and each screen it opens, until none opens for 3 seconds. */
	private Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
		long quiet = System.currentTimeMillis();
		// Each newly opened screen resets the quiet timer, so the loop ends 3 seconds after the
		// last screen opened.
		while (System.currentTimeMillis() - quiet < 3000) {
			shadowOf(Looper.getMainLooper()).idle();
			// Starts made through the application are taken first, then those of the current
			// activity; each read consumes the intent it returns.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null)
				next = shadowOf(activity).getNextStartedActivity();
			// An intent without a component cannot be built into an activity and is dropped.
			if (next != null && next.getComponent() != null) {
				activity = (Activity) Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(50);
		}
		return activity;
	}

	/**
	 * A view that is not visible is skipped along with all its children; every TextView with text
	 * is printed, buttons included, as Button extends TextView.
	 */
	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i), indent);
	}
}
