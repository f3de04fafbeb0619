/*
 * Unlike the library's WheelView, which extends View and draws its own wheel, this one extends
 * NumberPicker, so it inherits NumberPicker's look, scrolling and public methods in place of the
 * library's rendering.
 */
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

/**
 * Stand-in for Android-PickerView's WheelView (com.contrarywind, not served by any registry):
 * a NumberPicker showing the adapter's items. onItemSelected fires when the user turns it;
 * setCurrentItem does not fire it. Styling setters do nothing.
 */
public class WheelView extends NumberPicker {

    public enum DividerType { FILL, WRAP }

    private ArrayWheelAdapter adapter;
    private OnItemSelectedListener listener;
    private int current;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                current = newVal;
                if (listener != null) listener.onItemSelected(newVal);
            }
        });
    }

    public void setAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        int n = adapter.getItemsCount();
        String[] values = new String[Math.max(n, 1)];
        for (int i = 0; i < values.length; i++) values[i] = String.valueOf(adapter.getItem(i));
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setCurrentItem(current);
    }

    public ArrayWheelAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int index) {
        current = Math.max(0, adapter == null ? index : Math.min(index, getMaxValue()));
        setValue(current);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTextSize(float size) {
    }

    public void setLineSpacingMultiplier(float multiplier) {
    }

    public void setDividerWidth(int width) {
    }

    public void setDividerColor(int color) {
    }

    public void setDividerType(DividerType type) {
    }

    public void setItemsVisibleCount(int count) {
    }
}
