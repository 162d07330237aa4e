/*
 * Builds its two children in code: an EditText that takes the remaining width, and a padded close
 * icon. Text changes and keyboard submits go to the listener, together with a flag that hasQuery
 * computes. show() and hide() switch visibility, focus and the soft keyboard, and then tell the
 * listener. The listener can be set or replaced at any time, and every call checks it for null.
 */
package com.beldetec.helper;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetec.R;

/**
 * Search bar: a text field and a close icon. It starts hidden; the button given to
 * setOpenMenuButton shows it, and the close icon clears the text and hides it again.
 * <p>
 * The listener's boolean is true when the text holds a query (anything besides blanks) and false
 * when it is blank, so the screen can filter on true and show its full list on false.
 */
public class MySearchView extends LinearLayout {

    private EditText editText;
    private SearchViewListener searchViewListener;

    public interface SearchViewListener {
        void onShow();

        void onHide();

        /**
         * Called on every change of the text.
         */
        void onTextFound(CharSequence text, boolean isNullQuery);

        /**
         * Called on the keyboard's search or enter key. Returning false lets the search view
         * close the keyboard.
         */
        boolean onTextSubmit(String query, boolean isNullQuery);
    }

    public MySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);

        editText = new EditText(context);
        editText.setSingleLine(true);
        // A single line together with IME_ACTION_SEARCH makes the keyboard offer a search key,
        // which onEditorAction handles.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        ImageView closeImage = new ImageView(context);
        closeImage.setImageResource(R.mipmap.cross);
        // 12 dp of padding on each side enlarges the icon's touch area, to 24 px per side at
        // density 2.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        closeImage.setPadding(padding, padding, padding, padding);
        addView(closeImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes made while no listener is set are not reported later.
                if (searchViewListener != null)
                    searchViewListener.onTextFound(s, hasQuery(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Some keyboards send the enter key as a KeyEvent, not as the search action. Only
                // the key-down is taken, so one press submits once, not twice.
                boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN;
                // Other editor actions return false, which leaves them to their default handling.
                if (actionId != EditorInfo.IME_ACTION_SEARCH && !enterKey)
                    return false;
                String query = editText.getText().toString();
                // With no listener the keyboard always closes; with one, it stays open only when
                // onTextSubmit returns true. The raw text is passed on, blanks included.
                if (searchViewListener == null || !searchViewListener.onTextSubmit(query, hasQuery(query)))
                    hideKeyboard();
                // Returning true marks the action as handled, so the key gets no default handling
                // as well.
                return true;
            }
        });

        // Hidden from the start, so the bar takes no space until show() is called.
        setVisibility(GONE);
    }

    public void setPlaceholderText(String text) {
        editText.setHint(text);
    }

    public void setSearchviewListener(SearchViewListener listener) {
        searchViewListener = listener;
    }

    /**
     * The button's click now opens this search bar, replacing any click listener it had.
     */
    public void setOpenMenuButton(RelativeLayout button) {
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
    }

    private void show() {
        setVisibility(VISIBLE);
        // Focus comes first, because showSoftInput acts on the view that holds focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        if (searchViewListener != null)
            searchViewListener.onShow();
    }

    /**
     * Clearing the text reports the blank text through onTextFound before onHide is called.
     */
    private void hide() {
        // Clearing the text first means the next show() starts with an empty field.
        editText.setText("");
        hideKeyboard();
        setVisibility(GONE);
        if (searchViewListener != null)
            searchViewListener.onHide();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the keyboard closes whichever view in that window
        // holds focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private static boolean hasQuery(CharSequence text) {
        // trim() removes leading and trailing blanks, so "  " gives false and " a " gives true.
        return text.toString().trim().length() > 0;
    }
}
