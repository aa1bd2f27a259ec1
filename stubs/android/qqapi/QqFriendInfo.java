/*
 * Stand-in (QQ sign-in SDK, see qqauth.TencentAuth): the signed-in account's union id, answered
 * with the app id (client_id) and openid, and no ret.
 */
package qqapi;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import qqauth.AuthError;
import qqauth.AuthListener;
import qqauth.QQToken;
import qqauth.TencentAuth;

public class QqFriendInfo {
    private final QQToken token;

    public QqFriendInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void request(AuthListener listener) {
        try {
            TencentAuth.answer(token, listener, new JSONObject().put("client_id", token.appId)
                    .put("openid", token.openId).put("unionid", TencentAuth.identityUnionId));
        } catch (JSONException e) {
            listener.onAuthError(new AuthError());
        }
    }
}
