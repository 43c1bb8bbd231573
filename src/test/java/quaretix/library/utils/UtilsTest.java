/*
 * Checks the static helpers in Utils and Debug under Robolectric: trimming a string, formatting a
 * date in a calendar's zone, typed reads from a cursor row by column name (with the fallback each
 * gives for a missing column), and network availability against shadowed connectivity. It also
 * checks the intents built for a calendar event, an SMS and an email, read back as the activity's
 * next started activity, and the two prefixed debug toasts.
 */
package quaretix.library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void stringsCursorsAndNetwork() {
		// "Hello world" cut to 8: five letters plus three dots. A string within the limit comes
		// back as it is.
		assertEquals("Hello...", Utils.getTrimmedString("Hello world", 8));
		assertEquals("Hello", Utils.getTrimmedString("Hello", 8));
		// the calendar's own zone applies: the epoch is still 31 Dec 1969 ten hours west
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT-10:00"));
		cal.setTimeInMillis(0);
		assertEquals("Dec 31, 1969", Utils.getTimeString(cal, DateFormat.MEDIUM));

		// One row with long, float, integer-as-boolean and string columns; moveToFirst is needed
		// before any read.
		MatrixCursor c = new MatrixCursor(new String[] { "_id", "n", "f", "b", "s" });
		c.addRow(new Object[] { 4, 12345678901L, 2.5f, 1, "x" });
		c.moveToFirst();
		// getId reads the _id column.
		assertEquals(4, Utils.getId(c));
		assertEquals(12345678901L, Utils.getLong(c, "n"));
		assertEquals(2.5f, Utils.getFloat(c, "f"), 0);
		// The integer 1 reads as true.
		assertTrue(Utils.getBool(c, "b"));
		assertEquals(1, Utils.getInt(c, "b"));
		assertEquals("x", Utils.getString(c, "s"));
		// a missing column gives -1, null or false
		assertEquals(-1, Utils.getLong(c, "gone"));
		assertEquals(-1, Utils.getInt(c, "gone"));
		assertEquals(-1f, Utils.getFloat(c, "gone"), 0);
		assertNull(Utils.getString(c, "gone"));
		assertFalse(Utils.getBool(c, "gone"));
		// A cursor without an _id column gives -1.
		assertEquals(-1, Utils.getId(new MatrixCursor(new String[] { "n" })));

		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default connectivity reports a connected network.
		assertTrue(Utils.isNetworkAvailable(app));
		for (NetworkInfo info : cm.getAllNetworkInfo())
			shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		// Once every known network is disconnected, none counts as available.
		assertFalse(Utils.isNetworkAvailable(app));
	}

	@Test
	public void calendarSmsAndEmailIntentsAndDebugToasts() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Returns true once the edit-event intent is started.
		assertTrue(Utils.showCalendarForEvent(activity, "Launch", true, 1000L, 2000L, "Party", "Nicosia"));
		Intent event = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Launch", event.getStringExtra("title"));
		// An all-day event is passed as the integer 1.
		assertEquals(1, event.getIntExtra("allDay", -1));
		assertEquals("Party", event.getStringExtra("description"));
		assertEquals(1000L, event.getLongExtra("beginTime", 0));
		assertEquals(2000L, event.getLongExtra("endTime", 0));
		assertEquals("Nicosia", event.getStringExtra("eventLocation"));
		Utils.showCalendarForEvent(activity, "Launch", false, 1000L, 2000L, "", "");
		// An empty location adds no eventLocation extra.
		assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("eventLocation"));

		Utils.callSendSMS(activity, "Read this");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("Read this", sms.getStringExtra("sms_body"));

		Utils.sendEmail(activity, new String[] { "a@b.c" }, "Subject", "Body");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

		Debug.show(activity, "short");
		// Debug prefixes each message with "Debug: " and uses the short duration; showLong uses
		// the long one.
		assertEquals("Debug: short", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		Debug.showLong(activity, "long");
		assertEquals("Debug: long", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
