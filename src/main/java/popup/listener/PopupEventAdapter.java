/*
 * Gives an empty body to every PopupEventListener callback, so a subclass overrides only the
 * events it needs. onBackPressed is the only callback that returns a result, and here it returns
 * false.
 */
package popup.listener;

import com.lxj.xpopup.core.BasePopupView;

public class PopupEventAdapter implements PopupEventListener {
    @Override
    public void onCreated(BasePopupView popupView) {

    }

    @Override
    public boolean onBackPressed(BasePopupView popupView) {
        return false;
    }

    @Override
    public void onShow(BasePopupView popupView) {

    }

    @Override
    public void onDrag(BasePopupView popupView, int offset, float fraction, boolean reversed) {

    }

    @Override
    public void onPageSelected(BasePopupView popupView, int index) {

    }

    @Override
    public void onDismiss(BasePopupView popupView) {

    }

    @Override
    public void onHide(BasePopupView popupView) {

    }

    @Override
    public void onCancel(BasePopupView popupView) {

    }

}
