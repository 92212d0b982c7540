package com.obsatec.android;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Throws NumberFormatException if either string is not an integer.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Input starting with a minus sign is always accepted
        if (source.length() != 0 && source.charAt(0) == '-') {
            return null;
        }

        try {
            // The insertion replaces dest between dstart and dend: with min 1 and max 100, dest "5" plus
            // source "0" gives 50, which is accepted.
            String newVal = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            int input = Integer.parseInt(newVal);

            if (inRange(min, max, input)) {
                return null;
            }
        } catch (NumberFormatException ignored) { }
        // An empty result discards the inserted text; non-numbers and int overflow also end here.
        return "";
    }

    private boolean inRange(int a, int b, int c) {
        // Bounds work in either order, so (100, 1) accepts the same values as (1, 100).
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
