// Small stand-in for the android-wheel library, written from this app's calls only.
package kankan.wheel.widget;

/** Told when an item of a WheelView is tapped. */
public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
