/*
 * Cuts an EditText's content back to a fixed length after each edit; only afterTextChanged acts,
 * and the other two callbacks are left empty. It must be added to the same EditText it was built
 * with, because it moves that view's cursor after cutting.
 */
package com.beldetec.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText to at most maxLength characters: anything typed or pasted past that length is
 * cut off.
 */
public class MyTextWatcher implements TextWatcher {

    private EditText editText;
    private int maxLength;

    public MyTextWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The delete changes the text again, which calls this once more with the text at the limit.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            s.delete(maxLength, s.length());
            // The cursor is put at the new end. For example, with maxLength 5, pasting "abcdefgh"
            // leaves "abcde" with the cursor at 5.
            editText.setSelection(maxLength);
        }
    }
}
