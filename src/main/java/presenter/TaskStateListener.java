/*
 * Receives only the throwable's message, which may be null.
 */
package presenter;

/**
 * An activity's side of Presenter for a call that got no reply: the failure message, on the main
 * thread, with the callback type the call was started with.
 */
public interface TaskStateListener {
    void onTaskStateChanged(String msg, int callbackType);
}
