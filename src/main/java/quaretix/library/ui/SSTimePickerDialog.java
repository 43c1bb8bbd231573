package quaretix.library.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import quaretix.library.R;

/**
 * Dialog with an hour wheel (0–23) and a minute wheel (0–59).
 */
public class SSTimePickerDialog extends SSDialog {
	
	private WheelView mHoursView;
	private WheelView mMinsView;
	private OnSetTimeListener mOnSetTimeListener;

	/**
	 * Constructor
	 * @param context
	 * @param title
	 * @param time the initial time as "hours:minutes"
	 */
	public SSTimePickerDialog(Context context, String title, String time) {
		// Expects "hours:minutes". For example, "7:05" gives 7 and 5.
		this(context,title, Integer.parseInt(time.split(":")[0]), Integer.parseInt(time.split(":")[1]));
	}
	
	/**
	 * Constructor
	 * @param context
	 * @param title
	 * @param hours the initial hours, or -1 for the current hour
	 * @param minutes the initial minutes, or -1 for the current minute
	 */
	public SSTimePickerDialog(Context context, String title, int hours, int minutes) {
		super(context);
		setTitleImage(R.drawable.ic_dialog_time);
		setTitle(title);
		
		// The context must be an Activity because of this cast.
		final LinearLayout content = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.time_picker, null);
		setBody(content);
		
		// Set up the hours and minutes wheels
        mHoursView = (WheelView) content.findViewById(R.id.hour);
        // The range starts at 0, so the wheel index equals the hour and getCurrentItem returns it
        // directly.
        mHoursView.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 23));
        // -1 means the current hour of day, on the 24-hour clock.
        if (hours == -1){
        	Calendar now = Calendar.getInstance();
        	mHoursView.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
        } else mHoursView.setCurrentItem(hours);
        
        mMinsView = (WheelView) content.findViewById(R.id.mins);
        // "%02d" shows 5 as "05". Only minutes wrap from 59 to 00; the hour wheel is not cyclic.
        mMinsView.setViewAdapter(new NumericWheelAdapter(getContext(), 0, 59, "%02d"));
        mMinsView.setCyclic(true);
        if (minutes == -1){
        	Calendar now = Calendar.getInstance();
        	mMinsView.setCurrentItem(now.get(Calendar.MINUTE));
        } else mMinsView.setCurrentItem(minutes);

		addChangingListener(mMinsView, "min");
		addChangingListener(mHoursView, "hour");

		// create a OnWheelClickedListener
		OnWheelClickedListener click = new OnWheelClickedListener() {
		    public void onItemClicked(WheelView wheel, int itemIndex) {
		        // Tapping an item animates the wheel to it.
		        wheel.setCurrentItem(itemIndex, true);
		    }
		};
		mHoursView.addClickingListener(click);
		mMinsView.addClickingListener(click);        
		
		// Add "Set" Button
		Button btSet = addButton("Set");
		// Reports the selection only if a listener is set, then always dismisses.
		btSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSetTimeListener != null) {
					mOnSetTimeListener.onSetTime(mHoursView.getCurrentItem(), mMinsView.getCurrentItem());
				}
				dismiss();
			}
		});

		// Add "Cancel" Button
		Button btCancel = addButton("Cancel");
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel, not dismiss, so an OnCancelListener fires and the set listener is
				// never called.
				cancel();
			}
		});
	}
  
	/**
	 * Adds a changing listener to the wheel; the listener currently does nothing
	 * @param wheel the wheel
	 * @param label the wheel label
	 */
	private void addChangingListener(final WheelView wheel, final String label) {
	    wheel.addChangingListener(new OnWheelChangedListener() {
	        public void onChanged(WheelView wheel, int oldValue, int newValue) {
	        }
	    });
	}
	
	/**
	 * Return the hours set by the user
	 * @return
	 */
	public int getHours(){
		// Reads the wheel directly, so it returns the shown value even before Set is pressed.
		return mHoursView.getCurrentItem();
	}
	
	/**
	 * Return the minutes set by the user
	 * @return
	 */
	public int getMinutes(){
		return mMinsView.getCurrentItem();
	}
	
	/**
	 *  Sets a listener that will be called when the user sets the time.
	 * @param onSetTimeListener
	 */
	public void setOnSetTimeListener(OnSetTimeListener onSetTimeListener){    	
    	mOnSetTimeListener = onSetTimeListener;
    }
    
    /**
     *  An abstract class callback to be invoked when the user sets the time.
     */
    public abstract class OnSetTimeListener{
	    /**
	     * The callback during set time. 
		 * @param hour
		 * @param minutes
	     */
	    public abstract void onSetTime(int hour, int minutes);
    }
}
