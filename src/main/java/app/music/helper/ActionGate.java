/*
 * Static helper that sits between screens and the actions an ad could precede. update and show do
 * nothing. runChecked and its two aliases run the action directly on the calling thread when the
 * activity is alive, and drop it otherwise. The quit and rate paths build a confirm dialog through
 * DialogBuilders and ConfirmDialog, each only for a live activity.
 */
package app.music.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import audio.player.music.equalizer.musicplayer.R;

import dialog.ConfirmDialog;
import util.AppDebug;

/**
 * The points where the app would place a full-screen ad: before opening a song set or a side
 * screen, when the library comes back to the front, and in the quit dialog. No ad network is part
 * of this app, so no ad is ever shown: gated actions run at once, as long as the screen that asked
 * is still alive. Nothing here checks a purchase, licence or rating.
 */
public final class ActionGate {

    private ActionGate() {
    }

    /**
     * Called when a screen that may show an ad is created; {@code force} asks for a fresh ad. No
     * ad source exists, so there is nothing to prepare.
     */
    public static void update(Activity activity, boolean force) {
    }

    /**
     * Called when the library returns to the front, where an ad may be shown. No ad is ever
     * available, so nothing is shown.
     */
    public static void show(Activity activity) {
    }

    /**
     * Runs {@code action} after the ad that may precede it ({@code withAd}); no ad exists, so it
     * runs at once unless the activity is finishing.
     */
    public static void runChecked(Activity activity, boolean withAd, Runnable action) {
        // withAd is not read. A finishing or destroyed activity silently skips the action, and the
        // caller gets no sign that it did not run.
        if (isAlive(activity)) {
            action.run();
        }
    }

    /** Same as {@link #runChecked(Activity, boolean, Runnable)}. */
    public static void runIfAllowed(Activity activity, boolean withAd, Runnable action) {
        runChecked(activity, withAd, action);
    }

    /** Same as {@link #runChecked(Activity, boolean, Runnable)}. */
    public static void verifyAndRun(Activity activity, boolean withAd, Runnable action) {
        runChecked(activity, withAd, action);
    }

    /** The quit path of the lock screen: same as {@link #showQuitDialog(Activity, Runnable)}. */
    public static void runIfAllowed(Activity activity, Runnable quitAction) {
        // Unlike the three-argument overload, this one shows the quit dialog instead of running an
        // action at once.
        showQuitDialog(activity, quitAction);
    }

    /**
     * Asks whether to quit; {@code quitAction} runs on confirm.
     */
    public static void showQuitDialog(Activity activity, Runnable quitAction) {
        if (!isAlive(activity)) {
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilders.createConfirmBuilder(activity);
        builder.title = activity.getString(R.string.adv_quit);
        builder.message = activity.getString(R.string.utils_quit_message);
        builder.positiveText = activity.getString(R.string.confirm);
        builder.negativeText = activity.getString(R.string.cancel);
        // quitAction runs only from the positive button, after the dialog is dismissed. Cancel
        // only dismisses.
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            quitAction.run();
        };
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        ConfirmDialog.show(activity, builder);
    }

    /**
     * Invites the user to rate the app; confirming opens the app's store page.
     */
    public static void showRateDialog(Activity activity) {
        if (!isAlive(activity)) {
            return;
        }
        ConfirmDialog.ConfirmDialogBuilder builder = DialogBuilders.createConfirmBuilder(activity);
        builder.title = activity.getString(R.string.utils_rate_title);
        builder.message = activity.getString(R.string.utils_rate_message);
        builder.positiveText = activity.getString(R.string.utils_rate_now);
        builder.negativeText = activity.getString(R.string.cancel);
        builder.positiveListener = (dialog, which) -> {
            dialog.dismiss();
            // Uses the activity captured when the dialog was built; its liveness is not checked
            // again here.
            openStorePage(activity);
        };
        builder.negativeListener = (dialog, which) -> dialog.dismiss();
        ConfirmDialog.show(activity, builder);
    }

    private static void openStorePage(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            // Tries the store app's market: link first. When no app handles it, this falls back to
            // the store's web page, and if that also has no handler it only logs the error.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            } catch (ActivityNotFoundException e2) {
                AppDebug.logError("ActionGate", e2);
            }
        }
    }

    private static boolean isAlive(Activity activity) {
        // Null counts as not alive, so every entry point accepts a null activity without acting.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
