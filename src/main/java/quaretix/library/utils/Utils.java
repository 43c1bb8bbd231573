/*
 * Static helpers that share no state apart from one comparator field. They show info toasts
 * through SSToast, check connectivity, trim strings and format dates, and read a named column from
 * a Cursor, logging and returning a sentinel when that column is absent. Other helpers hand a
 * calendar event, SMS or email to other activities, or insert an event directly through a content
 * provider. Each method stands alone, so no call order is required.
 */
package quaretix.library.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import quaretix.library.ui.SSToast;

public class Utils
{
	public static void showInfo(Context context, String text)
	{
		SSToast.showToast(context, text);
	}

	public static void showInfoLong(Context context, String text)
	{
		SSToast.showToast(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED; a missing ConnectivityManager or
	 * a null info array falls through to false.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			Log.w("Utils:isNetworkAvailable", "couldn't get connectivity manager");
		else
		{
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null)
				for (int i = 0; i < info.length; i++)
					if (info[i].getState() == NetworkInfo.State.CONNECTED) return true;
		}
		return false;
	}

	/**
	 * Cuts str so the result, ellipsis included, is exactly length characters: "abcdefgh" with
	 * length 6 gives "abc...". Strings already short enough, or a length of 3 or less, come back
	 * unchanged; a null str throws.
	 */
	public static String getTrimmedString(String str, int length)
	{
		String newStr = str;
		if (str.length() > length && length > 3)
			newStr = str.substring(0, length - 3) + "...";
		return newStr;
	}

	/**
	 * Formats only the date part in the default locale; style is a DateFormat constant such as
	 * SHORT or LONG, and setCalendar makes the output follow cal's time zone.
	 */
	public static String getTimeString(GregorianCalendar cal, int style)
	{
		DateFormat format = DateFormat.getDateInstance(style);
		format.setCalendar(cal);

		return format.format(cal.getTime());

	}

	/**
	 * The cursor must already sit on a row; -1 comes back when it has no _id column.
	 */
	public static long getId(Cursor cursor)
	{
		int columnIndex = cursor.getColumnIndex("_id");
		long val = -1;
		if (columnIndex >= 0)
			val = cursor.getLong(columnIndex);
		else
			Log.w("getId", "Could not get column index of _id");
		return val;
	}

	public static long getLong(Cursor cursor, String attrib)
	{
		int columnIndex = cursor.getColumnIndex(attrib);
		long val = -1;
		if (columnIndex >= 0) val = cursor.getLong(columnIndex);
		else
			Log.w("getLong", "Could not get column index of " + attrib);
		return val;
	}

	public static String getString(Cursor cursor, String attrib)
	{
		int columnIndex = cursor.getColumnIndex(attrib);
		String val = null;
		if (columnIndex >= 0) val = cursor.getString(columnIndex);
		else
			Log.w("getString", "Could not get column index of " + attrib);
		return val;
	}

	public static float getFloat(Cursor cursor, String attrib)
	{
		int columnIndex = cursor.getColumnIndex(attrib);
		float val = -1;
		if (columnIndex >= 0) val = cursor.getFloat(columnIndex);
		else
			Log.w("getFloat", "Could not get column index of " + attrib);
		return val;
	}

	public static int getInt(Cursor cursor, String attrib)
	{
		int columnIndex = cursor.getColumnIndex(attrib);
		int val = -1;
		if (columnIndex >= 0)
			val = cursor.getInt(columnIndex);
		else
			Log.w("Utils:getInt", "Could not get column index of " + attrib);
		return val;
	}

	/**
	 * Only a stored value of exactly 1 counts as true; 0, 2 or a missing column all give false.
	 */
	public static boolean getBool(Cursor cursor, String attrib)
	{
		int columnIndex = cursor.getColumnIndex(attrib);
		boolean val = false;
		if (columnIndex >= 0)
			val = (cursor.getInt(columnIndex) == 1);
		else
			Log.w("Utils:getBool", "Could not get column index of " + attrib);
		return val;
	}

