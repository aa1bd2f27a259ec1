/*
 * Settings screen that opens the user agreement, privacy and about pages in WebBrowseActivity, and
 * runs account withdrawal, sign-out and beta invite checks through confirm dialogs. A click starts
 * a request through handleCallState. Its reply comes back through handleResponse, which tags it by
 * body type and posts it to the handler; the handler then updates stored and in-memory user state
 * and shows a toast. A successful withdrawal or sign-out clears UserContact.userBean and
 * UserUtils.token and closes the screen.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.telririx.lib.utils.ToastUtils;

import popup.listener.ConfirmCallback;
import popup.listener.OnCancelListener;

import com.google.gson.Gson;
import cc.idphoto.ai.app.R;
import com.lxj.xpopup.core.BasePopupView;
import com.telririx.lib.bean.BetaVerifyBean;
import com.telririx.lib.bean.CommonBean;
import com.telririx.lib.bean.WithdrawBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import dialog.ConfirmDialog;

/**
 * 设置
 */
public class SettingActivity extends IdphotoBaseActivity {

    /**
     * Bound in initViews; initData, setViews and setListeners all dereference these, so they
     * depend on initViews having run first.
     */
    public TextView userAgreementText;
    public TextView privacyText;
    public TextView aboutText;
    public TextView cancelAccountText;
    public RelativeLayout logoutLayout;
    public TextView accountText;
    public TextView betaInviteText;
    public View accountDivider;

    /**
     * A fresh Message is built for each reply, because a Message already handed to a handler
     * cannot be queued again.
     */
    public Message responseMessage;
    public WithdrawBean withdrawResult;
    public CommonBean commonResult;
    public BetaVerifyBean betaResult;
    /**
     * Kept so the input callback can close the dialog itself, since the builder turns off
     * auto-dismiss.
     */
    public BasePopupView betaPopup;

