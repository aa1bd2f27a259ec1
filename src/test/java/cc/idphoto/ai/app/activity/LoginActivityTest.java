/*
 * Robolectric tests of the login screen: sign-in through WeChat and QQ once the agreement is
 * accepted, the toasts shown when neither app is installed, and the agreement links. Before each
 * test, TencentAuth is cleared so that QQ has no account unless a test sets one. installWeChat
 * registers a package carrying the signature the SDK checks, and fromWeChat builds WeChat's reply
 * through the SDK's own sender and captures the resulting intent. Tests treat UserContact.userBean
 * being set as sign-in succeeding, and poll for it.
 */
package cc.idphoto.ai.app.activity;

import static cc.idphoto.ai.app.Screens.find;
import static cc.idphoto.ai.app.Screens.text;
import static cc.idphoto.ai.app.Screens.waitFor;
import static cc.idphoto.ai.app.activity.Accounts.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.telririx.lib.utils.UserContact;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.wxapi.WXEntryActivity;
import qqauth.TencentAuth;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noQqAccount() {
        TencentAuth.signIn(null, null, null);
    }

    /** WeChat, signed as the SDK expects it to be. */
    private static void installWeChat() throws Exception {
        // The SDK's expected signature is private, so it is read by reflection to make the fake
        // package pass the SDK's check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Installs the package into Robolectric's package manager, so the SDK sees WeChat as
        // present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The intent that the WeChat app sends to the app's WXEntryActivity with its reply. */
    private Intent fromWeChat(SendAuth.Resp resp) {
        Bundle bundle = new Bundle();
        // The reply goes into a bundle together with the token key that identifies it as coming
        // from WeChat.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        // send starts an activity; Robolectric records it instead of running it, so it is taken
        // back as the next started activity.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void weChatLoginAsksForAgreementThenSignsInWithTheCode() throws Exception {
        installWeChat();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        assertEquals("登录", text(login, R.id.tv_app_title));
        login.findViewById(R.id.wx_login_layout).performClick();
        // Without the agreement ticked, the first tap opens the agreement dialog and starts
        // nothing.
        assertNull(shadowOf(login).getNextStartedActivity());
        find(login, R.id.user_agree_agree_text).performClick();

        Intent toWeChat = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The request asks for the user-info scope.
        assertEquals("snsapi_userinfo", new SendAuth.Req(toWeChat.getExtras()).scope);

        SendAuth.Resp resp = new SendAuth.Resp();
        // nanoTime keeps each code unique, so the sign-in checked below can only come from this
        // reply.
        resp.code = "code_" + System.nanoTime();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
        assertTrue(entry.isFinishing());
        // Pausing and resuming the login screen stands in for returning from WeChat; the sign-in
        // is awaited only after this.
        controller.pause().resume();
        waitFor(() -> UserContact.userBean != null);
        // The signed-in user's unionid is the reply's code prefixed with "wx_", which ties the
        // user to this reply.
        assertEquals("wx_" + resp.code, UserContact.userBean.getUnionid());
        Intent binding = shadowOf(login).getNextStartedActivity();
        assertEquals(BindingActivity.class.getName(), binding.getComponent().getClassName());
        // A fresh WeChat sign-in opens the binding screen with skip set.
        assertTrue(binding.getBooleanExtra("skip", false));
        assertTrue(login.isFinishing());
    }

    @Test
    public void qqLoginHandsTheProfileAndUnionIdToTheServer() throws Exception {
        install("com.tencent.mobileqq");
        // Gender '女' must become sex 2, and province and city are joined into the address.
        TencentAuth.signIn("openid_1", "union_" + System.nanoTime(), new JSONObject().put("nickname", "小红")
                .put("gender", "女").put("year", "1990").put("province", "广东").put("city", "深圳"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ticking the agreement first means the QQ tap signs in directly, with no dialog.
        login.findViewById(R.id.agree_layout).performClick();
        login.findViewById(R.id.qq_login_layout).performClick();
        waitFor(() -> UserContact.userBean != null);
        assertEquals(TencentAuth.identityUnionId, UserContact.userBean.getUnionid());
        assertEquals("小红", UserContact.userBean.getNickname());
        assertEquals(2, UserContact.userBean.getSex());
        assertEquals("广东深圳", UserContact.userBean.getAddr());
        assertEquals(BindingActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutTheAppsOrAnAccountNobodyIsSignedIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.agree_layout).performClick();
        login.findViewById(R.id.wx_login_layout).performClick();
        // With the agreement ticked but no apps installed, each button shows its own toast and
        // signs nobody in.
        assertEquals("手机没有安装微信", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.qq_login_layout).performClick();
        assertEquals("手机没有安装QQ", ShadowToast.getTextOfLatestToast());

        install("com.tencent.mobileqq");
        login.findViewById(R.id.qq_login_layout).performClick();
        // With QQ installed but no account set, loading starts and then ends with nobody signed in
        // and the screen still open.
        assertTrue(login.loadingPopup.isShow());
        waitFor(() -> !login.loadingPopup.isShow());
        assertNull(UserContact.userBean);
        assertFalse(login.isFinishing());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping QQ before agreeing opens the agreement dialog, whose two links sit beside the
        // two on the screen.
        login.findViewById(R.id.qq_login_layout).performClick();
        int[] links = {R.id.user_agreement_text, R.id.privacy_policy_text,
                R.id.user_agree_user_agreement_text, R.id.user_agree_privacy_policy_text};
        String[] pages = {"protocol.html", "privacy.html", "protocol.html", "privacy.html"};
        for (int i = 0; i < links.length; i++) {
            find(login, links[i]).performClick();
            // Each link opens a page whose url names the matching document.
            assertTrue(shadowOf(login).getNextStartedActivity().getStringExtra("url").contains(pages[i]));
        }
    }
}
