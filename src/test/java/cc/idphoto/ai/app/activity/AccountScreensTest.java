/*
 * Account-related screens are opened directly with Screens.open and driven by clicks and text
 * typed into fields. Results are checked in three places: the toast shown last, the user JSON
 * stored through SharedUtils, and the in-memory UserContact.userBean. Tests that need a signed-in
 * user first call Accounts.signIn, which registers a fresh user at the backend and stores it the
 * way a login would. Calls that go to the backend finish on another thread, so their outcome is
 * awaited with waitFor, while local field checks are asserted right after the click.
 */
package cc.idphoto.ai.app.activity;

import static cc.idphoto.ai.app.Screens.find;
import static cc.idphoto.ai.app.Screens.open;
import static cc.idphoto.ai.app.Screens.text;
import static cc.idphoto.ai.app.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cc.idphoto.ai.app.R;
import okhttp3.Request;

/** Binding a mobile, the account page, settings, feedback and customer service. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * Used for SharedUtils lookups and to build intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets the text directly without key events. It throws if the id is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aUserWithoutBindingBindsAMobile() throws Exception {
        // Gives a signed-in user with no bound mobile. The returned token is kept so the test can
        // check that binding does not replace it.
        UserBean user = Accounts.signIn();
        BindingActivity binding = open(BindingActivity.class, null);
        // Submitting with an empty field is refused locally with a toast, before any request is
        // sent.
        binding.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits: the format check fails before any request is sent.
        type(binding, R.id.ced_phone_id, "1380013800");
        binding.findViewById(R.id.btn_submit).performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());

        // Eleven digits pass the check. The bind request is async, so the test waits for the
        // screen to finish.
        type(binding, R.id.ced_phone_id, "13800138000");
        binding.findViewById(R.id.btn_submit).performClick();
        waitFor(binding::isFinishing);
        // The in-memory user, the stored JSON and the unchanged token all show that the binding
        // was merged into the existing session.
        assertEquals("13800138000", UserContact.userBean.getUserBinding().getMobile());
        assertTrue(SharedUtils.getUserInfo(app).contains("13800138000"));
        assertEquals(user.getToken(), UserContact.userBean.getToken());
    }

    @Test
    public void skipLeavesTheBinding() throws Exception {
        Accounts.signIn();
        BindingActivity binding = open(BindingActivity.class, null);
        // Opened with no intent, so the skip extra is absent and the header shows the skip action.
        assertEquals("跳过", text(binding, R.id.tv_head_right));
        binding.findViewById(R.id.tv_head_right).performClick();
        assertTrue(binding.isFinishing());
    }

    @Test
    public void accountPageShowsTheMobileAndOpensBinding() throws Exception {
        Accounts.signIn();
        AccoutManagerActivity account = open(AccoutManagerActivity.class, null);
        assertEquals("小明", text(account, R.id.tv_name));
        assertEquals("未绑定", text(account, R.id.tv_mobile_value));
        // The binding row must open the binding screen with skip set to false. Defaulting to true
        // in the read below makes a missing extra fail the assert.
        account.findViewById(R.id.panl_binding).performClick();
        Intent started = shadowOf(account).getNextStartedActivity();
        assertEquals(BindingActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("skip", true));

        // Opens the binding screen as the account page would for a user who already has a mobile:
        // the field is prefilled and the skip action is hidden.
        Intent bound = new Intent(app, BindingActivity.class).putExtra("skip", false).putExtra("mobile", "13900139000");
        BindingActivity binding = open(BindingActivity.class, bound);
        assertEquals("13900139000", ((EditText) binding.findViewById(R.id.ced_phone_id)).getText().toString());
        assertEquals(View.GONE, binding.findViewById(R.id.tv_head_right).getVisibility());
        binding.findViewById(R.id.btn_submit).performClick();
        waitFor(binding::isFinishing);
        // A new account page reads the user again, so it shows the mobile bound a moment ago.
        account = open(AccoutManagerActivity.class, null);
        assertEquals("13900139000", text(account, R.id.tv_mobile_value));
    }

    @Test
    public void settingsHideAccountRowsWhenSignedOut() {
        // No signIn here, so the account-only rows are hidden.
        SettingActivity setting = open(SettingActivity.class, null);
        assertEquals(View.GONE, setting.findViewById(R.id.tv_cancel_account).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.rl_logout).getVisibility());
        setting.findViewById(R.id.tv_privacy).performClick();
        // getNextStartedActivity consumes each intent, so the second call below reads the about
        // page rather than the privacy page.
        assertTrue(shadowOf(setting).getNextStartedActivity().getStringExtra("url").contains("privacy.html"));
        setting.findViewById(R.id.tv_about).performClick();
        assertTrue(shadowOf(setting).getNextStartedActivity().getStringExtra("url").contains("about-app.html?appInfo="));
    }

    @Test
    public void aboutPageShowsTheLogoOfTheConfig() throws Exception {
        StartLaunchActivity start = open(StartLaunchActivity.class, null);
        // Agreeing on the launch screen triggers the config request that stores the logo URL,
        // which is awaited below.
        start.findViewById(R.id.agreement_confirm_btn).performClick();
        waitFor(() -> !SharedUtils.getAppLogoUrl(app).isEmpty());
        SettingActivity setting = open(SettingActivity.class, null);
        setting.findViewById(R.id.tv_about).performClick();
        // The about URL carries the app info as JSON in its appInfo query parameter, and iconUrl
        // is taken from it.
        Uri page = Uri.parse(shadowOf(setting).getNextStartedActivity().getStringExtra("url"));
        String icon = new JSONObject(page.getQueryParameter("appInfo")).getString("iconUrl");
        // Fetches the icon over HTTP with OrderFixtures' client. A non-null decode shows that the
        // URL serves a real image.
        byte[] image = OrderFixtures.http.newCall(new Request.Builder().url(icon).build()).execute().body().bytes();
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    @Test
    public void logOutKeepsTheUserMarkedAsQuit() throws Exception {
        Accounts.signIn();
        SettingActivity setting = open(SettingActivity.class, null);
        // Logout asks first: the dialog's title is checked before confirming.
        setting.findViewById(R.id.rl_logout).performClick();
        assertEquals("退出提醒", text(setting, R.id.tv_title));
        find(setting, R.id.tv_confirm).performClick();
        waitFor(setting::isFinishing);
        // After logout the quit flag is set and the stored user JSON is kept (it still holds the
        // nickname), but the in-memory user is cleared.
        assertTrue(SharedUtils.getUserInfoQuit(app));
        assertTrue(SharedUtils.getUserInfo(app).contains("小明"));
        assertNull(UserContact.userBean);
    }

    @Test
    public void aNewLoginAfterLoggingOutSendsItsOwnToken() throws Exception {
        Accounts.signIn();
        // Two rounds of logout followed by a quick login. The second round needs the session made
        // by the first quick login to log out again.
        for (int login = 0; login < 2; login++) {
            SettingActivity setting = open(SettingActivity.class, null);
            setting.findViewById(R.id.rl_logout).performClick();
            find(setting, R.id.tv_confirm).performClick();
            waitFor(setting::isFinishing);
            assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
            QuickLoginActivity quick = open(QuickLoginActivity.class, null);
            // layout_agree accepts the terms. Without it the login tap would not proceed.
            quick.findViewById(R.id.layout_agree).performClick();
            quick.findViewById(R.id.layout_login).performClick();
            waitFor(quick::isFinishing);
        }
    }

    @Test
    public void cancellingTheAccountClearsTheStoredUser() throws Exception {
        Accounts.signIn();
        SettingActivity setting = open(SettingActivity.class, null);
        // Cancelling the account removes the stored user JSON entirely, unlike logout.
        setting.findViewById(R.id.tv_cancel_account).performClick();
        assertEquals("注销提醒", text(setting, R.id.tv_title));
        find(setting, R.id.tv_confirm).performClick();
        waitFor(setting::isFinishing);
        assertNull(SharedUtils.getUserInfo(app));
        assertNull(UserContact.userBean);
    }

    @Test
    public void aBetaInviteCodeIsRefused() throws Exception {
        SettingActivity setting = open(SettingActivity.class, null);
        setting.findViewById(R.id.tv_beta_invite).performClick();
        // An empty code is refused locally, so this toast is shown synchronously.
        find(setting, R.id.tv_confirm).performClick();
        assertEquals("请输入内测邀请码", ShadowToast.getTextOfLatestToast());
        ((EditText) find(setting, R.id.et_input)).setText("ABC123");
        find(setting, R.id.tv_confirm).performClick();
        // A filled-in code goes to the backend, so the refusal toast is awaited and the beta flag
        // must stay false.
        waitFor(() -> "内测邀请码无效".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SharedUtils.getBeta(app));
    }

    @Test
    public void feedbackNeedsBothFieldsAndLeavesWhenSent() throws Exception {
        FeedbackActivity feedback = open(FeedbackActivity.class, null);
        // The contact field is checked first and the message second, each with its own toast.
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入微信|QQ", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_contact, "qq 12345");
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_message, "照片背景不够白");
        feedback.findViewById(R.id.btn_submit).performClick();
        // Sending is async, and the thanks toast is shown as the screen finishes.
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerServiceShowsTheQqNumberAndOpensQq() throws Exception {
        CustomerActivity customer = open(CustomerActivity.class, null);
        // The QQ number arrives from the backend, so the label is polled until it shows the
        // number.
        waitFor(() -> text(customer, R.id.tv_qq_number).equals("客服QQ：800012345"));
        customer.findViewById(R.id.tv_qq_number).performClick();
        // With no QQ package installed, tapping the number only shows a toast.
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        Accounts.install("com.tencent.mobileqq");
        customer.findViewById(R.id.tv_qq_number).performClick();
        // Once the package is present, the tap starts a view intent on the QQ chat URI built from
        // the number.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345", shadowOf(customer).getNextStartedActivity().getDataString());
    }
}
