/*
 * Builds centre popups on XPopup. DialogBuilder collects behaviour flags and a popup callback,
 * then each factory method fills a new ConfirmDialog's private fields, or wraps a loading or
 * custom view, and copies the flags onto it in asCustom. The dialog reads its fields only in
 * onCreate, when its layout is inflated, so they must be set before it is shown. onClick then
 * routes the two buttons to the callbacks.
 */
package dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import cc.idphoto.ai.app.R;

import popup.listener.ConfirmCallback;
import popup.listener.InputConfirmCallback;
import popup.listener.OnCancelListener;
import popup.listener.PopupEventListener;

/**
 * The app's popups: a confirm dialog (title, message, cancel and OK; optionally one button or a
 * text input), built with DialogBuilder, which also shows custom popup views and loading popups.
 * The OK button takes the primary colour set before the dialog is shown.
 */
public class ConfirmDialog extends CenterPopupView implements View.OnClickListener {
    /**
     * Shared by every dialog and read in onCreate, so a new colour reaches only dialogs whose
     * onCreate runs after the change.
     */
    private static int primaryColor = Color.parseColor("#282828");

    /**
     * Set by DialogBuilder before showing. A null or empty title or content hides its view, while
     * a null or empty cancel or OK text keeps the layout's own label.
     */
    private CharSequence title, content, hint, cancelText, okText;
    private boolean hideCancel;
    private ConfirmCallback confirmCallback;
    private OnCancelListener cancelListener;
    /**
     * When set, the dialog is in input mode: the text field shows, and on OK this callback wins
     * over confirmCallback.
     */
    private InputConfirmCallback inputCallback;
    private EditText inputText;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public static void setPrimaryColor(int color) {
        primaryColor = color;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.popup_confirm;
    }

    @Override
    protected void onCreate() {
        TextView titleView = findViewById(R.id.tv_title);
        TextView contentView = findViewById(R.id.tv_content);
        TextView cancelView = findViewById(R.id.tv_cancel);
        TextView confirmView = findViewById(R.id.tv_confirm);
        inputText = findViewById(R.id.et_input);
        setTextOrHide(titleView, title);
        setTextOrHide(contentView, content);
        if (!TextUtils.isEmpty(cancelText)) cancelView.setText(cancelText);
        if (!TextUtils.isEmpty(okText)) confirmView.setText(okText);
        // hideCancel leaves only the OK button; createInputConfirm never sets it, so input dialogs
        // always keep cancel.
        cancelView.setVisibility(hideCancel ? GONE : VISIBLE);
        confirmView.setTextColor(primaryColor);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        if (inputCallback != null) {
            inputText.setVisibility(VISIBLE);
            inputText.setHint(hint);
            // The keyboard opens only when the builder asked for it and the field actually took
            // focus.
            if (autoOpenSoftInput && inputText.requestFocus()) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(inputText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Hides the view for null or empty text, so a dialog with no title shows only its message.
     */
    private static void setTextOrHide(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Cancel always runs the listener and then dismisses, whatever autoDismiss says. OK passes
        // the field's current text in input mode and otherwise calls confirmCallback. It dismisses
        // only when autoDismiss is on, so with it off the caller must dismiss.
        if (v.getId() == R.id.tv_cancel) {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
            return;
        }
        if (inputCallback != null) {
            inputCallback.onConfirm(inputText.getText().toString());
        } else if (confirmCallback != null) {
            confirmCallback.onConfirm();
        }
        if (autoDismiss) dismiss();
    }

    /**
     * Collects the popup settings, then builds the popup; show() puts it on screen.
     */
    public static class DialogBuilder {
        private final Context context;
        /**
         * Defaults: the popup is dismissed by back or an outside touch, has a shadow, dismisses
         * after OK and does not open the keyboard. Every setter returns the builder for chaining.
         */
        private boolean dismissOnBackPressed = true, dismissOnTouchOutside = true, hasShadow = true,
                autoDismiss = true, autoOpenSoftInput = false;
        private PopupEventListener popupCallback;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder dismissOnBackPressed(Boolean dismiss) {
            dismissOnBackPressed = dismiss;
            return this;
        }

        public DialogBuilder dismissOnTouchOutside(Boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public DialogBuilder setHasShadow(Boolean shadow) {
            hasShadow = shadow;
            return this;
        }

        public DialogBuilder autoDismiss(Boolean dismiss) {
            autoDismiss = dismiss;
            return this;
        }

        public DialogBuilder setAutoOpenSoftInput(Boolean open) {
            autoOpenSoftInput = open;
            return this;
        }

        public DialogBuilder setPopupCallback(PopupEventListener callback) {
            popupCallback = callback;
            return this;
        }

        /**
         * Fills every field of a new dialog. A null cancelText or okText keeps the layout's
         * labels, and with null callbacks OK only dismisses, when autoDismiss is on.
         */
        public BasePopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText, CharSequence okText,
                                       ConfirmCallback confirmCallback, OnCancelListener cancelListener, boolean hideCancel) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.title = title;
            dialog.content = content;
            dialog.cancelText = cancelText;
            dialog.okText = okText;
            dialog.confirmCallback = confirmCallback;
            dialog.cancelListener = cancelListener;
            dialog.hideCancel = hideCancel;
            return asCustom(dialog);
        }

        /**
         * Uses the layout's button labels and no cancel listener.
         */
        public BasePopupView asConfirm(CharSequence title, CharSequence content, ConfirmCallback confirmCallback, boolean hideCancel) {
            return asConfirm(title, content, null, null, confirmCallback, null, hideCancel);
        }

        public BasePopupView asConfirm(CharSequence title, CharSequence content, ConfirmCallback confirmCallback) {
            return asConfirm(title, content, confirmCallback, false);
        }

        /**
         * Leaves confirmCallback null, so OK reports only through callback, with the typed text.
         */
        public BasePopupView createInputConfirm(CharSequence title, CharSequence content, CharSequence hint, InputConfirmCallback callback) {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.title = title;
            dialog.content = content;
            dialog.hint = hint;
            dialog.inputCallback = callback;
            return asCustom(dialog);
        }

        public LoadingPopupView loading(CharSequence text) {
            // asCustom returns the same object it was given, so the cast back to LoadingPopupView
            // always holds.
            return (LoadingPopupView) asCustom(new LoadingPopupView(context, text));
        }

        public LoadingPopupView loading() {
            return loading(null);
        }

        /**
         * Copies the builder's flags and callback onto any popup and returns that same popup
         * without showing it. A popup built by an earlier call keeps the flags it got then.
         */
        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.dismissOnBackPressed = dismissOnBackPressed;
            popupView.dismissOnTouchOutside = dismissOnTouchOutside;
            popupView.hasShadowBg = hasShadow;
            popupView.autoDismiss = autoDismiss;
            popupView.autoOpenSoftInput = autoOpenSoftInput;
            popupView.popupCallback = popupCallback;
            return popupView;
        }
    }
}
