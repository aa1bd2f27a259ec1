/*
 * Centered alert popup with a title, icon, body, footer and confirm and cancel buttons. Values
 * given to setData are kept in fields and written to whichever views exist. onCreate binds the
 * views, writes the stored values and then attaches click handling, so setData works both before
 * and after the popup is shown. A button click goes to a PermissionListener, and the popup is then
 * dismissed.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.idphoto.ai.app.R;

import com.lxj.xpopup.core.CenterPopupView;

public class PermissionView extends CenterPopupView implements View.OnClickListener {

    public String titleText;
    public TextView titleView;
    public int iconRes;
    public ImageView iconView;
    public String contentText;
    public TextView contentView;
    public String footerText;
    public TextView footerView;

    public TextView confirmButton;
    public TextView cancelButton;

    public PermissionListener listener;


    public PermissionView(@NonNull Context context) {
        super(context);
    }

    public final void bindViews() {
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.iconView = (ImageView) findViewById(R.id.iv_icon);
        this.contentView = (TextView) findViewById(R.id.tv_alert_content);
        this.footerView = (TextView) findViewById(R.id.tv_alert_footer);

        this.confirmButton = (TextView) findViewById(R.id.tv_ok);
        this.cancelButton = (TextView) findViewById(R.id.tv_alert_cancel);
    }

    /**
     * Can be called before the views exist. The stored values are applied again when onCreate() runs.
     */
    public void setData(String titleStr, int iconResId, String contentStr, String footerStr) {
        this.titleText = titleStr;
        this.iconRes = iconResId;
        this.footerText = footerStr;
        this.contentText = contentStr;
        refreshViews();
    }

    /**
     * Uses both buttons without null checks, so bindViews must have run first.
     */
    public final void bindListeners() {
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
    }

    /**
     * Empty strings and non-positive icon ids are skipped, which leaves the layout's own text or
     * image in place.
     */
    public final void refreshViews() {
        if (!TextUtils.isEmpty(this.titleText) && this.titleView != null) {
            this.titleView.setText(this.titleText);
        }
        if (!TextUtils.isEmpty((this.contentText)) && this.contentView != null) {
            this.contentView.setText(this.contentText);
        }
        if (!TextUtils.isEmpty((this.footerText)) && this.footerView != null) {
            this.footerView.setText(this.footerText);
        }
        if (this.iconRes > 0 && this.iconView != null) {
            this.iconView.setImageResource(this.iconRes);
        }
    }


    @Override
    public int getImplLayoutId() {
        return R.layout.layout_view_alert;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // bindViews has to come before refreshViews, or the stored data would meet null views and
        // be skipped.
        bindViews();
        refreshViews();
        bindListeners();

    }

    @Override
    public void onClick(View v) {
        // Without a listener, neither button does anything and dismiss() is not called.
        if (this.listener == null) {
            return;
        }

        // Confirm maps to onConfirm and cancel to onCancel, and both reach the dismiss() below.
        if (v.getId() == R.id.tv_ok) {
            listener.onConfirm();
        } else if (v.getId() == R.id.tv_alert_cancel) {
            listener.onCancel();
        }

        dismiss();
    }

    public void setOnPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    public interface PermissionListener {
        void onConfirm();

        void onCancel();

    }


}
