// Small stand-in for the android-wheel library, written from this app's calls only.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Items of a WheelView taken from an array; each item is shown as its toString(). */
public class ArrayWheelAdapter<T> {

	private final Context mContext;
	private final T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	/** A new row view for the item at index. */
	public View getItem(int index, ViewGroup parent) {
		TextView text = new TextView(mContext);
		// An index outside the array throws here, while the library's adapter returns null for it.
		text.setText(mItems[index].toString());
		text.setGravity(Gravity.CENTER);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				mContext.getResources().getDisplayMetrics());
		text.setPadding(pad, pad, pad, pad);
		return text;
	}
}
