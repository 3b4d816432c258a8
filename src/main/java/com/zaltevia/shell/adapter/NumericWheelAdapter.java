/*
 * Maps a wheel index to an integer by its offset from min. For min 1 and max 12 there are 12
 * items, index 0 is 1, and indexOf(12) is 11.
 */
package com.zaltevia.shell.adapter;

/**
 * Wheel items: the integers from min to max (inclusive)
 */
public class NumericWheelAdapter implements WheelAdapter<Integer> {

    private final int min;
    private final int max;

    public NumericWheelAdapter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getItemsCount() {
        return max - min + 1;
    }

    @Override
    public Integer getItem(int index) {
        return min + index;
    }

    @Override
    public int indexOf(Integer o) {
        return o - min;
    }
}
