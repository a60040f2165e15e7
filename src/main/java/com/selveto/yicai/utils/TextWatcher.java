/*
 * Implements all three android.text.TextWatcher callbacks as empty methods, so a subclass
 * overrides only the ones it needs.
 */
package com.selveto.yicai.utils;

import android.text.Editable;

/**
 * 输入监听适配器,按需重写
 */
public abstract class TextWatcher implements android.text.TextWatcher {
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
