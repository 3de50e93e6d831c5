// Small stand-in for the android-wheel library, written from this app's calls only.
package kankan.wheel.widget;

/** Told when the current item of a WheelView changes. */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
