/*
 * Called on OK when the dialog has no input field.
 */
package popup.listener;

/**
 * The confirm button of a ConfirmDialog.
 */
public interface ConfirmCallback {
    void onConfirm();
}
