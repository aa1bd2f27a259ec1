/*
 * Centered consent popup with a bold title and four tappable texts: privacy policy, user
 * agreement, agree and disagree. A single click handler routes each one to the matching method of
 * the listener set by setOnUserAgreeListener. The popup never dismisses itself, so closing it and
 * acting on agree or disagree are left to the listener.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;

import cc.idphoto.ai.app.R;

public class UserAgreeView extends CenterPopupView implements View.OnClickListener {

    public TextView titleText,
            privacyText,userAgreementText,
            agreeText,disagreeText;

    public OnUserAgreeListener listener;

    public UserAgreeView(@NonNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.layout_user_agree;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        titleText = findViewById(R.id.user_agree_title_text);
        privacyText = findViewById(R.id.user_agree_privacy_policy_text);
        userAgreementText = findViewById(R.id.user_agree_user_agreement_text);
        agreeText = findViewById(R.id.user_agree_agree_text);
        disagreeText = findViewById(R.id.user_agree_disagree_text);

        // Sets fake bold on the title's own paint instead of changing its typeface.
        titleText.getPaint().setFakeBoldText(true);

        privacyText.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        disagreeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        if (listener == null){
            return;
        }

        // Ids not listed here fall through with no effect. Switching on resource ids needs them to
        // be compile-time constants, as they are in an application module.
        switch (v.getId()){

            case R.id.user_agree_disagree_text:
                listener.onDisagree();
                break;

            case R.id.user_agree_agree_text:
                listener.onAgree();
                break;

            case R.id.user_agree_privacy_policy_text:
                listener.onPrivacyPolicy();
                break;

            case R.id.user_agree_user_agreement_text:
                listener.onUserAgreement();
                break;

        }
    }


    public void setOnUserAgreeListener(OnUserAgreeListener listener){
        this.listener = listener;
    }

    public interface OnUserAgreeListener{

        void onDisagree();

        void onAgree();

        void onPrivacyPolicy();

        void onUserAgreement();

    }
}
