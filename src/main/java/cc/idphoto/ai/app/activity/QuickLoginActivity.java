/*
 * Offers one-tap sign-in for a user whose profile is already stored in shared preferences.
 * initData reads that stored JSON. If it holds a unionid, the avatar and nickname are shown;
 * otherwise the screen hands off to LoginActivity and closes. Tapping the login row, once the
 * agreement toggle is on, sends a signed session request. handleResponse wraps the reply body in a
 * Message, and loginHandler applies it on the looper the handler was built with. An accepted,
 * non-banned result is written to UserContact, preferences and the database, and the activity then
 * closes after 200 ms.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import cc.idphoto.ai.app.R;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.ToastUtils;
import com.telririx.lib.utils.UserContact;

import java.util.HashMap;

import retrofit2.Response;

public class QuickLoginActivity extends IdphotoBaseActivity {

    public UserBean userBean;
    public ImageView ivAvatar;
    public TextView tvNickname;
    public LinearLayout layoutAgree;
    public ImageView ivAgreeCheck;
    public TextView tvUserAgreement;
    public TextView tvPrivacyPolicy;
    public RelativeLayout layoutLogin;
    public TextView tvOtherLogin;
    /**
     * Starts false, so login is refused until the agreement row has been tapped an odd number of
     * times.
     */
    public Boolean agreed = false;
    public UserLoginBean loginBean;
    public Message message;
    /**
     * Looper.myLooper() is read when the field is initialized, so messages run on the thread that
     * constructs the activity, normally the main thread, where views and toasts can be touched.
     */
    public Handler loginHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Only messages tagged 10001 are handled; handleResponse sets that tag only for
            // UserLoginBean bodies, so any other body is dropped here.
            if (msg.what == 10001) {
                loginBean = (UserLoginBean) msg.obj;
                if (loginBean != null) {
                    // A nonzero state code or missing data counts as a failure. The server message
                    // is shown and nothing is stored.
                    if (loginBean.getStateCode() != 0 || loginBean.getData() == null) {
                        ToastUtils.show(QuickLoginActivity.this, loginBean.getMsg());
                    } else {
                        // Status 0 marks a banned account; any other status is accepted as a
                        // login.
                        if (loginBean.getData().getStatus() != 0) {
                            UserContact.userBean = loginBean.getData();
                            SharedUtils.setUserInfo(QuickLoginActivity.this, new Gson().toJson(loginBean.getData()));
                            // Clearing the quit flag matters because onResumeRefresh only closes
                            // screens while a user is present and this flag is false.
                            SharedUtils.setUserInfoQuit(QuickLoginActivity.this, false);
                            // The delay is 200 ms, posted through this Handler, so finish runs on
                            // the same looper after the toast-free success path.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);
                        } else {
                            // A banned account loses its stored login, so the next initData
                            // sends the user to LoginActivity.
                            SharedUtils.setUserInfo(QuickLoginActivity.this, "");
                            //账户被禁，客服弹框提醒
                            popupState = 1;
                            // Confirming this dialog opens CustomerActivity through
                            // popupState 1.
                            showConfirmDialog("账户禁止提醒", "账户已被禁止使用，如有疑问请联系在线客服", "取消", "联系客服", Color.parseColor("#fd3456"));
                        }
                        // Runs for both accepted and banned accounts, so the database copy is
                        // refreshed even when the login is refused.
                        IdphotoDatabaseManager.getInstance(QuickLoginActivity.this).saveUser(loginBean.getData());
                    }
                }
            }

        }
    };


    @Override
    public void onResumeRefresh() {
        // A logged-in user makes this screen redundant. For example, signing in through
        // LoginActivity sets the user and clears the quit flag, so returning here finishes this
        // activity too.
        if (UserContact.userBean != null) {
            if (SharedUtils.getUserInfoQuit(this))
                return;
            finish();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        ivAvatar = findViewById(R.id.iv_avatar);
        tvNickname = findViewById(R.id.tv_nickname);
        layoutAgree = findViewById(R.id.layout_agree);
        ivAgreeCheck = findViewById(R.id.iv_agree_check);
        tvUserAgreement = findViewById(R.id.tv_user_agreement);
        tvPrivacyPolicy = findViewById(R.id.tv_privacy_policy);
        layoutLogin = findViewById(R.id.layout_login);
        tvOtherLogin = findViewById(R.id.tv_other_login);
        // Sets the underline on the text paint so the label reads as a link without changing the
        // layout.
        tvOtherLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvOtherLogin.getPaint().setAntiAlias(true);
    }

    @Override
    public void initData() {
        String userJson = SharedUtils.getUserInfo(this);
        // userBean stays null when nothing is stored, which sends the flow to LoginActivity below.
        if (!TextUtils.isEmpty(userJson)) {
            userBean = new Gson().fromJson(userJson, UserBean.class);
        }
        // A stored profile without a unionid is treated as logged out, since loginWithUnionId
        // cannot build its headers without one.
        if (userBean != null && !TextUtils.isEmpty(userBean.getUnionid())) {
            showUserInfo();
        } else {
            openActivity(LoginActivity.class);
            finish();
        }
    }

    @Override
    public void setViews() {
        setHeaderTitle(getString(R.string.quick_login));
    }

    /**
     * Expects userBean to be non-null; it is only called after initData has checked it.
     */
    public final void showUserInfo() {
        // A missing userInfo object or an empty image URL both fall back to the default avatar
        // instead of asking Glide to load nothing.
        if (userBean.getUserInfo() == null || TextUtils.isEmpty(userBean.getUserInfo().getImgUrl())) {
            ivAvatar.setImageResource(R.mipmap.ic_avatar_default);
        } else {
            RoundedCorners roundedCorners = new RoundedCorners(
                    (int) DisplayUtils.dp2px(this, 33));
            RequestOptions options = new RequestOptions();
            //设置圆角px ,第二三个参数 ResId是占位图,error和placeholder
            options = RequestOptions.bitmapTransform(roundedCorners)
                    .error(R.mipmap.ic_avatar_default)
                    .placeholder(R.mipmap.ic_avatar_default);
            Glide.with(this).load(userBean.getUserInfo().getImgUrl()).apply(options).into(ivAvatar);
        }
        // An empty nickname leaves whatever text the layout already shows.
        if (!TextUtils.isEmpty(userBean.getNickname())) {
            tvNickname.setText(userBean.getNickname());
        }
    }

    public final void loginWithUnionId() {
        if (userBean != null && !TextUtils.isEmpty(userBean.getUnionid())) {
            // The time is in whole seconds since the epoch. The same string feeds both the state
            // value and the timestamp header, so the two stay consistent.
            String timestamp = System.currentTimeMillis() / 1000 + "";
            String state = NativeUtils.getProjectState(userBean.getUnionid(), timestamp);
            requestHeaders = new HashMap<>();
            requestHeaders.put("unionid", userBean.getUnionid());
            requestHeaders.put("sys", "android");
            requestHeaders.put("timestamp", timestamp);
            requestHeaders.put("state", state);
            // The tag value 1 is passed along, but handleResponse here dispatches on the body
            // type, not on the tag.
            handleCallState(apiService.userSession("cc.idphoto.ai.app", requestHeaders), 1);
        }
    }

    @Override
    public void handleResponse(Response response, int tag) {
        super.handleResponse(response, tag);
        // A fresh Message is needed for each reply, because a Message already queued on a Handler
        // must not be reused.
        message = new Message();
        if (response.body() instanceof UserLoginBean) {
            message.what = 10001;
        }
        message.obj = response.body();
        loginHandler.sendMessage(message);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_quick_login);
    }

    @Override
    public void onConfirmAction() {
        // Other popupState values make confirming the dialog do nothing.
        if (popupState == 1) {
            openActivity(CustomerActivity.class);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_agree:
                agreed = !agreed;
                // The check icon is swapped on every tap so it mirrors the new value of agreed.
                ivAgreeCheck.setImageResource(agreed ? R.mipmap.icon_agree_on : R.mipmap.icon_agree_off);
                break;
            case R.id.tv_user_agreement:
                intent = new Intent(this, WebBrowseActivity.class);
                intent.putExtra("url", "http://m.comm.example/m/idphoto/protocol.html?name=" + getString(R.string.app_name));
                startIntent(intent);
                break;
            case R.id.tv_privacy_policy:
                intent = new Intent(this, WebBrowseActivity.class);
                intent.putExtra("url", "http://m.comm.example/m/idphoto/v1/privacy.html?name=" + getString(R.string.app_name) + "&a=a9");
                startIntent(intent);
                break;
            case R.id.layout_login:
                // The agreement check is enforced only here, so no session request is sent before
                // consent.
                if (!agreed) {
                    ToastUtils.show(this, "请先同意协议后登录");
                } else {
                    loginWithUnionId();
                }
                break;
            case R.id.tv_other_login:
                // Unlike the path in initData, this keeps the quick-login screen in the back
                // stack.
                openActivity(LoginActivity.class);
                break;
            default:

        }
    }

    @Override
    public void setListeners() {
        // All five targets share onClick, which dispatches by view id; a view not registered here
        // never reaches that switch.
        tvOtherLogin.setOnClickListener(this);
        layoutAgree.setOnClickListener(this);
        tvUserAgreement.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        layoutLogin.setOnClickListener(this);
    }
}
