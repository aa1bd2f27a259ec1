/*
 * Receives the field's text as a String, empty when nothing was typed.
 */
package popup.listener;

/**
 * The confirm button of an input ConfirmDialog, with the text entered.
 */
public interface InputConfirmCallback {
    void onConfirm(String text);
}
