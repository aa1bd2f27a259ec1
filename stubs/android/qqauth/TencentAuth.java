/*
 * Stand-in for the QQ sign-in SDK (not served by any registry): no QQ app answers here, so a login
 * reports cancel unless a test has given it an identity with signIn. With one, the login reply
 * (openid and a new access token), the profile (QqUserInfo) and the union id (QqFriendInfo) come
 * back to the listener on the main thread, as QQ's would.
 */
package qqauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class TencentAuth {
    /** The account QQ would sign in: its openid, unionid and profile (nickname, gender, year...). */
    public static String identityOpenId, identityUnionId;
    public static JSONObject identityProfile;

    private final QQToken token;

    private TencentAuth(String appId) {
        token = new QQToken(appId);
    }

    /** Gives the stand-in the account that the next logins sign in; null openId signs none. */
    public static void signIn(String openId, String unionId, JSONObject profile) {
        identityOpenId = openId;
        identityUnionId = unionId;
        identityProfile = profile;
    }

    /** The user's consent to the SDK; this stand-in collects nothing, so it keeps nothing. */
    public static void setPermissionGranted(boolean granted) {
    }

    public static TencentAuth createInstance(String appId, Context context, String fileProviderAuthority) {
        return new TencentAuth(appId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token.accessToken) && !TextUtils.isEmpty(token.openId);
    }

    public QQToken getToken() {
        return token;
    }

    public int login(Activity activity, String scope, AuthListener listener) {
        if (identityOpenId == null) {
            reply(listener, null);
            return 0;
        }
        try {
            reply(listener, new JSONObject().put("ret", 0).put("openid", identityOpenId)
                    .put("access_token", UUID.randomUUID().toString()).put("expires_in", "7776000"));
        } catch (JSONException e) {
            listener.onAuthError(new AuthError());
        }
        return 0;
    }

    /** QQ's activity never runs here, so there is no result of it to hand on. */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, AuthListener listener) {
        return false;
    }

    /** Answers a request of the signed-in session with the reply, and any other session with an error. */
    public static void answer(QQToken token, AuthListener listener, JSONObject json) {
        if (token.openId == null || !token.openId.equals(identityOpenId)) listener.onAuthError(new AuthError());
        else reply(listener, json);
    }

    /** Answers on the main thread: the JSON reply, or cancel when there is none. */
    public static void reply(AuthListener listener, JSONObject json) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (json == null) listener.onCancel();
            else listener.onAuthComplete(json);
        });
    }
}
