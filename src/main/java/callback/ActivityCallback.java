/*
 * Lets a shared base activity drive each screen through the same setup sequence, so subclasses
 * only fill in these hooks.
 */
package callback;

/**
 * The steps BaseActivity.onCreate runs for every screen, in this order: setContentLayout,
 * initViews, initData, setViews, setListeners. onResumeRefresh runs on every resume and
 * onEmptyCallback when the in-layout loading view is tapped to retry.
 */
public interface ActivityCallback {
    void setContentLayout();

    void initViews();

    void initData();

    void setViews();

    void setListeners();

    void onResumeRefresh();

    void onEmptyCallback();
}
