/*
 * Supplies a base screen that sets up an edge-to-edge window, an OkHttp and Retrofit client,
 * loading indicators, confirm dialogs, and permission and activity-result launchers for
 * subclasses. onCreate builds the HTTP client and API service before it runs the subclass hooks
 * setContentLayout, initViews, initData, setViews and onInitViews, then registers the launchers
 * and listeners. Network calls go through handleCallState, which picks a loading UI by
 * callbackType and hands the call to the presenter. handleResponse and onTaskStateChanged use the
 * same type to close that UI, and every response is checked for an expired session. A header
 * interceptor attaches the shared token held in UserUtils, loading it from stored user info when
 * it is empty.
 */
package com.telririx.lib.activity;

import callback.ActivityCallback;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import dialog.ConfirmDialog;

import popup.listener.ConfirmCallback;
import popup.listener.OnCancelListener;
import popup.listener.PopupEventAdapter;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.telririx.lib.api.ApiAskService;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;
import com.telririx.lib.view.LoadingView;
import com.tbruyelle.rxpermissions2.RxPermissions;

import cc.idphoto.ai.app.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import permission.PermissionMessages;

import login.SessionEvent;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import presenter.Presenter;

import screen.ScreenUtils;
import presenter.TaskStateListener;

import listener.ResponseHandler;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * T is the response body type of the calls passed to handleCallState.
 */
