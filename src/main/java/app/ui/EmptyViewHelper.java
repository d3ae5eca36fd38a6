/*
 * Exposes the base empty state's message, show and hide under short names. show() always shows,
 * with no flag to gate it.
 */
package app.ui;

import android.view.ViewStub;

import androidx.recyclerview.widget.RecyclerView;

import ui.EmptyStateView;

/**
 * A plain empty state: a message shown with show() and hidden with hide().
 */
public class EmptyViewHelper extends EmptyStateView {

    public EmptyViewHelper(RecyclerView recyclerView, ViewStub stub) {
        super(recyclerView, stub);
    }

    public void setEmptyText(String text) {
        setMessage(text);
    }

    public void show() {
        showEmpty();
    }

    public void hide() {
        hideEmpty();
    }
}
