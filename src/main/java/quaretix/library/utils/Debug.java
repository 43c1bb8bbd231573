/*
 * Shows the given text as a short or long Android toast, with "Debug: " in front of the message.
 */
package quaretix.library.utils;

import android.content.Context;
import android.widget.Toast;

public class Debug
{
	public static void show(Context context, String text)
	{
		Toast t = Toast.makeText(context, "Debug: " + text, Toast.LENGTH_SHORT);
		t.show();
	}

	public static void showLong(Context context, String text)
	{
		Toast t = Toast.makeText(context, "Debug: " + text, Toast.LENGTH_LONG);
		t.show();
	}
}
