/*
 * A runnable handed to a worker executor: run calls perform on each item's data in list order and
 * counts the successes. Each outcome either goes to the callback or is stored in the item. The
 * final count is handed to the listener through a Handler on the main looper, together with the
 * same item list.
 */
package operation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

import callback.OperationCallback;
import operationdata.OperationData;

/**
 * Runs the steps of a batch operation one after another on the calling worker thread, tells the
 * callback about each, then reports the number of successful steps on the main thread.
 */
public class OperationTask implements Runnable {

    public interface ResultListener {
        /**
         * Called on the main thread once every step has run.
         */
        void onResult(List<OperationItem<? extends OperationData>> items, int successCount);
    }

    private final Context context;
    private final List<OperationItem<? extends OperationData>> items;
    private final OperationCallback callback;
    private final ResultListener listener;

    public OperationTask(Context context, List<OperationItem<? extends OperationData>> items,
                         OperationCallback callback, ResultListener listener) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        this.listener = listener;
    }

    @Override
    public void run() {
        int successCount = 0;
        for (OperationItem<? extends OperationData> item : items) {
            boolean result;
            try {
                // An exception from one step counts as a failure, and the loop goes on with the
                // next item.
                result = item.getData().perform(context);
            } catch (RuntimeException e) {
                Log.e("OperationTask", "step failed", e);
                result = false;
            }
            // With a callback, the item's success flag is not set here; the callback receives the
            // result instead.
            if (callback != null) {
                callback.doOperationOnEnd(context, item, result);
            } else {
                item.setSuccess(result);
            }
            if (result) {
                successCount++;
            }
        }
        // Copied into a final local so the posted Runnable can read it.
        final int count = successCount;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(items, count);
                }
            });
        }
    }
}
