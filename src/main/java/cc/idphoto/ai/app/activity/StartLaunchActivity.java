/*
 * Runs the launch screen. On first launch it shows a consent dialog; once the user agrees, or on
 * any later launch, it requests the user session, then the app configuration, and opens
 * HomeActivity after a delay. Network replies come back through handleResponse, which posts them
 * to launchHandler, so all state changes happen on the handler's looper. Several delayed 20001
 * messages can be queued at once, and launchHandled makes sure only the first one opens the home
 * screen. Consent is stored through SharedUtils, which decides which path setViews and initData
 * take.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.telririx.lib.utils.StringUtils;

import cc.idphoto.ai.app.R;
import com.google.gson.Gson;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.bean.ProjectInfoBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class StartLaunchActivity extends BaseActivity {
    private UserLoginBean loginBean;
    private ProjectInfoBean projectInfo;
    private Message message;
    private LinearLayout mainLayout;
    private LinearLayout agreementLayout;
    private RelativeLayout dialogLayout;
    private TextView titleText;
    private TextView agreementText;
    private TextView permissionText;
    private AppCompatButton agreeButton;
    private TextView refuseButton;
    /**
     * Set by the first 20001 message and by onDestroy; once true, later 20001 messages do nothing,
     * so HomeActivity opens at most once.
     */
    private boolean launchHandled=false;//重新进入不重复 打开主页
    /**
     * Picks the delay after the login reply: 1000 ms normally, 300 ms when the consent dialog was
     * just shown (setViews clears it), because the user has already waited on the dialog.
     */
    private boolean longDelay=true;
    /**
     * Bound to the looper of the creating thread, so messages from handleResponse are handled in
     * order there; what 1 is the login reply, 2 is the config reply, and 20001 is the timed jump
     * to the home screen.
     */
    private Handler launchHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Messages with any other what, such as 0 from an unrecognised response body, fall
            // through every case and are ignored.
            switch (msg.what) {
                //登录
                case 1:
                    loginBean= (UserLoginBean) msg.obj;
                    // A user is stored only when the reply has stateCode 0, non-null data and a
                    // status other than 0; every other outcome clears the stored user, so a stale
                    // login never survives a failed or empty reply.
                    if(loginBean!=null&&loginBean.getStateCode()==0){
                        if(loginBean.getData()!=null) {
                            if(loginBean.getData().getStatus()!=0) {
                                SharedUtils.setUserInfo(StartLaunchActivity.this, new Gson().toJson(loginBean.getData()));
                                UserContact.userBean = loginBean.getData();
                                SharedUtils.getUserInfoQuit(StartLaunchActivity.this);
                            }else {
                                SharedUtils.setUserInfo(StartLaunchActivity.this,null);
                            }
                        }else {
                            SharedUtils.setUserInfo(StartLaunchActivity.this,null);
                        }
                    }else{
                        SharedUtils.setUserInfo(StartLaunchActivity.this,null);
                    }
                    //用户已保存，配置请求携带其token
                    loadAppConfig();
                    // Queues another home jump after the login reply; together with the one from
                    // initData or agreeAndStart, whichever fires first wins and the other is
                    // dropped by the launchHandled check.
                    sendEmptyMessageDelayed(20001,longDelay?1000:300);
                    break;
                //配置
                case 2:
                    // Stored in the field before saveProjectConfig runs, because that method reads
                    // projectInfo rather than taking a parameter.
                    projectInfo= (ProjectInfoBean) msg.obj;
                    //执行保存
                    if(projectInfo!=null&&projectInfo.getStateCode()==0&&projectInfo.getData()!=null) {
                        UserContact.projectBean=projectInfo.getData();
                        saveProjectConfig();
                    }
                    break;
                case 20001:
                    // Guards against the second of the two queued 20001 messages.
                    if(launchHandled)break;
                    launchHandled=true;
                    openActivity(HomeActivity.class);
                    finish();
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
        mainLayout=findViewById(R.id.main_root_layout);
        agreementLayout=findViewById(R.id.agreement_root_layout);
        dialogLayout=findViewById(R.id.main_dialog_layout);
        titleText=findViewById(R.id.agreement_title_text);
        agreementText=findViewById(R.id.agreement_text);
        permissionText=findViewById(R.id.agreement_permission_text);
        agreeButton=findViewById(R.id.agreement_confirm_btn);
        refuseButton=findViewById(R.id.agreement_cancel_btn);
    }

    @Override
    public void setListeners() {
        agreeButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // When consent was given earlier, a 2000 ms fallback jump is queued, so the home screen
        // still opens if the startup request never answers.
        if(SharedUtils.getAgreement(this)) {
            launchHandler.sendEmptyMessageDelayed(20001,2000);
        }
    }

    @Override
    public void setViews() {
        // No stored consent means the dialog is shown and no request is sent until agreeAndStart
        // runs.
        if(!SharedUtils.getAgreement(StartLaunchActivity.this)) {
            //显示
            mainLayout.setVisibility(View.GONE);
            agreementLayout.setVisibility(View.VISIBLE);
            dialogLayout.setVisibility(View.VISIBLE);
            showAgreementText();
            longDelay=false;
        }else{
            //隐藏
            mainLayout.setVisibility(View.VISIBLE);
            agreementLayout.setVisibility(View.GONE);
            dialogLayout.setVisibility(View.GONE);

            // Only reached with consent on record; the reply continues the chain through handler
            // case 1.
            requestStartup();

        }
    }
    /**
     * Builds request headers from the package version, device release and model, and, when a user
     * is saved, a signed identity block; then sends userStart, whose UserLoginBean reply becomes
     * handler message 1.
     */
    private void requestStartup() {
        requestHeaders = new HashMap<>();
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // versionName gets a "v" prefix, so version 2.3 is sent as v2.3; on
            // NameNotFoundException the version headers and UserContact values are left unset.
            requestHeaders.put("appVer", "v" + packageInfo.versionName);
            UserContact.appVer=packageInfo.versionName;
            UserContact.verCode=packageInfo.versionCode;
            SharedUtils.setVerCode(this,UserContact.verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        requestHeaders.put("appName", "AI证件照OP");
        requestHeaders.put("mobileVer", Build.VERSION.RELEASE);
        //限制手机型号长度
        requestHeaders.put("mobileModel", Build.MODEL.length() > 15 ? "未知" : Build.MODEL);
        requestHeaders.put("type", "1");
        // Identity headers are added only when stored user JSON exists; if it does not parse, the
        // request goes out without them.
        if(SharedUtils.getUserInfo(StartLaunchActivity.this)!=null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(SharedUtils.getUserInfo(StartLaunchActivity.this));
                // Unix time in whole seconds; the same value is sent as the timestamp header and
                // passed to getProjectState, so the state value is tied to this request's
                // timestamp.
                String timestamp = System.currentTimeMillis() / 1000 + "";
                String unionid = jsonObject.has("unionid") ? jsonObject.getString("unionid") : "";
                // A missing unionid is passed as an empty string, so state is still computed for
                // users without one.
                String state = NativeUtils.getProjectState(unionid, timestamp);
                requestHeaders.put("sys", "android");
                requestHeaders.put("timestamp", timestamp);
                requestHeaders.put("state", state);
                requestHeaders.put("unionid", jsonObject.has("unionid") ? jsonObject.getString("unionid") : "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The numeric tag 0 is not used to route replies; handleResponse tells them apart by body
        // type instead.
        handleCallState(apiService.userStart("cc.idphoto.ai.app",requestHeaders), 0);
    }

    private void loadAppConfig(){
        // Called from handler case 1, after the stored user has been written or cleared, so it
        // always runs after the login reply; its ProjectInfoBean reply becomes handler message 2.
        initCustomApiService("https://api.config.example/");
        handleCallState(customApiService.appInfo("cc.idphoto.ai.app"), 0);
    }

    //用户协议
    private void showAgreementText(){
        String appName=getString(R.string.app_name);
        // Falls back to a fixed name when the app_name resource is empty, so the title and the
        // minor-policy link text are never blank.
        if(TextUtils.isEmpty(appName)){
            appName="本软件";
        }
        titleText.setText("感谢您信任并使用"+appName);
        String allStr="我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在您使用我们的产品前，请您仔细阅读《服务协议》与《隐私政策》的各项内容，并确认完全了解我们对您的个人信息收集处理规则，以及第三方SDK使用目的、方式、范围。如您是未满18周岁的未成年人，请您在监护人陪同下共同阅读《"+appName+"未成年人隐私保护政策》。在使用我们的产品，个人信息保护前，特向您说明如下：";
        SpannableString spannableString=new SpannableString(allStr);
        // The span ranges are fixed character offsets into allStr, so any edit to the text before
        // them shifts which characters become clickable and coloured.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
               //跳转服务协议
                openProtocolPage();
            }
        },49,55,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.purple_200)),49,55,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //跳转隐私政策
                openPrivacyPage();
            }
        },56,62,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.purple_200)),56,62,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The end offset adds appName.length() because the app name is inserted inside this link's
        // text; a four-character name, for example, moves the end from 150 to 154.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                //跳转未成年人隐私政策
                openChildPolicyPage();
            }
        },138,150+appName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.purple_200)),138,150+appName.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        agreementText.setText(spannableString);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());

        String allPermissionStr="1.为了向您提供更好的证件照执照体验，我们使用腾讯Bugly SDK，收集您的手机设备信息（包含IMEI、MAC地址、系统版本、型号、Android ID），获取运行中进程信息，Crash环境（Crash信息及线程堆栈、ROM/RAM/SD卡容量、网络/语言等状态） 用于统计分析产品使用过程中的问题与安全风险，优化产品。\n" +
                "2.在您制作证件照时，我们会申请您的系统相册、相机、以及存储权限，用于选择照片进行证件照制作，存储证件照制作电子照。\n" +
                "3.在您分享证件照时，我们会获取您的软件安装列表，以实现分享证件照到其他应用的服务。\n" +
                "4.在您注册或登录账号时，我们会获取到您的头像、昵称、unionid、及绑定手机信息（第三方快捷登录同此），用于完善用户信息。";
        permissionText.setText(allPermissionStr);
    }

    //同意并开始
    public void agreeAndStart(){
        //隐藏
        mainLayout.setVisibility(View.VISIBLE);
        // Consent is saved before the startup request and before crash reporting starts, so crash
        // reporting begins only after the user agrees, and a later launch skips the dialog.
        agreementLayout.setVisibility(View.GONE);
        dialogLayout.setVisibility(View.GONE);
        //缓存同意隐私协议
        SharedUtils.setAgreement(StartLaunchActivity.this,true);

        //请求启动
        requestStartup();
        //初始化
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        // A fallback jump after 1200 ms; the login reply queues its own 300 ms jump because
        // longDelay was cleared when the dialog was shown.
        launchHandler.sendEmptyMessageDelayed(20001,1200);
    }

    @Override
    public void handleResponse(Response response, int tag) {
        super.handleResponse(response, tag);
        // A new Message is built for each reply, because a Message that has been queued cannot be
        // sent again.
        message=new Message();
        // Only the two known body types get a what value; anything else stays at 0 and the handler
        // ignores it.
        if(response.body() instanceof UserLoginBean){
            message.what=1;
        }else if(response.body() instanceof ProjectInfoBean){
            message.what=2;
        }
        message.obj=response.body();
        launchHandler.sendMessage(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //已离开启动页：不再打开主页，也不再等待打开
        launchHandled=true;
        // Removes pending jumps so a destroyed launch screen never starts HomeActivity.
        launchHandler.removeMessages(20001);
    }


    @Override
    public void onClick(@NonNull View v) {
        switch (v.getId()) {
            case R.id.agreement_confirm_btn:
                agreeAndStart();
                break;
            // Declining closes the screen without saving consent, so the dialog appears again on
            // the next launch.
            case R.id.agreement_cancel_btn:
                finish();
                break;
        }
    }
    //查看协议
    public void openProtocolPage() {
        // The url extra carries the app name as a query value; no title extra is set, so
        // WebBrowseActivity shows the page's own title.
        intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.pages.example/m/idphoto/protocol.html?name="+getString(R.string.app_name));
        startIntent(intent);
    }

    //隐私政策
    public void openPrivacyPage() {
        intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.pages.example/m/idphoto/v1/privacy.html?name="+getString(R.string.app_name)+"&a=a9");
        startIntent(intent);
    }

    //未成年隐私政策
    private void openChildPolicyPage(){
        // Unlike the other two pages, this one passes a fixed title, which stops WebBrowseActivity
        // from replacing it with the page title.
        intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("title", "未成年人隐私保护政策");
        intent.putExtra("url", "http://m.pages.example/m/children-privacy.html?name=" + getString(R.string.app_name)+"&&a=a9");
        startIntent(intent);
    }

    //保存
    private void saveProjectConfig(){
        // Any exception stops saving at the step where it happens and is ignored, so fields after
        // that step keep their previously cached values.
        try {
            // The three URLs, the mpId and the merchant are written only when non-empty, so an
            // empty value in the reply keeps the cached one; the fields after these are written
            // every time.
            if (!StringUtils.isEmpty(projectInfo.getData().getBaseUrl())) {
                //存缓存
                SharedUtils.setBaseUrl(this, projectInfo.getData().getBaseUrl());
            }
            if (!StringUtils.isEmpty(projectInfo.getData().getBaseWxPayUrl())) {
                //存缓存
                SharedUtils.setWxPayUrl(this, projectInfo.getData().getBaseWxPayUrl());
            }
            if (!StringUtils.isEmpty(projectInfo.getData().getPayStatusUrl())) {
                //存缓存
                SharedUtils.setPayStatusUrl(this, projectInfo.getData().getPayStatusUrl());
            }
            if (!StringUtils.isEmpty(projectInfo.getData().getWx().getMpId())) {
                SharedUtils.setMpID(this, projectInfo.getData().getWx().getMpId());
            }
            if (!StringUtils.isEmpty(projectInfo.getData().getWx().getMerchant())) {
                SharedUtils.setMerchant(this, projectInfo.getData().getWx().getMerchant());
            }
            // getWx() and getIsMp() are dereferenced here without a null check; a null here falls
            // into the catch below.
            SharedUtils.setIsMp(this, projectInfo.getData().getWx().getIsMp().toString());
            SharedUtils.setPayWap(this, projectInfo.getData().getWx().getPayWap());
            SharedUtils.setRepair(this, projectInfo.getData().getRepair());
            SharedUtils.setRepairDesc(this, projectInfo.getData().getRepairDesc());
            SharedUtils.setRepairTime(this, projectInfo.getData().getRepairTime());
            SharedUtils.setBaseMultiPrice(this, projectInfo.getData().getMultiPrice());
            //存缓存版本
            if (projectInfo.getData().getVersion() != null && projectInfo.getData().getVersion().getOp() != null) {
                // Overwrites the verCode saved from the package in requestStartup whenever the
                // config supplies a version op.
                SharedUtils.setVerCode(this, projectInfo.getData().getVersion().getOp());
            }
            if (projectInfo.getData().getVersion() != null) {
                SharedUtils.setAppLogoUrl(this, projectInfo.getData().getVersion().getLogoUrl());
            }
        }catch (Exception e){}
    }
}
