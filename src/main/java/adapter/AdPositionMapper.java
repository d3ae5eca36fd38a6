package adapter;

/**
 * Maps between positions in a data list and rows of an adapter that puts extra rows (headers,
 * ads) among the data.
 */
public interface AdPositionMapper {

    /**
     * The adapter row that shows the item at a data position.
     */
    int toWrappedPosition(int originPosition);

    /**
     * The data position shown at an adapter row.
     */
    int toOriginalPosition(int wrappedPosition);
}
