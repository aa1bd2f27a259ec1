/*
 * Shows a bottom popup with four tappable texts (privacy, user agreement, disagree, agree) and
 * forwards each tap to an AgreementListener. getImplLayoutId names the layout, and onCreate then
 * looks up the four views and makes this view their single click handler, which dispatches on view
 * id. The host must call setOnAgreeListener for taps to have any effect, and it decides what agree
 * and the two links do, because the popup closes itself only on disagree.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.idphoto.ai.app.R;

import com.lxj.xpopup.core.BottomPopupView;

public class AgreementView extends BottomPopupView implements View.OnClickListener {

    public AgreementListener listener;

    public TextView privacyText;
    public TextView userAgreementText;
    public TextView disagreeText;
    public TextView agreeText;

    public AgreementView(@NonNull Context context) {
        super(context);
    }

    public void setOnAgreeListener(AgreementListener listener) {
        this.listener = listener;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.view_agreement;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // bindViews must run first, because bindListeners attaches handlers to the fields it
        // fills.
        bindViews();
        bindListeners();
    }

    public final void bindViews() {
        privacyText = findViewById(R.id.text_privacy);
        userAgreementText = findViewById(R.id.text_user_agreement);
        disagreeText = findViewById(R.id.text_disagree);
        agreeText = findViewById(R.id.text_agree);
    }

    public final void bindListeners() {
        privacyText.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        disagreeText.setOnClickListener(this);
        agreeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, every tap is ignored, including the dismiss() call on disagree.
        if (listener == null) {
            return;
        }

        // Ids other than the four bound views fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.text_privacy:
                listener.onPrivacyClick();
                break;
            case R.id.text_user_agreement:
                listener.onUserAgreementClick();
                break;
            case R.id.text_disagree:
                listener.onDisagree();
                // Only the disagree branch calls dismiss(); the other branches just notify the listener.
                dismiss();
                break;
            case R.id.text_agree:
                listener.onAgree();
                break;
            default:
                break;
        }
    }

    /**
     * The popup calls one of these per tap, and only when a listener has been set.
     */
    public interface AgreementListener {
        void onPrivacyClick();

        void onDisagree();

        void onUserAgreementClick();

        void onAgree();
    }

}
