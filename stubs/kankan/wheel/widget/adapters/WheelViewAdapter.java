// Stand-in for the wheel widget's adapter type (kankan.wheel.widget.adapters): the items a WheelView shows.
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {

	int getItemsCount();

	String getItemText(int index);
}
