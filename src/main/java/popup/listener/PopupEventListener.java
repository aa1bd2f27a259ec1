/*
 * Callbacks for a BasePopupView's events: creation, back press, show, drag, page selection,
 * dismiss, hide and cancel. Only onBackPressed returns a value, a boolean.
 */
package popup.listener;

import com.lxj.xpopup.core.BasePopupView;

public interface PopupEventListener {
    void onCreated(BasePopupView popupView);

    boolean onBackPressed(BasePopupView popupView);
    void onShow(BasePopupView popupView);
    void onDrag(BasePopupView popupView, int offset, float fraction, boolean reversed);
    void onPageSelected(BasePopupView popupView, int index);
    void onDismiss(BasePopupView popupView);
    void onHide(BasePopupView popupView);
    void onCancel(BasePopupView popupView);
}
