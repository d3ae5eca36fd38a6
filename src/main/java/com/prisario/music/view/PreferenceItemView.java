/*
 * Builds a settings row from a layout and XML attributes, and keeps its on/off state in the view's
 * selected state. Every later state change goes through the overridden setSelected. Taps reach it
 * through onClick, and the screen reaches it through setCheckedSilently or setDefaultValue.
 * setSelected writes keyed rows to MusicPreferences and tells the listener unless the silent flag
 * is up. The constructor sets the first state through the superclass, so building a row never
 * writes or reports anything.
 */
package com.prisario.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.player.music.equalizer.musicplayer.R;

import app.music.helper.MusicPreferences;

/**
 * A settings row: a title with an optional summary, an optional value tip at the end and, for
 * switch rows, a switch. The switch state is the view's selected state. A row with a prefKey
 * (set in XML) keeps that state as a boolean in MusicPreferences: it starts from the stored value,
 * or prefDefaultValue when nothing is stored, and stores every change.
 * <p>
 * A tap on a switch row flips it, unless the screen sets its own click listener and decides.
 */
public class PreferenceItemView extends LinearLayout implements View.OnClickListener {
    private final TextView titleView;
    private final TextView summaryView;
    private final TextView tipsView;
    private final View switchView;
    private final String key;
    /**
     * At most one listener; a later call to setOnPreferenceChangedListener replaces it, and null
     * stops the reports.
     */
    private OnPreferenceChangedListener listener;
    /** True while the state is being set without telling the listener. */
    private boolean silent;

    public PreferenceItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With attachToRoot true, the inflated title, summary, tips and switch views become
        // children of this LinearLayout, so the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.views_preference_item, this, true);
        titleView = findViewById(R.id.views_pref_title);
        summaryView = findViewById(R.id.views_pref_summary);
        tipsView = findViewById(R.id.views_pref_tips);
        switchView = findViewById(R.id.views_pref_switch);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PreferenceItemView);
        titleView.setText(a.getString(R.styleable.PreferenceItemView_prefTitle));
        setSummary(a.getString(R.styleable.PreferenceItemView_prefSummary));
        setTips(a.getString(R.styleable.PreferenceItemView_prefTips));
        key = a.getString(R.styleable.PreferenceItemView_prefKey);
        boolean defaultValue = a.getBoolean(R.styleable.PreferenceItemView_prefDefaultValue, false);
        // A row with a prefKey is always checkable, even when the layout never sets prefCheckable.
        boolean checkable = a.getBoolean(R.styleable.PreferenceItemView_prefCheckable, false) || key != null;
        a.recycle();

        if (checkable) {
            switchView.setVisibility(VISIBLE);
            // Registers the row as its own click handler, so a plain tap ends in onClick and flips
            // the state.
            super.setOnClickListener(this);
        }
        // Shown as stored; nothing is written back here.
        boolean checked = key != null && !isInEditMode()
                ? MusicPreferences.getInstance().getBoolean(key, defaultValue) : defaultValue;
        // Calling the superclass skips the override. The override would see a change from the
        // unselected start, write the value straight back and try to report it.
        super.setSelected(checked);
    }

    @Override
    public void onClick(View v) {
        // Goes through the override, so a tap both stores the new state and reports it.
        setSelected(!isSelected());
    }

    /**
     * Stores and reports the new state when it differs from the current one.
     */
    @Override
    public void setSelected(boolean selected) {
        // Must be worked out before the superclass call, because that call changes what isSelected
        // returns.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        // Setting the same state again writes nothing and tells no one.
        if (!changed) {
            return;
        }
        if (key != null) {
            MusicPreferences.getInstance().putBoolean(key, selected);
        }
        // A silent or unlistened change is still stored by the lines above.
        if (!silent && listener != null) {
            listener.onPreferenceChanged(this, selected);
        }
    }

    /**
     * Sets and stores the state without telling the listener.
     */
    public void setCheckedSilently(boolean checked) {
        // The flag only has to stay up during this one setSelected call, because setSelected reads
        // it on the same thread.
        silent = true;
        try {
            setSelected(checked);
        } finally {
            // The finally block lowers the flag even if the preference write throws; a flag left
            // up would hide every later change from the listener.
            silent = false;
        }
    }

    /**
     * Shows the state the screen reads from elsewhere (for rows whose truth lives outside the
     * preferences). The listener is not told.
     */
    public void setDefaultValue(boolean value) {
        // It goes through setCheckedSilently, so on a row with a key the value is also written to
        // the preferences.
        setCheckedSilently(value);
    }

    /**
     * The line under the title; empty text hides it.
     */
    public void setSummary(String summary) {
        summaryView.setText(summary);
        // TextUtils.isEmpty counts null as empty, so a row with no prefSummary in XML shows no
        // summary line.
        summaryView.setVisibility(TextUtils.isEmpty(summary) ? GONE : VISIBLE);
    }

    /**
     * The value shown at the end of the row; empty text hides it.
     */
    public void setTips(String tips) {
        tipsView.setText(tips);
        tipsView.setVisibility(TextUtils.isEmpty(tips) ? GONE : VISIBLE);
    }

    public void setTips(int resId) {
        // The string is resolved from the row's own context.
        setTips(getContext().getString(resId));
    }

    public void setOnPreferenceChangedListener(OnPreferenceChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Told when the switch state changes through a tap or setSelected.
     */
    public interface OnPreferenceChangedListener {
        void onPreferenceChanged(PreferenceItemView item, boolean isOn);
    }
}
