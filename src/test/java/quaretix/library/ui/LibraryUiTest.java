/*
 * Drives the library's widgets inside a FragmentActivity that Robolectric builds and starts.
 * Covered are the custom dialog with a text or view body and footer buttons, the toasts, the time
 * picker's hour and minute wheels, the fast-scroll spinner's pick list, and a fragment that
 * switches between a loading panel, its adapter view and an empty text. The header and
 * quick-action button backgrounds are also checked. Views are found by resource id and child
 * index, and the main looper is idled wherever a layout pass or a posted action must finish before
 * the asserts.
 */
package quaretix.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import quaretix.library.R;
import quaretix.library.utils.Utils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the wheels measure their rows with real text metrics
public class LibraryUiTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own started activity.
	 */
	private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

	@Test
	public void dialogWithTextOrViewBodyAndButtonsAndToasts() {
		SSDialog dialog = new SSDialog(activity);
		dialog.setTitle("Title");
		dialog.setBody("Body text", false);
		// addButton returns the button it puts in the footer; the dismiss button added next
		// becomes the second child.
		Button ok = dialog.addButton("OK");
		dialog.addDismissButton("Close");
		dialog.show();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals("Title", ((TextView) ((ViewGroup) dialog.findViewById(R.id.dialog_title_group)).getChildAt(0)).getText().toString());
		assertTrue(dialog.findViewById(R.id.dialog_body_group).isShown());
		// A text body shows the body group and hides the slot for a custom view.
		assertFalse(dialog.findViewById(R.id.dialog_view).isShown());
		assertEquals("Body text", ((TextView) ((ViewGroup) dialog.findViewById(R.id.dialog_body)).getChildAt(0)).getText().toString());
		ViewGroup footer = (ViewGroup) dialog.findViewById(R.id.dialog_footer);
		assertSame(ok, footer.getChildAt(0));
		ok.performClick();
		// A button added without a listener leaves the dialog open; only the dismiss button closes
		// it.
		assertTrue(dialog.isShowing());
		footer.getChildAt(1).performClick();
		assertFalse(dialog.isShowing());

		SSDialog viewDialog = new SSDialog(activity);
		TextView custom = new TextView(activity);
		viewDialog.setBody(custom);
		viewDialog.show();
		assertTrue(custom.isShown());
		// A view body is the reverse: the custom view shows and the text body group stays hidden.
		assertFalse(viewDialog.findViewById(R.id.dialog_body_group).isShown());

		Utils.showInfo(activity, "Saved");
		assertEquals("Saved", toastText());
		// showInfo uses the short duration.
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		SSToast.showToast(activity, "Top", Toast.LENGTH_LONG, Gravity.TOP, 0, 40);
		assertEquals("Top", toastText());
		assertEquals(Gravity.TOP, ShadowToast.getLatestToast().getGravity());
		// The last three arguments are the x offset 0 and the y offset 40, applied with top
		// gravity.
		assertEquals(40, ShadowToast.getLatestToast().getYOffset());
	}

	/**
	 * Toasts here carry a custom view, so the text is read from its R.id.text child.
	 */
	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void timePickerSetReportsWheelsCancelDoesNot() {
		final List<String> set = new ArrayList<String>();
		// Two rounds on a new picker set to 7:05 each time: round 0 presses the first footer
		// button (set), round 1 the second (cancel).
		for (int button = 0; button < 2; button++) {
			SSTimePickerDialog picker = new SSTimePickerDialog(activity, "Alarm", "7:05");
			// The listener type is an inner class of the picker, so it is created through the
			// picker instance.
			picker.setOnSetTimeListener(picker.new OnSetTimeListener() {
				@Override
				public void onSetTime(int hour, int minutes) {
					set.add(hour + ":" + minutes);
				}
			});
			final boolean[] cancelled = { false };
			picker.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancelled[0] = true;
				}
			});
			picker.show();
			// Lets layout run so the wheels have a height before they are tapped.
			shadowOf(Looper.getMainLooper()).idle();
			tapBelowCurrent((WheelView) picker.findViewById(R.id.hour));
			tapBelowCurrent((WheelView) picker.findViewById(R.id.mins));
			assertEquals(8, picker.getHours());
			// Tapping the row below the current one moves each wheel by one step: 7 becomes 8 and
			// 05 becomes 6.
			assertEquals(6, picker.getMinutes());
			((ViewGroup) picker.findViewById(R.id.dialog_footer)).getChildAt(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(picker.isShowing());
			// Only the second button fires the cancel listener.
			assertEquals(button == 1, cancelled[0]);
		}
		// Only round 0 reported a time; minutes are joined unpadded, hence 8:6.
		assertEquals("[8:6]", set.toString());
	}

	private static void tapBelowCurrent(WheelView wheel) {
		assertTrue(wheel.getHeight() > 0);
		// Five sixths of the height is the middle of the bottom third: a 300-pixel wheel gives y
		// 250, inside the rows from 200 to 300.
		float y = wheel.getHeight() * 5 / 6f; // the bottom of three rows
		long t = SystemClock.uptimeMillis();
		// Down and up at the same place and time make a tap with no movement.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void fastScrollSpinnerSortsAndPickSetsText() {
		SSFastScrollSpinner spinner = new SSFastScrollSpinner(activity);
		spinner.setObjects(new ArrayList<String>(Arrays.asList("Pear", "Apple", "Banana")));
		// The items are sorted, so the first shown is Apple although Pear was given first.
		assertEquals("Apple", spinner.getText().toString());
		spinner.performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = list.getListView().getAdapter();
		// The pick list is sorted too: Apple, Banana, Pear.
		assertEquals("Banana", items.getItem(1));
		shadowOf(list).clickOnItem(2);
		assertEquals("Pear", spinner.getText().toString());
		assertEquals("Pear", spinner.getSelectedItem());
	}

	/**
	 * Fragments must be public static classes with a no-argument constructor so that the fragment
	 * manager can recreate them.
	 */
	public static class Grid extends MagicAdapterFragment {
	}

	@Test
	public void magicAdapterFragmentShowsLoadingThenContentOrEmptyText() {
		Grid grid = new Grid();
		grid.setLoadingText("Loading...");
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid).commit();
		// Runs the pending commit so the fragment's view exists.
		shadowOf(Looper.getMainLooper()).idle();
		View root = grid.getView();
		assertTrue(root.findViewById(R.id.progressContainer).isShown());
		assertFalse(root.findViewById(R.id.listContainer).isShown());
		// Before any adapter is set, the progress panel with its text shows and the list is
		// hidden.
		assertEquals("Loading...", ((TextView) root.findViewById(R.id.progressText)).getText().toString());

		grid.setEmptyText("No news");
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));
		grid.setListShown(true);
		assertFalse(root.findViewById(R.id.progressContainer).isShown());
		assertTrue(shownText(root, "No news"));
		// An empty adapter in a shown list shows the empty text instead of the adapter view.
		assertFalse(grid.getAdapterView().isShown());

		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("Sports")));
		assertTrue(grid.getAdapterView().isShown());
		// Setting a non-empty adapter swaps back: the adapter view shows and the empty text hides.
		assertFalse(shownText(root, "No news"));
	}

	/**
	 * Searches depth-first for a TextView with this text and reports whether it is shown. Adapter
	 * views are not entered, so list rows with the same text are not matched.
	 */
	private static boolean shownText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view.isShown();
		if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shownText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void headerButtonShowsPressedStateAndQuickActionButtonItsFrame() {
		SSHeaderButton header = new SSHeaderButton(activity, null);
		assertEquals(0xFF37474F, colorOf(header.getBackground()));
		header.setPressed(true);
		// Pressing switches the background to its pressed-state drawable.
		assertEquals(0xFFFF8F00, colorOf(header.getBackground()));
		assertEquals(0xFF90A4AE, colorOf(new SSQuickActionButton(activity, null).getBackground()));
	}

	private static int colorOf(Drawable drawable) {
		// getCurrent yields the drawable for the view's present state; its top-left pixel is taken
		// as the colour.
		return ((BitmapDrawable) drawable.getCurrent()).getBitmap().getPixel(0, 0);
	}
}
