// Stand-in for the wheel widget's OnWheelClickedListener (kankan.wheel.widget): told which item was tapped.
package kankan.wheel.widget;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
