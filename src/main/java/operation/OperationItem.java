/*
 * Pairs one step's data with its outcome. success stays false until set, which OperationTask does
 * itself only when it has no callback.
 */
package operation;

import operationdata.OperationData;

/**
 * One step of a batch operation: its data and, once it has run, whether it succeeded.
 */
public class OperationItem<T extends OperationData> {

    private final T data;
    private boolean success;

    public OperationItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
