// Stand-in for the wheel widget's OnWheelChangedListener (kankan.wheel.widget): told when the current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
