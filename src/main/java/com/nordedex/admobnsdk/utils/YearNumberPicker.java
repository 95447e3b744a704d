package com.nordedex.admobnsdk.utils;

import android.content.Context;
import android.widget.NumberPicker;

/**
 * A NumberPicker for the age dialog, set up through its Builder (range, start value, colours,
 * text size, formatter).
 */
public class YearNumberPicker extends NumberPicker {

    public YearNumberPicker(Context context) {
        super(context);
    }

    /**
     * Unset fields stay 0, so without a range the picker runs from 0 to 0. A null formatter shows
     * plain numbers.
     */
    public static class Builder {
        private final Context context;
        private int minValue;
        private int maxValue;
        private int defaultValue;
        private int backgroundColor;
        private int textColor;
        private int textSize;
        private NumberPicker.Formatter formatter;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder minValue(int value) {
            minValue = value;
            return this;
        }

        public Builder maxValue(int value) {
            maxValue = value;
            return this;
        }

        public Builder defaultValue(int value) {
            defaultValue = value;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        /** Text size in sp. */
        public Builder textSize(int size) {
            textSize = size;
            return this;
        }

        public Builder formatter(NumberPicker.Formatter f) {
            formatter = f;
            return this;
        }

        public YearNumberPicker build() {
            YearNumberPicker picker = new YearNumberPicker(context);
            // setValue keeps the value within the range set just before it, so min and max must be
            // set first.
            picker.setMinValue(minValue);
            picker.setMaxValue(maxValue);
            picker.setValue(defaultValue);
            picker.setBackgroundColor(backgroundColor);
            // NumberPicker has these setters from API 29. setTextSize takes pixels, so sp is
            // scaled: 18 sp at a scaledDensity of 3.0 gives 54 px.
            picker.setTextColor(textColor);
            picker.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
            picker.setFormatter(formatter);
            // Without wrapping, scrolling stops at the range ends instead of cycling.
            picker.setWrapSelectorWheel(false);
            // Keeps the inner text field from taking focus, so values cannot be typed and change
            // only by scrolling.
            picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            return picker;
        }
    }
}
