package operationdata;

import android.content.Context;

/**
 * The subject of one step of a batch operation, such as one song whose file is deleted. It does
 * its own step in {@link #perform(Context)}.
 */
public abstract class OperationData {

    /**
     * Does this step; runs on a worker thread. Returns true on success.
     */
    public abstract boolean perform(Context context);
}
