/*
 * Stand-in for the XPopup library's popup base (not served by any registry): a full-window layer
 * added to the activity's decor view. The first show inflates the implementation layout and runs
 * onCreate; back and a tap outside the content dismiss it when allowed.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import popup.listener.PopupEventListener;

public abstract class BasePopupView extends FrameLayout {
    public boolean dismissOnBackPressed = true, dismissOnTouchOutside = true, hasShadowBg = true,
            autoDismiss = true, autoOpenSoftInput = false;
    public PopupEventListener popupCallback;
    private boolean created, showing;

    public BasePopupView(Context context) {
        super(context);
        setFocusableInTouchMode(true);
        setOnClickListener(v -> {
            if (dismissOnTouchOutside) dismiss();
        });
    }

    public int getImplLayoutId() {
        return 0;
    }

    /** Runs once, after the implementation layout is in place. */
    protected void onCreate() {
    }

    protected View createContent() {
        return LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, false);
    }

    protected int getContentGravity() {
        return Gravity.CENTER;
    }

    public BasePopupView show() {
        if (showing) return this;
        if (!created) {
            View content = createContent();
            LayoutParams params = content.getLayoutParams() == null
                    ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                    : new LayoutParams(content.getLayoutParams());
            params.gravity = getContentGravity();
            content.setClickable(true);
            addView(content, params);
            created = true;
            onCreate();
            if (popupCallback != null) popupCallback.onCreated(this);
        }
        setBackgroundColor(hasShadowBg ? Color.parseColor("#80000000") : Color.TRANSPARENT);
        ViewGroup decor = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        // The popup appears at once here, with no show animation, whereas XPopup animates it in.
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        if (popupCallback != null) popupCallback.onShow(this);
        return this;
    }

    public void dismiss() {
        if (!showing) return;
        showing = false;
        ((ViewGroup) getParent()).removeView(this);
        if (popupCallback != null) popupCallback.onDismiss(this);
    }

    public boolean isShow() {
        return showing;
    }

    public boolean isDismiss() {
        return !showing;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_UP && dismissOnBackPressed
                && (popupCallback == null || !popupCallback.onBackPressed(this))) dismiss();
        return true;
    }
}
