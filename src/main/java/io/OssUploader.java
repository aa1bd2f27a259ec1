/*
 * Reads the stored token and sends the file with an OkHttp PUT in the background. Every outcome
 * goes through report, which posts to the main thread and picks a listener method by whether a tag
 * was given and whether a URL came back. The listener is one static slot, so only the screen that
 * set it last gets results.
 */
package io;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.telririx.lib.bean.AliOssStsTokenBean;
import com.telririx.lib.utils.SharedUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

import callback.PayView;
import event.TokenEvent;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import oss.ConfigUtils;

/**
 * Uploads a picture to the storage that the stored token (ConfigUtils.stsType) names: PUT
 * endpoint + bucket + "/" + key, with the token in x-oss-security-token; its public URL is baseUrl
 * + key. The result reaches the listener on the main thread. Without a live token the home screen
 * is asked for a new one and the upload fails.
 */
public class OssUploader {
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Results that arrive while this is null are dropped.
     */
    private static PayView listener;

    public static void setOnAliOssUploadListener(PayView payView) {
        listener = payView;
    }

    /**
     * Untagged: success goes to onCloudImageUploaded and any failure to resetPaymentState.
     */
    public static void upload(Context context, String path, String key) {
        upload(context, path, key, null);
    }

    public static void uploadFile(Context context, String path, String key) {
        upload(context, path, key, null);
    }

    /**
     * A tagged upload reports to onPrintUpload / onStatusCallback, so it never counts as the
     * listener's own upload.
     */
    public static void upload(Context context, String path, String key, String tag) {
        // Expiration is in seconds, and a token whose expiration equals the current second already
        // counts as expired. Gson gives null for a missing token.
        AliOssStsTokenBean token = new Gson().fromJson(SharedUtils.getAliOssStsToken(context, ConfigUtils.stsType), AliOssStsTokenBean.class);
        if (token == null || token.getExpiration() <= System.currentTimeMillis() / 1000) {
            EventBus.getDefault().post(new TokenEvent());
            report(tag, null, "no storage token");
            return;
        }
        Request request = new Request.Builder()
                .url(token.getEndpoint() + token.getBucket() + "/" + key)
                .header("x-oss-security-token", token.getSecurityToken())
                .put(RequestBody.create(new File(path), MediaType.parse("image/png")))
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                report(tag, null, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body is never read, so the response is closed at once; its status and code
                // stay readable.
                response.close();
                // A non-2xx reply reports no URL and an error such as "HTTP 403".
                report(tag, response.isSuccessful() ? token.getBaseUrl() + key : null, "HTTP " + response.code());
            }
        });
    }

    private static void report(String tag, String url, String error) {
        // Each report posts through a new Handler, and the listener is read on the main thread at
        // delivery time.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            if (tag == null) {
                if (url != null) {
                    listener.onCloudImageUploaded(url);
                } else {
                    listener.resetPaymentState();
                }
            } else if (url != null) {
                listener.onPrintUpload(url);
            } else {
                listener.onStatusCallback(tag, error);
            }
        });
    }
}
