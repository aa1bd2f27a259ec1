/*
 * Stand-in (QQ sign-in SDK, see TencentAuth): the app id and the session that a login gives.
 */
package qqauth;

public class QQToken {
    public final String appId;
    public String openId, accessToken;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