    /**
     * Replies from handleResponse arrive here by message code: 1 is account withdrawal, 2 is
     * sign-out, 3 is the beta invite check. Code 20001 restores the dialog color changed in
     * cancelAccount. The handler is bound to the looper of the thread that creates the activity.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    // A null body leaves the screen unchanged with no toast; otherwise the
                    // server's message is shown whatever the state code.
                    withdrawResult = (WithdrawBean) msg.obj;
                    if (withdrawResult != null) {
                        ToastUtils.show(SettingActivity.this, withdrawResult.getMsg());
                        if (withdrawResult.getStateCode() == 0) {
                            // Withdrawal wipes the saved user info, not just the session, before
                            // closing.
                            SharedUtils.setUserInfo(SettingActivity.this, null);
                            UserContact.userBean = null;
                            UserUtils.token = null;
                            finish();
                        }
                    }
                    break;
                case 2:
                    // A null body does nothing. For any other body the message is toasted, and
                    // only state code 0 logs the user out.
                    commonResult = (CommonBean) msg.obj;
                    if (commonResult != null) {
                        ToastUtils.show(SettingActivity.this, commonResult.getMsg());
                        if (commonResult.getStateCode() == 0) {
                            // Sign-out keeps the user JSON stored and only sets the quit flag,
                            // which initData reads to hide the account rows.
                            SharedUtils.setUserInfoQuit(SettingActivity.this, true);
                            // Must run before userBean is nulled on the next line: swapping them
                            // would store Gson's "null" text instead of the user.
                            SharedUtils.setUserInfo(SettingActivity.this, (new Gson()).toJson(UserContact.userBean));
                            UserContact.userBean = null;
                            UserUtils.token = null;
                            finish();
                        }
                    }
                    break;
                case 3:
                    betaResult = (BetaVerifyBean) msg.obj;
                    if (betaResult != null) {
                        // Only state code 0 sets the beta flag; any other code shows the
                        // invalid-code toast.
                        if (betaResult.getStateCode() == 0) {
                            SharedUtils.setBeta(SettingActivity.this,true);
                            ToastUtils.show(SettingActivity.this, "内测邀请成功");
                        } else {
                            ToastUtils.show(SettingActivity.this, "内测邀请码无效");
                        }
                    }
                    break;
                case 20001:
                    // 恢复弹窗主题色
                    ConfirmDialog.setPrimaryColor(ContextCompat.getColor(SettingActivity.this, R.color.ddd));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initViews() {
        super.initViews();
        userAgreementText = findViewById(R.id.tv_user_agreement);
        privacyText = findViewById(R.id.tv_privacy);
        aboutText = findViewById(R.id.tv_about);
        cancelAccountText = findViewById(R.id.tv_cancel_account);
        logoutLayout = findViewById(R.id.rl_logout);
        accountText = findViewById(R.id.tv_account);
        betaInviteText = findViewById(R.id.tv_beta_invite);
        accountDivider = findViewById(R.id.v6);
    }

    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.setting_account_setting));

        // With no logged-in user, or after a sign-out has set the quit flag, the divider, withdraw
        // row and logout row are hidden.
        if (UserContact.userBean == null || SharedUtils.getUserInfoQuit(this)) {
            accountDivider.setVisibility(View.GONE);
            cancelAccountText.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void setViews() {
        setBoldText(userAgreementText);
        setBoldText(privacyText);
        setBoldText(cancelAccountText);
        setBoldText(accountText);
        setBoldText(aboutText);
        setBoldText(betaInviteText);
    }

    @Override
    public void setListeners() {
        // accountText is only styled bold in setViews and gets no click listener.
        userAgreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        aboutText.setOnClickListener(this);
        cancelAccountText.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        betaInviteText.setOnClickListener(this);
    }

    @Override
    public void handleResponse(Response result, int action) {
        super.handleResponse(result, action);
        responseMessage = new Message();
        // The message code comes from the body's class, not from the action argument. A body of
        // another type, or a null body, leaves what at 0, and the handler's default branch ignores
        // it.
        if (result.body() instanceof WithdrawBean) {
            responseMessage.what = 1;
        } else if (result.body() instanceof CommonBean) {
            responseMessage.what = 2;
        } else if (result.body() instanceof BetaVerifyBean) {
            responseMessage.what = 3;
        }
        responseMessage.obj = result.body();
        handler.sendMessage(responseMessage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_agreement:
                intent = new Intent(this, WebBrowseActivity.class);
                // Both the agreement and privacy pages get the app's name as a query parameter.
                intent.putExtra("url", "http://m.webpages.example/m/idphoto/protocol.html?name=" + getString(R.string.app_name));
                startIntent(intent);
                break;
            case R.id.tv_privacy:
                intent = new Intent(this, WebBrowseActivity.class);
                intent.putExtra("url", "http://m.webpages.example/m/idphoto/v1/privacy.html?name=" + getString(R.string.app_name) + "&a=a9");
                startIntent(intent);
                break;
            case R.id.tv_about:
                // The about page receives the app details as JSON in the query string. The version
                // is built from UserContact.appVer, which StartActivity sets: "1.2.0" becomes "v
                // 1.2.0".
                Map<String, String> appInfo = new HashMap<>();
                appInfo.put("iconUrl", SharedUtils.getAppLogoUrl(this));
                appInfo.put("name", getString(R.string.app_name));
                appInfo.put("desc", "证件照专业制作助手");
                appInfo.put("version", "v " + UserContact.appVer);

                Map<String, String> icpInfo = new HashMap<>();
                icpInfo.put("icp", "苏ICP备2022047612号-27A");
                intent = new Intent(this, WebBrowseActivity.class);
                // Each map is serialized with Gson and appended as the appInfo and icpInfo
                // parameters.
                intent.putExtra("url", "http://m.webpages.example/m/about-app.html?" + "appInfo=" + (new Gson()).toJson(appInfo)+"&icpInfo="+(new Gson()).toJson(icpInfo));
                startIntent(intent);
                break;
            case R.id.tv_cancel_account:
                // The rows are hidden only by the state seen in initData, so the session is
                // checked again at click time.
                if (UserContact.userBean == null) {
                    return;
                }
                cancelAccount();
                break;
            case R.id.rl_logout:
                if (UserContact.userBean == null) {
                    return;
                }
                signout();
                break;

            case R.id.tv_beta_invite:
                //内测
                betaInvite();
                break;
            default:
                break;
        }
    }


    /**
     * Shows an input dialog that stays open after a button press. Empty input shows a toast and
     * keeps the dialog open. Otherwise the code is sent for verification with the package name and
     * the dialog is closed. The result returns through handleResponse as a BetaVerifyBean, which
     * the handler handles under code 3.
     */
    public final void betaInvite() {
        betaPopup = new ConfirmDialog.DialogBuilder(this)
                .autoDismiss(false)
                .setAutoOpenSoftInput(true)
                .createInputConfirm("内测邀请码", "", "请输入邀请码", inputTxt -> {
                    if (TextUtils.isEmpty(inputTxt)) {
                        ToastUtils.show(SettingActivity.this, "请输入内测邀请码");
                        return;
                    }
                    // Points customApiService at the invite host; this must happen before
                    // betaVerify is called on it.
                    initCustomApiService("https://api.invites.example/");
                    Call<BetaVerifyBean> betaVerifyBeanCall = customApiService.betaVerify(getPackageName(), inputTxt);
                    handleCallState(betaVerifyBeanCall, 1);
                    // 邀请码有效输入后手动关闭弹窗
                    if (betaPopup != null) {
                        betaPopup.dismiss();
                    }
                }).show();
    }

    /**
     * 注销账号
     */
    public final void cancelAccount() {
        // The primary color is static in ConfirmDialog, so it is set to red before the dialog is
        // built and stays red until the delayed 20001 message restores it.
        ConfirmDialog.setPrimaryColor(ContextCompat.getColor(this, R.color.red));
        new ConfirmDialog.DialogBuilder(this)
                .asConfirm("注销提醒",
                        "注销账号将清空账户下所有数据"
                        , "取消", "注销", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The WithdrawBean reply reaches the handler as code 1.
                        handleCallState(apiService.withdraw(), 1);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false).show();
        handler.sendEmptyMessageDelayed(20001, 1000);
    }

    /**
     * 退出登录
     */
    public final void signout() {
        // Same dialog flow as cancelAccount but without the color change. The CommonBean reply
        // reaches the handler as code 2.
        new ConfirmDialog.DialogBuilder(this)
                .asConfirm("退出提醒",
                        "您确定要退出当前登录账号？"
                        , "取消", "退出", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        handleCallState(apiService.signOut(), 1);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false).show();
    }

}
