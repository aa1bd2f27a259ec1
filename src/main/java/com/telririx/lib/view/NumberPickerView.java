/*
 * Wraps NumberPicker so that an array of names sets its range, and adapts the change listener so
 * it receives this subclass.
 */
package com.telririx.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * A scrolling picker over a list of names: the chosen value is the index of the name shown.
 */
public class NumberPickerView extends NumberPicker {

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the given names, from index 0 to length - 1.
     */
    public void updateDisplayedValues(String[] values) {
        // The old names are dropped first, because the range and the names must match at each step.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty array makes the maximum -1, which NumberPicker rejects with
        // IllegalArgumentException.
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Passes this view rather than the framework's picker argument, so listeners get
                // the subclass without a cast.
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
