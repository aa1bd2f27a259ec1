/*
 * A fragment implements this to reload its data.
 */
package network;

/**
 * A fragment's retry action, run when its loading view is tapped after a failed load.
 */
public interface ActionCallback {
    void onRetry();
}
