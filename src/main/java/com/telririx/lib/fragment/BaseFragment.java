/*
 * Base fragment that builds its networking, loading UI and permission handling inside
 * onCreateView, then calls the subclass hooks initView, initData, initListener and afterInit in
 * that fixed order. Each inflation gets an OkHttp client whose interceptors log traffic and attach
 * a token and a photoId header, plus a Retrofit ApiAskService built on that client. Presenter
 * results come back through onSuccess and onFailure. Status 2 drives the inline loadingView, while
 * 1 and 3 close the loading popup. Every success also starts a background check that clears the
 * static UserUtils.token and posts a session event when stateCode is 80003. Permission requests
 * record their start time so that an almost instant denial can offer a shortcut to the system
 * settings.
 */
package com.telririx.lib.fragment;

import lifecycle.ResultCallback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telririx.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.telririx.lib.api.ApiAskService;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserUtils;
import com.telririx.lib.view.LoadingView;

import cc.idphoto.ai.app.R;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import network.ActionCallback;

import login.SessionEvent;

import presenter.Presenter;
import presenter.StatusListener;

import permission.PermissionMessages;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import org.greenrobot.eventbus.EventBus;

import popup.listener.ConfirmCallback;
import popup.listener.OnCancelListener;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import dialog.ConfirmDialog;

