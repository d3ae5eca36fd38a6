/*
 * Image view that toggles its selected state on each click and reports changes to an optional
 * listener. A click calls setSelected, which reports with click false, and onClick then reports
 * again with click true, so a listener gets two callbacks per click. Calling setSelected from code
 * gives only the click-false callback.
 */
package com.prisario.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class SelectBox extends AppCompatImageView implements View.OnClickListener {
    private OnSelectChangedListener selectChangedListener;

    public SelectBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public OnSelectChangedListener getOnSelectChangedListener() {
        return selectChangedListener;
    }

    @Override
    public void onClick(View v) {
        // This first triggers the click-false callback inside setSelected.
        setSelected(!isSelected());
        if (selectChangedListener != null) {
            selectChangedListener.onSelectChanged(this, true, isSelected());
        }
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.selectChangedListener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selectChangedListener != null) {
            // Fires even when the state did not change.
            selectChangedListener.onSelectChanged(this, false, isSelected());
        }
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(SelectBox box, boolean click, boolean select);
    }
}
