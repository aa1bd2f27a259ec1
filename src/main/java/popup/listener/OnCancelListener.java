/*
 * Runs before the dialog dismisses itself on cancel.
 */
package popup.listener;

/**
 * The cancel button of a ConfirmDialog.
 */
public interface OnCancelListener {
    void onCancel();
}
