/*
 * Launch screen that requires the user to accept the agreement, then sends a user start request
 * and an app config request, stores their results, and opens HomeActivity. If the agreement was
 * accepted before, initData sends the requests at once and setViews sets a 2000 ms fallback timer.
 * Otherwise a dialog that cannot be dismissed waits for onAgree or onDisagree. Replies go from
 * handleResponse to the handler, which saves or clears the user info, copies config values into
 * SharedUtils and schedules message 20001. hasNavigated lets only the first 20001 open
 * HomeActivity.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telririx.lib.utils.StringUtils;

import cc.idphoto.ai.app.view.AgreementView;

import com.google.gson.Gson;
import cc.idphoto.ai.app.R;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.bean.ProjectInfoBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import dialog.ConfirmDialog;

/**
 * 启动页
 */
public class StartActivity extends BaseActivity implements AgreementView.AgreementListener {

    public TextView appNameText;

    /**
     * Created in initViews, given its listener in setListeners and shown as dialog content in
     * initData, so those calls must run in that order.
     */
    public AgreementView agreementView;

    public Message responseMessage;
    public UserLoginBean userLoginBean;
    public ProjectInfoBean projectInfoBean;

    /**
     * Several 20001 messages can be queued: from setViews, the login reply and onAgree. This
     * flag is set by the first one, or by onDestroy, so HomeActivity is opened only once and not
     * after the screen is left.
     */
    public boolean hasNavigated = false;
    /**
     * Stays true when the agreement was accepted earlier; set to false before the agreement dialog
     * so that, after a fresh agreement, the login reply navigates after 300 ms instead of 1000.
     */
    public boolean longDelay = true;
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    // The user is kept only when the state code is 0, data is present and its
                    // status is non-zero. For example, status 0 clears the stored info and leaves
                    // UserContact.userBean unchanged.
                    userLoginBean = (UserLoginBean) msg.obj;
                    if (userLoginBean != null && userLoginBean.getStateCode() == 0) {
                        if (userLoginBean.getData() != null) {
                            if (userLoginBean.getData().getStatus() != 0) {
                                SharedUtils.setUserInfo(StartActivity.this, (new Gson()).toJson(userLoginBean.getData()));
                                UserContact.userBean = userLoginBean.getData();
                            } else {
                                SharedUtils.setUserInfo(StartActivity.this, null);
                            }
                        } else {
                            SharedUtils.setUserInfo(StartActivity.this, null);
                        }
                    } else {
                        SharedUtils.setUserInfo(StartActivity.this, null);
                    }
                    // Scheduled in every branch, so a failed or rejected login still leads to
                    // HomeActivity.
                    sendEmptyMessageDelayed(20001, longDelay ? 1000 : 300);
                    break;
                case 2:
                    // projectBean is set before saveProjectConfig, which reads projectInfoBean
                    // directly.
                    projectInfoBean = (ProjectInfoBean) msg.obj;
                    if (projectInfoBean != null) {
                        if (projectInfoBean.getStateCode() == 0) {
                            if (projectInfoBean.getData() != null) {
                                UserContact.projectBean = projectInfoBean.getData();
                                saveProjectConfig();
                            }
                        }
                    }
                    break;
                case 20001:
                    if (hasNavigated) {
                        return;
                    }
                    hasNavigated = true;
                    openActivity(HomeActivity.class);
                    finish();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_start);
    }


    @Override
    public void initViews() {
        appNameText = findViewById(R.id.tv_app_name);
        agreementView = new AgreementView(this);
    }

    @Override
    public void setListeners() {
        agreementView.setOnAgreeListener(this);
    }

    @Override
    public void setViews() {
        // Fallback timer for returning users: HomeActivity opens after 2000 ms even if no reply
        // arrives, whichever 20001 comes first wins.
        if (SharedUtils.getAgreement(this)) {
            handler.sendEmptyMessageDelayed(20001, 2000);
        }
    }

    @Override
    public void initData() {
        appNameText.setText(getString(R.string.app_name));
        if (SharedUtils.getAgreement(this)) {
            requestUserStart();
        } else {
            longDelay = false;
            // Back and outside touches are ignored, so the user must choose through the
            // AgreementView listener.
            new ConfirmDialog.DialogBuilder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(agreementView).show();
        }
    }

    /**
     * Switches customApiService to the config host and asks for this package's settings. The reply
     * comes back as a ProjectInfoBean, which the handler handles under code 2.
     */
    public final void requestAppInfo() {
        initCustomApiService("https://api.appsetup.example/");
        handleCallState(customApiService.appInfo("cc.idphoto.ai.app"), 0);
    }

    /**
     * Empty string values skip the write so earlier saved values stay. isMp, payWap and multiPrice
     * are written every time. Any exception, such as a missing wx section, stops the copy at that
     * point, and the values already written stay saved.
     */
    public final void saveProjectConfig() {
        try {
            if (!StringUtils.isEmpty(projectInfoBean.getData().getBaseUrl()))//主接口
                SharedUtils.setBaseUrl(this, projectInfoBean.getData().getBaseUrl());
            if (!StringUtils.isEmpty(projectInfoBean.getData().getBaseWxPayUrl()))
                SharedUtils.setWxPayUrl(this, projectInfoBean.getData().getBaseWxPayUrl());
            if (!StringUtils.isEmpty(projectInfoBean.getData().getPayStatusUrl()))
                SharedUtils.setPayStatusUrl(this, projectInfoBean.getData().getPayStatusUrl());
            if (!StringUtils.isEmpty(projectInfoBean.getData().getWx().getMpId()))
                SharedUtils.setMpID(this, projectInfoBean.getData().getWx().getMpId());
            if (!StringUtils.isEmpty(projectInfoBean.getData().getWx().getMerchant()))
                SharedUtils.setMerchant(this, projectInfoBean.getData().getWx().getMerchant());
            SharedUtils.setIsMp(this, projectInfoBean.getData().getWx().getIsMp().toString());
            SharedUtils.setPayWap(this, projectInfoBean.getData().getWx().getPayWap());
            SharedUtils.setBaseMultiPrice(this, projectInfoBean.getData().getMultiPrice());
        } catch (Exception e) {
        }
    }

    public final void requestUserStart() {
        // A new header map is built on each call, so headers from an earlier call do not carry
        // over.
        requestHeaders = new HashMap<>();
        PackageManager pm = StartActivity.this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            // The header gets a "v" with no space, for example "2.1.0" becomes "v2.1.0", while
            // UserContact.appVer keeps the bare name.
            requestHeaders.put("appVer", "v" + pi.versionName);
            UserContact.appVer = pi.versionName;
            // The inner assignment stores versionCode both in UserContact.verCode and in shared
            // preferences.
            SharedUtils.setVerCode(this, UserContact.verCode = pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        requestHeaders.put("appName", "AI证件照OP");
        requestHeaders.put("mobileVer", Build.VERSION.RELEASE);
        // Model names longer than 15 characters are replaced by "未知".
        requestHeaders.put("mobileModel", Build.MODEL.length() > 15 ? "未知" : Build.MODEL);
        requestHeaders.put("type", "1");
        try {
            // The signed headers are added only when user info is stored. The timestamp is in
            // seconds, for example 12345678 ms gives "12345". A missing unionid is sent as an
            // empty string, and the same empty string is passed to getProjectState.
            if (SharedUtils.getUserInfo(this) != null) {
                JSONObject obj = new JSONObject(SharedUtils.getUserInfo(this));
                String timestamp = (System.currentTimeMillis() / 1000) + "";
                // The state header is computed from the same unionid and timestamp that are sent
                // next to it, so all three values must come from this one pass.
                String state = NativeUtils.getProjectState(obj.has("unionid") ? obj.getString("unionid") : "", timestamp);
                requestHeaders.put("sys", "android");
                requestHeaders.put("timestamp", timestamp);
                requestHeaders.put("state", state);
                requestHeaders.put("unionid", obj.has("unionid") ? obj.getString("unionid") : "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both requests go out without waiting for each other, so their replies can arrive in
        // either order.
        handleCallState(apiService.userStart("cc.idphoto.ai.app", requestHeaders), 0);

        // Both requests are sent without waiting for each other; each reply comes back through
        // handleResponse.
        requestAppInfo();
    }

    @Override
    public void handleResponse(Response result, int action) {
        super.handleResponse(result, action);
        responseMessage = new Message();
        // A body of another type or a null body leaves what at 0, which the handler ignores.
        if (result.body() instanceof UserLoginBean) {
            responseMessage.what = 1;
        } else if (result.body() instanceof ProjectInfoBean) {
            responseMessage.what = 2;
        }
        responseMessage.obj = result.body();
        handler.sendMessage(responseMessage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the screen is left, no pending or later 20001 opens HomeActivity.
        hasNavigated = true;
        handler.removeMessages(20001);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDisagree() {
        finish();
    }

    @Override
    public void onAgree() {
        // Saved before the requests are sent, so the next launch skips the dialog. The 1200 ms
        // timer sends the user on even if the login reply is slow.
        SharedUtils.setAgreement(this, true);
        requestUserStart();
        handler.sendEmptyMessageDelayed(20001, 1200);
    }

    @Override
    public void onUserAgreementClick() {
        // Opens the same agreement page as SettingActivity, with the app name as a query
        // parameter.
        intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.webpages.example/m/idphoto/protocol.html?name=" + getString(R.string.app_name));
        startIntent(intent);
    }

    @Override
    public void onPrivacyClick() {
        intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.webpages.example/m/idphoto/v1/privacy.html?name=" + getString(R.string.app_name) + "&a=a9");
        startIntent(intent);
    }
}
