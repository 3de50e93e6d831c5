// Small stand-in for the android-wheel library, written from this app's calls only.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * A scrolling vertical list of the adapter's items with the current one highlighted. A tap on
 * an item tells the clicking listeners; a change of the current item tells the changing
 * listeners. Indexes outside the items are clamped to the first or last one.
 */
public class WheelView extends ScrollView {

	/**
	 * The current item shows only as this background colour, while the library's WheelView draws a
	 * centre bar and shadows.
	 */
	private static final int HIGHLIGHT = 0x4433B5E5;

	private final LinearLayout mItems;
	private ArrayWheelAdapter<?> mAdapter;
	private int mCurrentItem;
	private final List<OnWheelChangedListener> mChangingListeners =
			new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> mClickingListeners =
			new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		addView(mItems, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		mItems.removeAllViews();
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			View item = adapter.getItem(i, mItems);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (OnWheelClickedListener l : new ArrayList<OnWheelClickedListener>(mClickingListeners)) {
						l.onItemClicked(WheelView.this, index);
					}
				}
			});
			mItems.addView(item, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		mCurrentItem = Math.max(0, Math.min(mCurrentItem, count - 1));
		updateHighlight();
		scrollToCurrent(false);
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range indexes are clamped in this stub, while the library's WheelView ignores
		// them unless the wheel is cyclic.
		index = Math.max(0, Math.min(index, count - 1));
		if (index != mCurrentItem) {
			int old = mCurrentItem;
			mCurrentItem = index;
			updateHighlight();
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
				l.onChanged(this, old, index);
			}
		}
		scrollToCurrent(animated);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	private int getItemsCount() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void updateHighlight() {
		for (int i = 0; i < mItems.getChildCount(); i++) {
			View item = mItems.getChildAt(i);
			item.setSelected(i == mCurrentItem);
			item.setBackgroundColor(i == mCurrentItem ? HIGHLIGHT : Color.TRANSPARENT);
		}
	}

	/** Centres the current item once the items are laid out. */
	private void scrollToCurrent(boolean animated) {
		View item = mItems.getChildAt(mCurrentItem);
		if (item == null || getHeight() == 0) {
			return;
		}
		int y = item.getTop() - (getHeight() - item.getHeight()) / 2;
		if (animated) {
			smoothScrollTo(0, y);
		} else {
			scrollTo(0, y);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollToCurrent(false);
		}
	}
}
