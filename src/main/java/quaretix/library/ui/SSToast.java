/*
 * Shows a toast whose view is inflated from a custom layout, with the message placed in that
 * layout's text view. The context must be an Activity, since it is cast to one to get the inflater
 * and to look up the layout root.
 */
package quaretix.library.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import quaretix.library.R;

public class SSToast extends Toast {

	public SSToast(Context context) {
		super(context);
	}
	
	public static void showToast(Context context, String message) {
		// Uses the short toast duration.
		showToast(context, message, Toast.LENGTH_SHORT);
	}
	
	public static void showToast(Context context, String message, int duration) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) ((Activity) context).findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);
		
		SSToast toast = new SSToast(context);
		toast.setView(layout);
		toast.setDuration(duration);
		toast.show();
	}
	
	public static void showToast(Context context, String message, int duration, int gravity, int xOffset, int yOffset) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) ((Activity) context).findViewById(R.id.toast_layout_root));
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(message);
		
		SSToast toast = new SSToast(context);
		toast.setView(layout);
		toast.setDuration(duration);
		// The gravity and the x/y offsets set the toast's screen position; the other overloads
		// leave the default placement.
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}
	
}
