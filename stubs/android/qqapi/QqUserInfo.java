/*
 * Stand-in (QQ sign-in SDK, see qqauth.TencentAuth): the signed-in account's profile, with ret 0.
 */
package qqapi;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import qqauth.AuthError;
import qqauth.AuthListener;
import qqauth.QQToken;
import qqauth.TencentAuth;

public class QqUserInfo {
    private final QQToken token;

    public QqUserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void request(AuthListener listener) {
        try {
            TencentAuth.answer(token, listener, new JSONObject(TencentAuth.identityProfile.toString()).put("ret", 0));
        } catch (JSONException e) {
            listener.onAuthError(new AuthError());
        }
    }
}
