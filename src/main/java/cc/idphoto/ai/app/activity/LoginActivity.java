/*
 * Runs the sign-in screen. The user must first accept the agreement, then signs in through WeChat
 * or QQ, and the result is sent to the server's userLogin call. A WeChat sign-in is finished in
 * onResumeRefresh, which reads the code or error held in UserContact. A QQ sign-in passes through
 * several onAuthComplete callbacks, tracked by qqLoginState, before it posts to the server. Both
 * paths end in handleResponse, which hands the body to loginHandler to store the user, open
 * binding when no mobile is set, and close the screen; a tap made before agreeing is kept in
 * pendingAction and replayed from onAgree.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.view.UserAgreeView;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;

import dialog.ConfirmDialog;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.ValidateUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import qqauth.AuthError;
import qqauth.AuthListener;
import qqauth.TencentAuth;

import qqapi.QqFriendInfo;
import qqapi.QqUserInfo;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Acts as its own AuthListener for every QQ step and as the agreement dialog's listener, so both
 * sign-in flows report back into this one instance.
 */
public class LoginActivity extends IdphotoBaseActivity
        implements AuthListener, UserAgreeView.OnUserAgreeListener {
    /** 0 未选择 1 微信登录 2 QQ登录 */
    public int pendingAction = 0;
    /**
     * Dialog built by showAgreeRequired; it is kept so onDisagree can dismiss it, and stays null
     * until the dialog is first shown.
     */
    public BasePopupView agreePopup;
    public TextView titleText;
    public RelativeLayout wxLoginLayout;
    public RelativeLayout qqLoginLayout;
    public TextView userAgreementText;
    public TextView privacyPolicyText;
    public LinearLayout agreeLayout;
    public ImageView agreeIcon;
    public TencentAuth tencentAuth;
    public IWXAPI wxApi;
    /** QQ 登录状态：0 初始 1 已获取 openId 2 已获取个人信息 */
    public int qqLoginState = 0;
    public QqUserInfo qqUserInfo;
    /**
     * Gates both sign-in buttons; it starts false here, and onClick and onAgree also save each
     * change through SharedUtils.
     */
    public boolean agreed = false;
    /**
     * Set when a WeChat request is sent, so a resume with no code can be recognised and the
     * loading popup closed.
     */
    public boolean wxLoginPending = false;
    public Message responseMessage;
    public UserLoginBean loginBean;
    /**
     * Profile values gathered across the QQ callbacks; they live in fields because each step
     * arrives in a separate onAuthComplete call.
     */
    public String openId;
    public String unionId;
    public String avatarUrl;
    public String gender;
    public String nickname;
    public String birthYear;
    public String address;
    public UserAgreeView userAgreeView;

    /**
     * What 1 carries the body posted by handleResponse, and 1002 only hides the loading popup,
     * which every finishing path posts after a short delay.
     */
    public Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    loginBean = (UserLoginBean) msg.obj;
                    if (loginBean != null) {
                        ToastUtils.show(LoginActivity.this, loginBean.getMsg());
                        // Only state code 0 with data counts as success; any other result still
                        // shows the server message, but the screen stays open.
                        if (loginBean.getStateCode() == 0 && loginBean.getData() != null) {
                            // The user is held in memory and also saved as JSON, and the quit flag
                            // is cleared, so the signed-in state is stored.
                            UserContact.userBean = loginBean.getData();
                            SharedUtils.setUserInfo(LoginActivity.this,
                                    new Gson().toJson(loginBean.getData()));
                            SharedUtils.setUserInfoQuit(LoginActivity.this, false);
                            // 未绑定手机号时跳转绑定页
                            if (loginBean.getData().getUserBinding() == null
                                    || StringUtils.isEmpty(loginBean.getData().getUserBinding().getMobile())) {
                                // A missing binding object and an empty mobile number are treated
                                // alike; both open BindingActivity before this screen finishes.
                                intent = new Intent(LoginActivity.this, BindingActivity.class);
                                intent.putExtra("skip", true);
                                startIntent(intent);
                            }
                            LoginActivity.this.finish();
                        }
                    }
                    // Posted even for a failed or null result, so every message that reaches case
                    // 1 closes the loading popup 100 ms later.
                    sendEmptyMessageDelayed(1002, 100);
                    break;
                case 1002:
                    dismissLoadingPopupIfVisible();
                    break;
            }
        }
    };

    @Override
    public void setContentLayout() {
        setContentView(2131427393);
    }

    @Override
    public void initViews() {
        super.initViews();
        titleText = findViewById(R.id.title_text);
        wxLoginLayout = findViewById(R.id.wx_login_layout);
        qqLoginLayout = findViewById(R.id.qq_login_layout);
        agreeLayout = findViewById(R.id.agree_layout);
        agreeIcon = findViewById(R.id.agree_icon);
        userAgreementText = findViewById(R.id.user_agreement_text);
        privacyPolicyText = findViewById(R.id.privacy_policy_text);
        // Created once here and later shown only inside the dialog built by showAgreeRequired.
        userAgreeView = new UserAgreeView(this);
    }

    @Override
    public void setViews() {
        titleText.setText(getString(R.string.app_name));
    }

    @Override
    public void initData() {
        setHeaderTitle(getString(2131755311));
        TencentAuth.setPermissionGranted(true);
        tencentAuth = TencentAuth.createInstance(
                "YOUR_QQ_APP_ID",
                getApplicationContext(),
                getPackageName() + ".file.provider");
        wxApi = WXAPIFactory.createWXAPI(this,
                "YOUR_WX_APP_ID", true);
        // The same app id is passed to createWXAPI and registerApp before loginWithWx sends any
        // request through wxApi.
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void setListeners() {
        qqLoginLayout.setOnClickListener(this);
        wxLoginLayout.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        // Lets the dialog's agree, disagree and document links call back into this activity.
        userAgreeView.setOnUserAgreeListener(this);
    }

    @Override
    public void onUserAgreement() {
        intent = new Intent(LoginActivity.this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.app-docs.example/m/idphoto/protocol.html?name=" + getString(R.string.app_name));
        startIntent(intent);
    }

    @Override
    public void onPrivacyPolicy() {
        intent = new Intent(LoginActivity.this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.app-docs.example/m/idphoto/v1/privacy.html?name=" + getString(R.string.app_name) + "&a=a9");
        startIntent(intent);
    }

    @Override
    public void onAgree() {
        // UserAgreeView 回调：用户在弹窗中点击"同意"
        agreed = true;
        SharedUtils.setAgreeUse(LoginActivity.this, true);
        agreeIcon.setImageResource(agreed ? 2131558449 : 2131558450);
        // Replays the login button tapped before agreeing: 1 starts WeChat, 2 starts QQ, 0 starts
        // nothing.
        if (pendingAction == 1) {
            loginWithWx();
        } else if (pendingAction == 2) {
            loginWithQq();
        }
        pendingAction = 0;
        // Reused here to clear pendingAction again and to dismiss the agreement dialog.
        onDisagree();
    }

    @Override
    public void onDisagree() {
        // 重置待执行的登录并关闭弹窗
        pendingAction = 0;
        if (agreePopup != null) agreePopup.dismiss();
    }

    @Override
    public void onResumeRefresh() {
        // A pending WeChat request with no code on resume clears the flag and closes the loading
        // popup after 200 ms.
        if (wxLoginPending && StringUtils.isEmpty(UserContact.wxCode)) {
            wxLoginPending = false;
            loginHandler.sendEmptyMessageDelayed(1002, 200);
        }
        // The code is sent as a header with way set to wx, then cleared so a later resume does not
        // send it a second time.
        if (!StringUtils.isEmpty(UserContact.wxCode)) {
            requestHeaders = new HashMap();
            requestHeaders.put("way", "wx");
            requestHeaders.put("code", UserContact.wxCode);
            requestHeaders.put("source", "AI证件照OP");
            handleCallState(apiService.userLogin("cc.idphoto.ai.app", requestHeaders), 0);
            UserContact.wxCode = null;
        }
        // A non-zero error closes loading and shows a toast; it is reset only after showWxError,
        // because that method reads the shared value.
        if (UserContact.wxErrCode != 0) {
            loginHandler.sendEmptyMessageDelayed(1002, 200);
            showWxError();
            UserContact.wxErrCode = 0;
        }
    }

    public final void loginWithWx() {
        // Without WeChat installed, only a toast is shown and no loading popup appears.
        if (ValidateUtils.isWeixinAvilible(this)) {
            wxLoginPending = true;
            showLoading("登录中...");
            // This activity never receives the result directly; it learns the outcome from the
            // UserContact fields read in onResumeRefresh.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "WordLine";
            wxApi.sendReq(req);
        } else {
            ToastUtils.show(this, "手机没有安装微信");
        }
    }

    public final void loginWithQq() {
        if (ValidateUtils.isQQClientAvailable(this)) {
            // The stored token and open id are cleared, and a login starts only if the session
            // check then reports no valid session; the state is reset to 0 so the first reply is
            // read as the openid step.
            tencentAuth.setAccessToken(null, null);
            tencentAuth.setOpenId(null);
            if (!tencentAuth.isSessionValid()) {
                qqLoginState = 0;
                showLoading("登录中...");
                tencentAuth.login(this, "all", this);
            }
        } else {
            ToastUtils.show(this, "手机没有安装QQ");
        }
    }

    public final void showWxError() {
        // ERR_COMM shows no toast at all; cancel and denial get their own text, and any other code
        // shows the generic message.
        if (UserContact.wxErrCode == BaseResp.ErrCode.ERR_COMM) {
            return;
        }
        String msg = "未知错误";
        switch (UserContact.wxErrCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = "授权取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msg = "授权被拒绝";
                break;
        }
        ToastUtils.show(this, msg);
    }

    @Override
    public void handleResponse(Response response, int requestCode) {
        super.handleResponse(response, requestCode);
        responseMessage = new Message();
        // Bodies of any other type keep what 0, which loginHandler's switch ignores.
        if (response.body() instanceof UserLoginBean) {
            responseMessage.what = 1;
        }
        responseMessage.obj = response.body();
        loginHandler.sendMessage(responseMessage);
    }

    @Override
    public void onTaskStateChanged(String taskId, int state) {
        super.onTaskStateChanged(taskId, state);
        // Whatever the task state is, the loading popup is closed 200 ms later.
        loginHandler.sendEmptyMessageDelayed(1002, 200);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.agree_layout:
                // Tapping the row flips the flag and saves it, so agreement can also be withdrawn
                // here.
                agreed = !agreed;
                SharedUtils.setAgreeUse(LoginActivity.this, agreed);
                agreeIcon.setImageResource(agreed ? 2131558449 : 2131558450);
                break;
            case R.id.wx_login_layout:
                // Before agreement, the tap is stored as pendingAction 1 and the dialog is shown,
                // so onAgree can start this login later.
                if (!agreed) {
                    pendingAction = 1;
                    showAgreeRequired();
                    return;
                }
                loginWithWx();
                break;
            case R.id.qq_login_layout:
                if (!agreed) {
                    pendingAction = 2;
                    showAgreeRequired();
                    return;
                }
                loginWithQq();
                break;
            case R.id.user_agreement_text:
                onUserAgreement();
                break;
            case R.id.privacy_policy_text:
                onPrivacyPolicy();
                break;
        }
    }

    public final void showAgreeRequired() {
        ToastUtils.show(this, "请先同意协议后登录");
        // Each call builds a new dialog around the same userAgreeView and replaces the stored
        // popup reference.
        agreePopup = new ConfirmDialog.DialogBuilder(this).asCustom(userAgreeView).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes are passed to TencentAuth, along with this activity as the
        // listener; super still runs for every result.
        if (requestCode == 11101 || requestCode == 10102) {
            TencentAuth.handleActivityResult(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel() {
        // Cancelling only closes the loading popup; qqLoginState is left as it is until
        // loginWithQq resets it.
        loginHandler.sendEmptyMessageDelayed(1002, 200);
    }

    @Override
    public void onAuthError(AuthError error) {
        loginHandler.sendEmptyMessageDelayed(1002, 200);
    }

    @Override
    public void onAuthComplete(Object response) {
        try {
            // Each QQ reply is read according to qqLoginState. In state 0, ret 0 with an openid
            // stores the token and requests user info. In state 1, ret 0 reads the profile and
            // requests friend info. A reply without ret 0 goes to the else branch.
            JSONObject json = new JSONObject(response.toString());
            if (json.has("ret") && json.getInt("ret") == 0) {
                if (qqLoginState == 0 && json.has("openid")) {
                    openId = json.getString("openid");
                    tencentAuth.setAccessToken(
                            json.has("access_token") ? json.getString("access_token") : "",
                            json.has("expires_in") ? json.getString("expires_in") : ""
                    );
                    tencentAuth.setOpenId(openId);
                    qqLoginState = 1;
                    // The state is set to 1 before the request, so the user info reply is handled
                    // by the next branch.
                    qqUserInfo = new QqUserInfo(this, tencentAuth.getToken());
                    qqUserInfo.request(this);
                } else if (qqLoginState == 1) {
                    qqLoginState = 2;
                    avatarUrl = json.has("figureurl_qq_2") ? json.getString("figureurl_qq_2") : "";
                    gender = json.has("gender") ? json.getString("gender") : "";
                    // Only the exact value 女 maps to 2; any other text, including an empty value,
                    // maps to 1.
                    gender = gender.equals("女") ? "2" : "1";
                    nickname = json.has("nickname") ? json.getString("nickname") : "";
                    // Unlike the other fields, year is read without a has check, so when it is
                    // absent the catch below closes loading and no login is sent.
                    birthYear = json.getString("year");
                    StringBuilder addrBuilder = new StringBuilder();
                    addrBuilder.append(json.has("province") ? json.getString("province") : "");
                    addrBuilder.append(json.has("city") ? json.getString("city") : "");
                    // Province and city are joined with no separator, so A and B give AB, and a
                    // missing part adds nothing.
                    address = addrBuilder.toString();
                    QqFriendInfo friendInfo = new QqFriendInfo(this, tencentAuth.getToken());
                    friendInfo.request(this);
                }
            } else {
                // Reached when ret is absent or non-zero; only a reply with this client id while
                // in state 2 sends the login, using the profile fields from the previous step as
                // headers.
                if (json.has("client_id") && json.getString("client_id").equals("YOUR_QQ_APP_ID") && qqLoginState == 2) {
                    unionId = json.has("unionid") ? json.getString("unionid") : "";
                    requestHeaders = new HashMap();
                    requestHeaders.put("unionid", unionId);
                    requestHeaders.put("nickname", nickname);
                    requestHeaders.put("imgUrl", avatarUrl);
                    requestHeaders.put("brith", birthYear);
                    requestHeaders.put("sex", gender);
                    requestHeaders.put("addr", address);
                    requestHeaders.put("way", "qq");
                    requestHeaders.put("source", "AI证件照OP");
                    handleCallState(apiService.userLogin("cc.idphoto.ai.app", requestHeaders), 0);
                } else {
                    // Any other such reply, including an error at step 0 or 1, closes loading and
                    // shows the failure toast.
                    loginHandler.sendEmptyMessageDelayed(1002, 200);
                    ToastUtils.show(this, "授权失败");
                }
                // The state always returns to 0 after this branch, ready for a fresh login.
                qqLoginState = 0;
            }
        } catch (Exception e) {
            // A parse error or a missing key only closes the loading popup; qqLoginState keeps its
            // value.
            loginHandler.sendEmptyMessageDelayed(1002, 200);
        }
    }
}