public abstract class BaseFragment<T> extends Fragment implements
        ResultCallback,
        View.OnClickListener,
        StatusListener,
        ActionCallback {

    public InputMethodManager inputMethodManager;
    public LoadingPopupView loadingPopup;
    public Retrofit retrofit;
    public OkHttpClient httpClient;
    public ApiAskService apiService;
    public Presenter presenter;
    public View rootView;
    public LoadingView loadingView;
    /**
     * Must be set by initLayout, because onCreateView inflates it on the very next step.
     */
    public int layoutResId;
    /**
     * Put back to 0 by resetRequestGuard 50 ms after each permission result arrives.
     */
    public int requestGuard = 0;
    public int lastResultCode = -1;
    /**
     * Shared by openActivity and the settings dialog, so each call overwrites the previous Intent.
     */
    public Intent intent;
    public ActivityResultLauncher permissionLauncher;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    public Handler handler = new Handler();
    /**
     * Wall-clock millis of the most recent launch, compared in the permission callback to tell an
     * instant denial from a user choice.
     */
    public long permissionRequestTime;

    /**
     * Logs every line at error level under the tag RetrofitLog; the level and token redaction are
     * set in onCreateView.
     */
    public HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            Log.e("RetrofitLog", message);

        }
    });
    public Interceptor tokenInterceptor = new Interceptor() {
        @NonNull
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            // Refills the shared token from stored user info only while it is empty. A parse error
            // is printed and the request still goes out with an empty token header.
            if (StringUtils.isEmpty(UserUtils.token)) {
                String userInfo = SharedUtils.getUserInfo(getActivity());
                if (!StringUtils.isEmpty(userInfo)) {
                    try {
                        JSONObject infoJsonObject = new JSONObject(userInfo);
                        if (infoJsonObject.has("token"))
                            UserUtils.token = infoJsonObject.getString("token");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Read once: another thread may clear it between two reads.
            String token = UserUtils.token;
            // The token header is an empty string when there is no token, so the header is always
            // sent.
            Request newRequest = chain.request().newBuilder()
                    .addHeader("token", StringUtils.isEmpty(token) ? "" : token)
                    .addHeader("photoId", SharedUtils.getPhotoID(getActivity()))
                    .build();
            return chain.proceed(newRequest);//可以拿到服务器返回结果，response
        }
    };

    /**
     * On a status-2 failure the inline view moves to its error state instead of being hidden,
     * which leaves retry available.
     */
    private void stopLoading() {
        if (loadingView != null) {
            loadingView.showError();
        }

    }

    private void initLoadingView() {
        // The view is optional: a layout without R.id.loadingView leaves it null, and every later
        // use checks for null.
        loadingView = rootView.findViewById(R.id.loadingView);
        if (loadingView != null) {
            loadingView.setRetryListener(this);
        }
    }


    /**
     * Re-serialises the body with Gson on a new thread and inspects stateCode. A value of 80003
     * clears the shared token and posts a session event of type 4444 from that worker thread. A
     * null body ends in a caught JSONException and posts nothing.
     */
    private void checkLoginExpired(final retrofit2.Response response) {
        Thread checkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Serialising the body back to JSON lets any response type be probed for stateCode
                // without knowing its class.
                Gson gson = new Gson();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(gson.toJson(response.body()));
                    if (jsonObject.has("stateCode")) {
                        int stateCode = jsonObject.getInt("stateCode");
                        if (stateCode == 80003) {//token过期
                            // Once the token is cleared, the next request makes tokenInterceptor
                            // read the stored user info again.
                            UserUtils.token = null;//token置空
                            SessionEvent eventMessage = new SessionEvent();
                            eventMessage.setType(4444);
                            // Posted from the worker thread, so each subscriber's EventBus thread
                            // mode decides where the event is handled.
                            EventBus.getDefault().post(eventMessage);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // start, not run, so the check runs alongside the caller and onSuccess returns at once.
        checkThread.start();
    }

    private void initPermissionLauncher() {
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        Log.e("onActivityResult", result.toString());
                        boolean allGranted = true;
                        try {
                            // The loop stops at the first denied permission, so at most one dialog
                            // appears, naming that permission.
                            for (String permissionKey : result.keySet()) {
                                if (!result.get(permissionKey)) {
                                    allGranted = false;
                                    //回调在300ms内返回时，提示前往设置授权
                                    long currentTime = System.currentTimeMillis();
                                    // For example, a request at 1000 ms answered at 1200 ms gives
                                    // 200 < 300 and shows the dialog, while an answer at 1500 ms
                                    // does not.
                                    if (currentTime - permissionRequestTime < 300) {
                                        // A permission missing from the messages map yields null,
                                        // and showPermissionDialog then returns without showing
                                        // anything.
                                        showPermissionDialog(PermissionMessages.messages.get(permissionKey));
                                    }
                                    break;
                                }
                            }
                        }catch (Exception e){

                        }
                        // Runs even if the loop threw, because the exception is caught just above.
                        resetRequestGuard(allGranted);

                    }
                });
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onSuccess(retrofit2.Response response, int status) {
        switch (status) {
            case 2:
                hideLoadingView();
                break;
            case 3:
            case 1:
                dismissLoadingPopup();
                break;

        }
        checkLoginExpired(response);
    }

    public void openIntent(Intent intent) {
        startActivity(intent);
    }

    public void openActivity(Class<?> cls) {
        intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    @Override
    public void onFailure(String result, int status) {
        switch (status) {
            case 2:
                stopLoading();
                break;
            case 3:
            case 1:
                dismissLoadingPopup();
                break;

        }
    }

    public void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void showPermissionDialog(String permissionName) {
        // A null or empty name shows no dialog at all.
        if (TextUtils.isEmpty(permissionName)) {
            return;
        }
        new ConfirmDialog.DialogBuilder(getActivity()).asConfirm("授权提醒", "授权失败，请授予" + permissionName, "取消", "前往授权", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                intent = new Intent();
                // NEW_TASK lets the settings screen open as its own task; the action and package
                // Uri target this app's system details page.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", "cc.idphoto.ai.app", null));
                openIntent(intent);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false).show();
    }

    public void initRetrofit() {
        // Needs httpClient to exist already. The base URL is read once here, so a changed stored
        // URL only takes effect after calling initRetrofit again. Retrofit rejects a base URL that
        // does not end in a slash.
        retrofit = new Retrofit.Builder()
                .baseUrl(SharedUtils.getBaseUrl(getActivity()))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();
        apiService = retrofit.create(ApiAskService.class);
    }

    public void requestPermissions(String permissions[]) {
        // Does nothing while the launcher is null, which is the case until onCreateView has
        // finished.
        if (permissionLauncher != null) {
            permissionRequestTime = System.currentTimeMillis();
            permissionLauncher.launch(permissions);
        }
    }

    public void resetRequestGuard(Boolean allGranted) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestGuard = 0;
            }
        }, 50);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Has to run before inflation, since it supplies layoutResId.
        initLayout();
        rootView = inflater.inflate(layoutResId, null);
        presenter = new Presenter<>(this);
        // BODY logs full request and response bodies. Because logging is added first, it records
        // each request before tokenInterceptor adds its headers.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("token");
        // Calls give up after 5 s of connecting or 10 s without reading data.
        httpClient = new OkHttpClient
                .Builder()
                .addInterceptor(loggingInterceptor)
                .addInterceptor(tokenInterceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        loadingPopup = new ConfirmDialog.DialogBuilder(getActivity())
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .loading("加载中...");
        // Comes after httpClient is built, because Retrofit is given that client.
        initRetrofit();
        initView();
        // Runs after initView, so loadingView is still null inside initView.
        initLoadingView();
        initData();
        initListener();
        afterInit();
        // Registered last, so on first creation a requestPermissions call from any of the earlier
        // hooks finds the launcher null and does nothing.
        initPermissionLauncher();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subclasses get this hook on every resume, including the first one.
        onPageResume();
    }

    public void setBoldText(TextView textView) {
        // Thickens strokes through the Paint, so no bold typeface is needed.
        textView.getPaint().setFakeBoldText(true);
    }

    public void dismissLoadingPopup() {
        // Dismisses only when the popup is showing, so repeated callbacks are harmless.
        if (loadingPopup != null && loadingPopup.isShow()) {
            loadingPopup.dismiss();
        }
    }
}
