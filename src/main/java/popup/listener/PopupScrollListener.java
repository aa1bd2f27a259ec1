/*
 * Callbacks for scroll start and for each change in scroll position, scale and fraction.
 */
package popup.listener;

public interface PopupScrollListener {
    void onScrollStart();
    void onScrollChanged(int scrollY, float scale, float fraction);
}
