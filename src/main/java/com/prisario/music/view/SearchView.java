/*
 * Builds a themed search bar from an inflated layout, keeping references to its text field and
 * close button. Every text edit is passed to OnQueryTextListener.onQueryTextChange and shows the
 * close button only while text is present. The keyboard's search or done action passes the current
 * text to onQueryTextSubmit. Tapping the close button clears the field, which goes back through
 * the text watcher as an empty query. Without a listener set, change and submit events are
 * dropped, and the theme is read once, in the constructor.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import audio.player.music.equalizer.musicplayer.R;

import util.ColorUtil;
import utils.EditTextTint;
import util.ViewUtil;

import theme.Theme;
import theme.ThemeManager;

public class SearchView extends LinearLayout implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

    private EditText editText;
    private ImageView closeButton;
    private OnQueryTextListener queryListener;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this layout, so the Material IDs below must exist in that layout file.
        LayoutInflater.from(context).inflate(R.layout.layout_search_view_detail, this, true);
        closeButton = (ImageView) findViewById(com.google.android.material.R.id.search_close_btn);
        editText = (EditText) findViewById(com.google.android.material.R.id.search_src_text);
        // Caps typed input at 120 characters.
        EditTextTint.setMaxLength(editText, 120);
        closeButton.setOnClickListener(this);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        // Colours come from the theme current at construction time only.
        applyTheme(ThemeManager.getInstance().getCurrentTheme());
    }

    private void submitQuery() {
        if (queryListener != null) {
            // The listener's boolean result is ignored.
            queryListener.onQueryTextSubmit(editText.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    private void applyTheme(Theme theme) {
        editText.setTextColor(theme.getTextColor());
        // Hint uses the text colour at half alpha.
        editText.setHintTextColor(ColorUtils.setAlphaComponent(theme.getTextColor(), 0x80));
        editText.setHighlightColor(ColorUtils.setAlphaComponent(theme.getThemeColor(), 0x4d));
        // Image themes drop the plate background; other themes tint it with the semi-transparent
        // text colour.
        if (theme.isImageTheme()) {
            findViewById(com.google.android.material.R.id.search_plate).setBackground(null);
        } else {
            ViewUtil.setBackgroundColor(findViewById(com.google.android.material.R.id.search_plate),
                    ColorUtils.setAlphaComponent(theme.getTextColor(), 0x80));
        }
        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(theme.getTextColor()));
        // Transparent background that shows the theme's ripple colour when pressed.
        ViewUtil.setBackground(closeButton, ColorUtil.createSelector(Color.TRANSPARENT, theme.getRippleColor()));
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            // Clearing fires onTextChanged, which reports an empty query and hides this button.
            editText.setText("");
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
            submitQuery();
        }
        // Always returns false, leaving the action unconsumed so the editor's default handling
        // still runs.
        return false;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Guards against a null sequence so the length check below is safe.
        if (s == null) {
            s = "";
        }
        if (queryListener != null) {
            queryListener.onQueryTextChange(s.toString());
        }
        // INVISIBLE keeps the button's space, so the layout does not shift as text appears.
        closeButton.setVisibility(s.length() > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setOnQueryTextListener(OnQueryTextListener queryListener) {
        this.queryListener = queryListener;
    }

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String s);

        boolean onQueryTextChange(String s);
    }
}
