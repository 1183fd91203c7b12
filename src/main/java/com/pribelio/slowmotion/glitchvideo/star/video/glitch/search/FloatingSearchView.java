/*
 * Builds its row in code (back button, a single-line field that fills the remaining width, and a
 * clear button) and starts hidden. The expanded flag gates both visibility and search events.
 * expandSearch shows and focuses the field, collapseSearch empties and hides it, and the text
 * watcher forwards queries only while expanded. Callers add the view to a window using
 * createLayoutParams and call releaseView to detach its listeners.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.glitch.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribelio.slowmotion.glitchvideo.star.video.glitch.R;

/**
 * Search bar that floats over the music screen's toolbar in a window of its own. Collapsed it is
 * hidden; expanded it shows back, the query field and clear. Each change of the query is sent to
 * the listener as a search, so the list filters while typing.
 */
public class FloatingSearchView extends LinearLayout {
    private final EditText searchView;
    private final ImageButton clearButton;
    private MediaControlListener searchListener;
    private SearchCallback resultsListener;
    /**
     * Cleared before collapseSearch empties the field, so that emptying does not reach the
     * listener as a search.
     */
    private boolean expanded;

    private final TextWatcher queryWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button keeps its space while invisible, so the field's width does not jump
            // as text comes and goes.
            clearButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
            if (searchListener != null && expanded) {
                searchListener.onSearch(s.toString());
            }
        }
    };

    public FloatingSearchView(Context context) {
        this(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.app_accent_pink));
        ImageButton backButton = new ImageButton(context);
        backButton.setImageResource(R.drawable.back_icon);
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only reports onCancelSearch; the bar stays open until the listener
                // collapses it.
                if (searchListener != null) {
                    searchListener.onCancelSearch();
                }
            }
        });
        searchView = new EditText(context);
        searchView.setSingleLine(true);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.addTextChangedListener(queryWatcher);
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, because the query was already sent on
                // each change. Other actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        clearButton = new ImageButton(context);
        clearButton.setImageResource(R.drawable.icon_close);
        clearButton.setBackgroundColor(Color.TRANSPARENT);
        clearButton.setVisibility(INVISIBLE);
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While expanded, emptying the text first sends onSearch with an empty query
                // through the watcher, and onClearSearch follows.
                searchView.setText("");
                if (searchListener != null) {
                    searchListener.onClearSearch();
                }
            }
        });
        // 48 dp in pixels, used for both buttons; at density 2.0 this is 96 px.
        int buttonSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(backButton, new LayoutParams(buttonSize, buttonSize));
        addView(searchView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(clearButton, new LayoutParams(buttonSize, buttonSize));
        setVisibility(GONE);
    }

    /**
     * Window parameters for adding the bar over the top of the activity.
     */
    public static WindowManager.LayoutParams createLayoutParams(Context context) {
        // An application panel sits over the activity's window, and FLAG_NOT_TOUCH_MODAL lets
        // touches outside the bar reach the window behind.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        // Keeps the window from moving or resizing when the keyboard opens.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;
        return params;
    }

    public void setOnSearchListener(MediaControlListener listener) {
        searchListener = listener;
    }

    /**
     * The bar has no suggestion list of its own: the music list shows the results, so the listener
     * is only kept.
     */
    public void setSearchResultsListener(SearchCallback listener) {
        resultsListener = listener;
    }

    public void setHintText(String hint) {
        searchView.setHint(hint);
    }

    public EditText getSearchView() {
        return searchView;
    }

    public void expandSearch() {
        // Repeated calls are ignored, so searchViewOpened fires once per opening.
        if (!expanded) {
            expanded = true;
            setVisibility(VISIBLE);
            searchView.requestFocus();
            if (searchListener != null) {
                searchListener.searchViewOpened();
            }
        }
    }

    /**
     * Clears the query, hides the keyboard and the bar.
     */
    public void collapseSearch() {
        if (expanded) {
            expanded = false;
            searchView.setText("");
            hideKeyboard();
            setVisibility(GONE);
            if (searchListener != null) {
                searchListener.searchViewClosed();
            }
        }
    }

    /**
     * After this the bar no longer reports searches or editor actions. The back and clear buttons
     * keep their click handlers, but those find no listener.
     */
    public void releaseView() {
        searchView.removeTextChangedListener(queryWatcher);
        searchView.setOnEditorActionListener(null);
        searchListener = null;
        resultsListener = null;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
        // Reported even when the input manager is unavailable.
        if (searchListener != null) {
            searchListener.onHidingKeyboard();
        }
    }
}
