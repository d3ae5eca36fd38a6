/*
 * Base callback for the steps of a batch operation. Its only work is marking each OperationItem as
 * succeeded or failed, which overriding subclasses keep by calling super.
 */
package callback;

import android.content.Context;

import operation.OperationItem;
import operationdata.OperationData;

/**
 * Told about each step of a batch operation as it ends, on the worker thread that runs the batch.
 * Subclasses that override {@link #doOperationOnEnd} call super first.
 */
public class OperationCallback {

    /**
     * Records the step's result on the item.
     */
    public void doOperationOnEnd(Context context, OperationItem<? extends OperationData> item, boolean result) {
        // Called once per step, so the item holds the outcome of its last step.
        item.setSuccess(result);
    }
}
