package com.pelvonor.chat.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher with empty defaults, so a caller overrides only the callback it needs.
 */
public class SimpleTextChangedListener implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
