/*
 * OrderAdapter calls these from its row buttons; the position indexes the same list the adapter
 * was built with.
 */
package callback;

/**
 * The buttons of an order row; each call gets the row's position.
 */
public interface OrderItemListener {
    void onPayClick(int position);

    void onDetailClick(int position);

    void onLogisticsClick(int position);

    void onSaveClick(int position);

    void onAddressClick(int position);

    void onCancelClick(int position);
}
