/*
 * Static UI helpers: a current-time stamp, dip-to-pixel conversion, a popup with two wheel
 * pickers, and number formatting. formatDouble rounds to a fixed number of decimal places.
 * getDoubleDecimal counts the digits after the point in a value's shortest plain form, and
 * getNumberUnit turns that count into the value's smallest step.
 */
package com.xs.zybce.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.xs.zybce.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class Utils {
	/**
	 * Formats the current time in the default time zone with 24-hour hours.
	 */
	public static String getOrderTime() {
	    
	    SimpleDateFormat formatter      = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    Date            curDate         = new Date(System.currentTimeMillis());//获取当前时间
	    String          str             = formatter.format(curDate);

	    return str;
	}
	public static int dipToPixel(Context context, int dip) {
    	Resources r     = context.getResources();
    	// The cast truncates, so 1.5 dip at density 1.5 gives 2.25 px and returns 2.
    	float     px    = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
    	return (int) px;
    }

	/**
	 * Builds a focusable, full-width popup from wheel_layout holding two wheels, fills them from
	 * array1 and array2, and selects the given indexes; the caller must show the returned window.
	 */
	public static PopupWindow makePopupWindow(Context cx,
			int current1Index, String[] array1,
			int current2Index, String[] array2,
			OnWheelChangedListener num1ChangeListener,
			OnWheelChangedListener num2ChangeListener) {
		
		View contentView;		
		final PopupWindow window;		
		contentView = LayoutInflater.from(cx).inflate(R.layout.wheel_layout, null);
		window = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
    			LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        window.setTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setAnimationStyle(R.style.PopupAnimation);
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // After dismissing, the outside touch is consumed so it goes no further into the
                // window.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                	window.dismiss();
                    return true;
                }
                return false;
            }
        });
        
        WheelView quantity1 = (WheelView) contentView.findViewById(R.id.quantity1);
        ArrayWheelAdapter<String> quantity1Adapter =
                new ArrayWheelAdapter<String>(cx, array1);
        quantity1.setViewAdapter(quantity1Adapter);
        
        WheelView quantity2 = (WheelView) contentView.findViewById(R.id.quantity2);
        ArrayWheelAdapter<String> quantity2Adapter =
                new ArrayWheelAdapter<String>(cx, array2);
        quantity2.setViewAdapter(quantity2Adapter);
        
        // The selection is set before the listeners are added, so these initial positions do not
        // reach num1ChangeListener or num2ChangeListener.
        quantity1.setCurrentItem(current1Index);
        quantity2.setCurrentItem(current2Index);
        
        quantity1.addChangingListener(num1ChangeListener);
        quantity2.addChangingListener(num2ChangeListener);
        
        // One shared listener scrolls whichever wheel was tapped to the tapped item, with
        // animation.
        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        };
        quantity1.addClickingListener(click);
        quantity2.addClickingListener(click);
        
        return window;
	}
	
	public static String formatDouble(double d) {
		return formatDouble(d, 2);
	}
	/**
	 * With bit 2 the pattern is "0.00", so 3.14159 gives "3.14" and 0.5 gives "0.50"; with bit 0
	 * or less the pattern "#" rounds half-even to a whole number, so 2.5 gives "2".
	 */
	public static String formatDouble(double d, int bit) {
		String format = "#";
		if (bit > 0) {
			StringBuffer formatBuffer = new StringBuffer();
			formatBuffer.append("0.");
			for (int i=0; i<bit; i++) {
				formatBuffer.append("0");
			}
			format = formatBuffer.toString();
		}
		DecimalFormat formater = new DecimalFormat(format);
		return formater.format(d);
	}
	/**
	 * stripTrailingZeros and toPlainString make 1.50 count as 1 place, 1e-5 as 5 ("0.00001"), and
	 * 100.0 as 0 ("100"), with no exponent text to parse.
	 */
	public static int getDoubleDecimal(double d) {
		return getDoubleDecimal(BigDecimal.valueOf(d).stripTrailingZeros().toPlainString());
	}
	/**
	 * Counts the characters after the first '.', so "12.345" gives 3 and a string with no point
	 * gives 0.
	 */
	public static int getDoubleDecimal(String d) {
		int integerPlaces = d.indexOf('.');
		if (integerPlaces == -1) {
			return 0;
		}
		return d.length() - integerPlaces - 1;
    }
	
	/**
	 * A value with 3 decimals gives 0.1 cubed, about 0.001, which is the smallest step at that
	 * precision; whole numbers give 1. The result comes from a double power, so it is not exact.
	 */
	public static double getNumberUnit(double value) {
		double unit = Math.pow(0.1, getDoubleDecimal(value));
		return unit;
	}
}
