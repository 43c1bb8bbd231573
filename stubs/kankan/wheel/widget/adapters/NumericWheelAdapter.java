// Stand-in for the wheel widget's NumericWheelAdapter (kankan.wheel.widget.adapters): the numbers min..max,
// item i shown as min + i, formatted with the given format (plain number by default).
package kankan.wheel.widget.adapters;

import android.content.Context;

public class NumericWheelAdapter implements WheelViewAdapter {

	private final int mMin;
	private final int mMax;
	private final String mFormat;

	public NumericWheelAdapter(Context context, int min, int max) {
		this(context, min, max, null);
	}

	public NumericWheelAdapter(Context context, int min, int max, String format) {
		mMin = min;
		mMax = max;
		mFormat = format;
	}

	@Override
	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	@Override
	public String getItemText(int index) {
		int value = mMin + index;
		return mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
	}
}