	/**
	 * Plain String.compareTo ordering by UTF-16 code units, so uppercase sorts before lowercase
	 * and "10" before "9"; a null first argument throws.
	 */
	public static Comparator<String> ascAlpanumericComparator = new Comparator<String>()
	{
		@Override
		public int compare(String object1, String object2)
		{
			return object1.compareTo(object2);
		}
	};

	/**
	 * Opens an editor prefilled through extras instead of writing the event; returns false if
	 * anything throws, for example when no activity handles the type or location is null.
	 */
	public static boolean showCalendarForEvent(Activity act, String title, boolean allDay, long startTime, long endTime, String description, String location)
	{
		boolean success = true;
		try
		{
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("title", title);
			intent.putExtra("allDay", allDay ? 1 : 0);
			intent.putExtra("description", description);
			intent.putExtra("beginTime", startTime);
			intent.putExtra("endTime", endTime);
			if (location.length() > 0)
				intent.putExtra("eventLocation", location);
			act.startActivity(intent);
		}
		catch (Exception e)
		{
			success = false;
			Log.w("addToCalendar", e.toString());
		}
		return success;
	}

	/**
	 * Writes the event straight into the calendar provider, plus a reminder row when addReminder
	 * is set; any exception gives false, even one from the reminder step after the event row was
	 * already inserted.
	 */
	public static boolean addToCalendar(Activity act, String title, boolean allDay, long startTime, long endTime, String description, String location, boolean addReminder)
	{
		boolean success = true;
		try
		{
			ContentValues values = new ContentValues();
			values.put("calendar_id", 1);
			values.put("title", title);
			values.put("allDay", allDay ? 1 : 0);
			values.put("dtstart", startTime);
			values.put("dtend", endTime);
			values.put("description", description);
			if (location.length() > 0)
				values.put("eventLocation", location);
			values.put("transparency", 0);
			values.put("visibility", 0);
			values.put("hasAlarm", addReminder ? 1 : 0);

			ContentResolver cr = act.getContentResolver();
			Uri eventLink = Uri.parse("content://calendar/events");
			Uri uri = cr.insert(eventLink, values);

			// The new event's _id is read back through the Uri that insert returned, so the
			// reminder's event_id points at that row; getLong yields -1 if the column is missing.
			if (addReminder)
			{
				// Now we need to insert the reminder as well
				Cursor cur = act.managedQuery(uri, new String[] { "_id" }, null, null, null);
				cur.moveToFirst();

				long id = Utils.getLong(cur, "_id");

				ContentValues remval = new ContentValues();
				Uri remLink = Uri.parse("content://calendar/reminders");
				remval.put("event_id", id);
				remval.put("minutes", 10); // 10 Minutes before event
				remval.put("method", 0); // default reminder method
				cr.insert(remLink, remval);
			}
		}
		catch (Exception e)
		{
			success = false;
			Log.w("addToCalendar", e.toString());
		}
		return success;
	}

	/**
	 * Neither this nor sendEmail catches exceptions, so if no app matches the intent,
	 * startActivity throws to the caller.
	 */
	public static void callSendSMS(Activity activity, String text)
	{
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", text);
		sendIntent.setType("vnd.android-dir/mms-sms");
		activity.startActivity(sendIntent);
	}

	public static void sendEmail(Activity activity, String[] receipients, String subject, String content)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receipients);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
		activity.startActivity(emailIntent);
	}

	/**
	 * Takes the first Google account name and returns the text before its first '@', or the whole
	 * name if it has none; returns null when there is no such account.
	 */
	public static String getUsername(Context ctx)
	{
		Account[] accounts = AccountManager.get(ctx).getAccountsByType("com.google");
		List<String> possibleEmails = new LinkedList<String>();

		for (Account account : accounts)
		{
			possibleEmails.add(account.name);
		}

		String email = null;
		if (!possibleEmails.isEmpty() && possibleEmails.get(0) != null)
		{
			String[] parts = possibleEmails.get(0).split("@");

			if (parts.length > 0 && parts[0] != null) email = parts[0];
		}
		return email;
	}
}
