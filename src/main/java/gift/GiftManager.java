/*
 * Gives the side menu one shared GiftDataLoader and a dialog over its entries. Listeners and the
 * badge count pass straight through to the loader. showGiftWall turns the loader's current entries
 * into a list dialog, and choosing a row opens that entry's URL with an ACTION_VIEW intent.
 */
package gift;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import giftdata.GiftDataLoader;
import util.AppDebug;

/**
 * The side menu's "gift" wall: a badge count and a list of recommended apps (see
 * GiftDataLoader).
 */
public final class GiftManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares one loader.
     */
    private static final GiftManager INSTANCE = new GiftManager();

    private final GiftDataLoader loader = new GiftDataLoader();

    private GiftManager() {
    }

    public static GiftManager getInstance() {
        return INSTANCE;
    }

    public GiftDataLoader getLoader() {
        return loader;
    }

    public void addListener(GiftDataLoader.DataListener listener) {
        loader.addListener(listener);
    }

    public void removeListener(GiftDataLoader.DataListener listener) {
        loader.removeListener(listener);
    }

    /**
     * The number of entries on the wall (the badge count).
     */
    public int getCount() {
        return loader.getCount();
    }

    /**
     * Lists the entries; choosing one opens its page. With no entries nothing is shown.
     */
    public void showGiftWall(Activity activity) {
        // getItems returns a copy, so the index the dialog hands back keeps matching this snapshot
        // even if the entries are replaced while the dialog is open.
        final List<GiftDataLoader.GiftItem> items = loader.getItems();
        if (items.isEmpty() || activity == null || activity.isFinishing()) {
            return;
        }
        CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        new AlertDialog.Builder(activity)
                .setItems(titles, (dialog, which) -> {
                    dialog.dismiss();
                    open(activity, items.get(which).getUrl());
                })
                .show();
    }

    private static void open(Activity activity, String url) {
        try {
            // Any exception from starting the activity, such as no app handling the URL, is logged
            // instead of thrown, so one bad entry cannot crash the menu.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            AppDebug.logError("GiftManager", e);
        }
    }
}
