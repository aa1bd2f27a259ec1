/*
 * Fragments implement these hooks; all but onPageResume run once each time the view is created.
 */
package lifecycle;

/**
 * The steps BaseFragment.onCreateView runs, in this order: initLayout (sets layoutResId before
 * inflation), initView, initData, initListener, afterInit. onPageResume runs on every resume.
 */
public interface ResultCallback {
    void initLayout();

    void initView();

    void initData();

    void initListener();

    void afterInit();

    void onPageResume();
}
