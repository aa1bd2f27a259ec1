/*
 * Centered popup with two buttons whose wording depends on a launch type. onCreate binds the four
 * views, writes the texts and then attaches click handling. setType can be called before or after
 * that, because refreshTexts skips views that are not yet bound. Clicks are forwarded to a
 * MiniLanuchListener, and the popup then closes.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.idphoto.ai.app.R;

import com.lxj.xpopup.core.CenterPopupView;

public class MiniLanuchView extends CenterPopupView implements View.OnClickListener {

    /**
     * A value of 1 selects the save wording; any other value, including the default 0, selects the
     * share wording.
     */
    public int launchType = 0;
    public Handler handler = new Handler();
    public MiniLanuchListener listener;
    public TextView firstButton;
    public TextView secondButton;
    public TextView primaryLabel;
    public TextView titleLabel;

    public MiniLanuchView(@NonNull Context context) {
        super(context);
    }

    /**
     * The views are looked up only after super.onCreate() runs. Until then the fields are null, which is
     * why refreshTexts checks for null.
     */
    public final void bindViews() {
        firstButton = (TextView) findViewById(R.id.tv_mail);
        secondButton = (TextView) findViewById(R.id.tv_later);
        primaryLabel = (TextView) findViewById(R.id.tv_mini_title);
        titleLabel = (TextView) findViewById(R.id.tv_tip);

        refreshTexts();
    }

    /**
     * Must run after bindViews, because it uses both buttons without null checks.
     */
    public final void bindListeners() {
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
    }

    public final void refreshTexts() {
        if (primaryLabel != null) {
            primaryLabel.setText(launchType == 1 ? "前往小程序保存" : "前往小程序分享");
        }
        if (secondButton != null) {
            secondButton.setText(launchType == 1 ? "继续保存" : "继续分享");
        }
        if (titleLabel != null) {
            titleLabel.setText("证件照智能大师");
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.layout_view_mini_lanuch;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        bindViews();
        bindListeners();

    }

    @Override
    public void onClick(View v) {
        // Without a listener, a click does nothing and dismiss() is not called. With one, dismiss() follows
        // either action.
        if (listener == null) {
            return;
        }
        // The first button maps to onFirstAction and the second to onSecondAction, and both paths
        // reach the same dismiss().
        if (v.getId() == R.id.tv_mail) {
            listener.onFirstAction();
        }else if (v.getId() == R.id.tv_later) {
            listener.onSecondAction();
        }
        dismiss();
    }

    public void setOnMiniLanchListener(MiniLanuchListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the type and rewrites the texts at once if the views exist; otherwise the texts are
     * written when onCreate calls bindViews.
     */
    public void setType(int type) {
        this.launchType = type;
        refreshTexts();
    }

    public interface MiniLanuchListener {
        void onFirstAction();
        void onSecondAction();
    }
}
