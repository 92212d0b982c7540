/*
 * Empty beforeTextChanged and onTextChanged, so a subclass writes only afterTextChanged, which is
 * still abstract here.
 */
package com.obsatec.android.utils;

import android.text.TextWatcher;

/**
 * A TextWatcher for those that only need afterTextChanged.
 */
public abstract class SimpleTextWatcher implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
