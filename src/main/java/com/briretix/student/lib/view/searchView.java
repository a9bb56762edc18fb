/*
 * A styled single-line EditText used as a search field. Every constructor runs init, which sets
 * the grey pill background, the search icon and the search keyboard action. init also installs a
 * watcher that passes the full text to the listener after each edit. While a click listener is set
 * the field cannot take focus, so a tap reaches that listener; showSearchEditText turns focus back
 * on and opens the keyboard.
 */
package com.briretix.student.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * A search box. It reports each change of its text to its {@link Listener}.
 * Given a click listener it acts as a button (e.g. to open the search page) until
 * {@link #showSearchEditText()} makes it editable.
 */
public class searchView extends EditText {

    public interface Listener {
        void onTextChanged(String result);
    }

    /**
     * May be null, in which case text changes are ignored; it is read on every change.
     */
    private Listener mListener;

    public searchView(Context context) {
        super(context);
        // Each constructor ends in init, so instances from XML and from code look and behave
        // alike.
        init();
    }

    public searchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public searchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(242, 242, 242));
        background.setCornerRadius(16 * density);
        ViewCompat.setBackground(this, background);
        // Replaces the theme's padding: at density 2 this gives 24 px at the sides and 12 px at
        // top and bottom.
        setPadding((int) (12 * density), (int) (6 * density), (int) (12 * density), (int) (6 * density));
        // Uses the platform search icon on the left at its intrinsic size.
        setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        setSingleLine(true);
        // Turns the keyboard's enter key into a search key.
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every change, including the one clearText makes, so the listener
                // then receives an empty string. The text is passed untrimmed.
                if (mListener != null) {
                    mListener.onTextChanged(s.toString());
                }
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Even a null listener turns focus off; only showSearchEditText turns it back on.
        super.setOnClickListener(l);
        // a tap must reach the listener instead of only taking the focus
        setFocusable(false);
    }

    /**
     * Makes the box editable, focuses it and brings up the keyboard.
     */
    public void showSearchEditText() {
        // setFocusable(false) also cleared touch-mode focusability, so both flags are restored
        // before requestFocus, which does nothing on a view that cannot take focus.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // Posting defers the keyboard request to a later message-loop pass, after the focus change
        // has been handled.
        post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchView.this, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Relies on the window token, so it has an effect only while the view is attached; flag 0
        // means no hide options.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public String getSearchKey() {
        // Trims surrounding whitespace, so a field holding only spaces gives an empty key.
        return getText().toString().trim();
    }

    public void clearText() {
        setText("");
    }
}