public abstract  class BaseActivity <T> extends AppCompatActivity implements View.OnClickListener, ActivityCallback, TaskStateListener, ResponseHandler {
    /**
     * clickCount is only set back to 0 here, by resetClickCount and by the delayed reset after
     * permission results; popupState goes back to -1 whenever the confirm dialog is dismissed,
     * confirmed or cancelled.
     */
    public int clickCount = 0, popupState = -1;
    public Handler handler = new Handler();
    public Intent intent;
    public Presenter presenter;
    public InputMethodManager inputMethodManager;
    /**
     * Raw launchers assigned in onCreate by the two register methods; launchForResult and
     * launchPermissionRequest do nothing while they are null.
     */
    public ActivityResultLauncher activityLauncher, permissionLauncher;
    /**
     * Stamped by launchPermissionRequest and compared with the arrival time of the permission
     * result.
     */
    public long permissionRequestTime;
    public HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Log.e("RetrofitLog", message));
    public OkHttpClient httpClient;
    public ApiAskService apiService, customApiService;
    public Retrofit retrofit;
    public LinearLayoutManager layoutManager;//布局管理器
    public LoadingView loadingView;
    public LoadingPopupView loadingPopup;//加载动画

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the whole back stack is popped inclusively, so the new instance starts
        // with no back-stack entries restored from the old one.
        if (savedInstanceState != null) {//恢复时清空fragment回退栈
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Together with the transparent colour below, content draws behind the status bar;
        // setStatusBarHeight sizes a spacer view to make room for it.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//内容延伸到状态栏下方
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        presenter = new Presenter(this);
        // BODY level logs request and response headers and bodies through the RetrofitLog tag at
        // error level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // httpClient must exist before initApiService, because both Retrofit builders pass it as
        // their client. Interceptors run in the order they are added, so the logger sees each
        // request before the token and photoId headers are attached.
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(headerInterceptor)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        initApiService();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A default loading popup exists before any layout work, so type 3 in handleCallState has
        // something to show even if showLoading was never called.
        loadingPopup = new ConfirmDialog.DialogBuilder(BaseActivity.this)
                .dismissOnTouchOutside(false)//点击屏幕消失
                .dismissOnBackPressed(false)//点击返回键消失
                .loading("加载中...");
        // setContentLayout has to run before bindLoadingView, which looks up R.id.loadingView in
        // the inflated layout. A layout without that view leaves loadingView null, and the
        // view-based loading calls then do nothing.
        setContentLayout();
        initViews();
        bindLoadingView();
        initData();
        setViews();
        onInitViews();
        // registerForActivityResult must be called before the activity is started, which is why
        // both launchers are registered inside onCreate.
        registerActivityLauncher();
        registerPermissionLauncher();
        setListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeRefresh();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up action closes this activity instead of navigating to a declared parent.
        finish();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onEmptyCallback() {

    }

    public Map<String, Object> requestHeaders;
    /**
     * Runs on OkHttp's calling thread for each request made through httpClient. When the shared
     * token is empty, it parses the stored user info JSON and caches its token field. A parse
     * failure is printed, and the request goes on with an empty token header.
     */
    public Interceptor headerInterceptor = new Interceptor() {
        @NonNull
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            if (StringUtils.isEmpty(UserUtils.token)) {
                String userInfo = SharedUtils.getUserInfo(BaseActivity.this);
                if (!StringUtils.isEmpty(userInfo)) {
                    try {
                        JSONObject infoJson = new JSONObject(userInfo);
                        if (infoJson.has("token")) {
                            UserUtils.token = infoJson.getString("token");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // addHeader appends, so a token header already on the call is not replaced. The token
            // is read once: another thread may clear it between two reads.
            String token = UserUtils.token;
            Request newRequest = chain.request()
                    .newBuilder()
                    .addHeader("token", StringUtils.isEmpty(token) ? "" : token)
                    .addHeader("photoId", SharedUtils.getPhotoID(getBaseContext()))
                    .build();
            return chain.proceed(newRequest);
        }
    };

    @Override
    public void onResumeRefresh() {

    }

    public void startIntent(Intent intent) {
        startActivity(intent);
    }

    public void startIntentForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void openActivity(Class origin) {
        // The intent field is overwritten on each call, so it holds the last intent started here
        // or in showPermissionDenied.
        intent = new Intent(this, origin);
        startActivity(intent);
    }

    public void onInitViews() {

    }

    /**
     * 3 shows the loading popup, 1 goes through showLoading, 2 shows loadingView. Any other value
     * starts the call with no loading UI.
     */
    public void handleCallState(Call<T> call, int callbackType) {
        if (callbackType == 3) {
            showLoadingPopup();
        } else if (callbackType == 1) {
            showLoading("");
        } else if (callbackType == 2) {
            showLoadingView();
        }
        // The presenter later reports back through handleResponse or onTaskStateChanged with this
        // same callbackType.
        presenter.execute(call, callbackType);
    }

    public void initCustomApiService(String baseUrl) {
        // Replaces the shared retrofit field with a client for baseUrl. apiService keeps the
        // service built in onCreate. Retrofit rejects a baseUrl whose path does not end in '/'.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        customApiService = retrofit.create(ApiAskService.class);
    }

    public void initApiService() {
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedUtils.getBaseUrl(this))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        apiService = retrofit.create(ApiAskService.class);
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserBean() {
        // A cached user whose expiry time is still ahead is kept. Otherwise the cache is cleared
        // and rebuilt from the stored JSON. The stored user is only accepted when it is not marked
        // quit and the current time is more than 15 * 60 = 900 units of this clock before expiry.
        // For example, with expiry 10000, a time of 9000 is accepted, but 9200 is not (9200 >=
        // 9100), which leaves userBean null.
        Long currentTime = DateUtils.getCurrentTime();
        if (UserContact.userBean != null && UserContact.userBean.getExpireTime() > currentTime) {
            return;
        }
        UserContact.userBean = null;
        String userInfo = SharedUtils.getUserInfo(this);
        if (!TextUtils.isEmpty(userInfo)) {
            UserBean userBean = new Gson().fromJson(userInfo, UserBean.class);
            if (userBean != null && !userBean.isQuit() && currentTime < userBean.getExpireTime() - 15 * 60) {
                UserContact.userBean = userBean;
            }
        }
    }

    public final void bindLoadingView() {
        loadingView = findViewById(R.id.loadingView);
        if (loadingView != null) {
            loadingView.setRetryListener(this);
        }
    }

    public final void handleTokenExpiry(retrofit2.Response response) {
        // Parsing runs on a new thread, so the event is posted from that thread. The body is
        // turned back into JSON with Gson. A stateCode of 80003 clears the shared token, which
        // makes headerInterceptor read it from storage again on the next request, and posts a
        // SessionEvent of type 4444. A body that is not a JSON object ends in a caught
        // JSONException.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(new Gson().toJson(response.body()));
                    if (jsonObject.has("stateCode") && jsonObject.getInt("stateCode") == 80003) {
                        UserUtils.token = null;
                        SessionEvent message = new SessionEvent();
                        message.setType(4444);
                        EventBus.getDefault().post(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void handleResponse(retrofit2.Response response, int callbackType) {
        // Mirrors the loading UI chosen in handleCallState: type 2 hides the loading view, types 1
        // and 3 close the popup.
        if (callbackType == 2) {
            hideLoadingView();
        } else if (callbackType == 3 || callbackType == 1) {
            dismissLoadingPopupIfVisible();
        }
        // Runs for every response, whatever the callbackType.
        handleTokenExpiry(response);
    }

    public void setBoldText(TextView textView) {
        textView.getPaint().setFakeBoldText(true);
    }

    public void showConfirmDialog(String title, String detail, String cancelText, String okText, int okColor) {
        // okColor is set before the dialog is built. #282828 is restored both in onDismiss and 800 ms
        // after showing, whichever runs first.
        ConfirmDialog.setPrimaryColor(okColor);
        new ConfirmDialog.DialogBuilder(BaseActivity.this).setPopupCallback(new PopupEventAdapter() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                // Dismissal runs after confirm or cancel as well, so popupState ends at -1 on
                // every way out of the dialog.
                popupState = -1;
                ConfirmDialog.setPrimaryColor(Color.parseColor("#282828"));
            }
        }).asConfirm(title, detail, cancelText, okText, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                onConfirmAction();
                popupState = -1;
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                popupState = -1;
            }
        }, false).show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    public void onConfirmAction() {

    }

    public void showLoading(String text) {
        // A popup still showing is closed before its reference is replaced; nothing could close
        // it afterwards.
        dismissLoadingPopupIfVisible();
        if (!StringUtils.isEmpty(text)) {
            loadingPopup = new ConfirmDialog.DialogBuilder(this)
                    .dismissOnTouchOutside(false)//点击屏幕消失
                    .dismissOnBackPressed(false)//点击返回键消失
                    .loading(text);
        } else {
            loadingPopup = new ConfirmDialog.DialogBuilder(this)
                    .dismissOnTouchOutside(false)//点击屏幕消失
                    .dismissOnBackPressed(false)//点击返回键消失
                    .loading();
        }
        showLoadingPopup();
    }


    public void showLoadingPopup() {
        // The popup is only shown while it is dismissed, so repeated calls never show it twice.
        if (loadingPopup != null && loadingPopup.isDismiss()) {
            loadingPopup.show();
        }
    }

    public void dismissLoadingPopupIfVisible() {
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
        }
    }

    public void setStatusBarHeight(View statusBarView) {
        // Uses LinearLayout params, so it fits a spacer whose parent is a LinearLayout; the height
        // is the device status bar height.
        statusBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight()));
    }

    public void showLoadingView() {
        // Only GONE becomes VISIBLE; a view that is INVISIBLE is left as it is.
        if (loadingView != null && loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoadingError() {
        if (loadingView != null) {
            loadingView.showError();
        }
    }

    public void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskStateChanged(String msg, int callbackType) {
        // Type 2 switches loadingView to its error state instead of hiding it. Its retry listener
        // is this activity, set in bindLoadingView, so onClick handles the retry.
        if (callbackType == 2) {
            showLoadingError();
        } else if (callbackType == 3 || callbackType == 1) {
            dismissLoadingPopupIfVisible();
        }
    }

    /**
     * 注册 ActivityResultLauncher（在 onCreate 中调用）
     */
    public final void registerActivityLauncher() {
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        onActivityResultReceived(result);
                    }
                }
        );
    }

    /**
     * 接收Activity返回结果的方法，子类可以重写
     *
     * @param result 返回结果
     */
    public void onActivityResultReceived(ActivityResult result) {
        // 子类实现具体逻辑
    }

    /**
     * 注册权限请求的 ActivityResultLauncher
     */
    public final void registerPermissionLauncher() {
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        Log.e("onActivityResult", result.toString());
                        Boolean allGranted = true;
                        try {
                            // The loop stops at the first denied permission. The explanation
                            // dialog appears only when the result arrives within 300 ms of
                            // launchPermissionRequest. A permission with no entry in
                            // PermissionMessages gives a null text, and showPermissionDenied then
                            // returns without a dialog. Exceptions in the loop are ignored, and
                            // clickCount is still reset.
                            for (String key : result.keySet()) {
                                if (!result.get(key)) {
                                    allGranted = false;
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - permissionRequestTime < 300L) {
                                        showPermissionDenied(PermissionMessages.messages.get(key));
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                        }
                        resetClickCountDelayed(allGranted);
                    }
                }
        );

    }

    public void requestPermissions(String... permissions) {
        // RxPermissions.request emits a single Boolean for the whole set, true only when every
        // permission is granted.
        new RxPermissions(BaseActivity.this).request(permissions).subscribe(new Observer<Boolean>() {
            @Override
            public void onComplete() {
                // clickCount is reset once the stream completes, after the single result has been
                // handled.
                resetClickCount();
            }

            @Override
            public void onSubscribe(Disposable taskHandle) {

            }

            @Override
            public void onNext(Boolean result) {
                if (result) {
                    onPermissionAllowed();
                } else {
                    ToastUtils.show(BaseActivity.this, "授权被拒绝");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    public void resetClickCount() {
        clickCount = 0;
    }

    /**
     * 启动带返回结果的 Activity（可重写 onActivityResultReceived 处理结果）
     *
     * @param intent 目标 Intent
     */
    public void launchForResult(Intent intent) {
        if (activityLauncher != null) {
            activityLauncher.launch(intent);
        }
    }

    /**
     * 启动权限申请
     *
     * @param permissions 需要申请的权限数组
     */
    public void launchPermissionRequest(String[] permissions) {
        if (permissionLauncher != null) {
            permissionRequestTime = System.currentTimeMillis();
            permissionLauncher.launch(permissions);
        }
    }

    // 显示权限被拒绝的说明
    public void showPermissionDenied(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        new ConfirmDialog.DialogBuilder(BaseActivity.this).asConfirm("授权提醒", "授权失败，请授予" + msg, "取消", "前往授权", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // Opens the system details page for this app's package so the user can grant the
                // permission there; NEW_TASK lets the settings screen start in its own task.
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startIntent(intent);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
            }
        }, false).show();
    }

    public void onPermissionAllowed() {

    }


    public void resetClickCountDelayed(Boolean allGranted) {
        // Posted on the main handler, so clickCount is cleared 50 ms after the result callback
        // returns.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickCount = 0;
            }
        }, 50);
    }

    public void hideKeyboard() {
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                // When no view has focus, getCurrentFocus returns null; the resulting exception is
                // caught, and the keyboard is left as it is.
                inputMethodManager.hideSoftInputFromWindow(BaseActivity.this.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

}
