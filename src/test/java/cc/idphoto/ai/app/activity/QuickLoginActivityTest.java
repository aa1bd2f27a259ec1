/*
 * Robolectric tests for the quick-login screen, which offers one-tap sign-in to the user stored by
 * an earlier login. The open() helper signs a user in, drops them from the running app, opens the
 * screen and presses agree and then login. The tests cover the redirect when no user is stored,
 * the agreement gate, renewal of the stored token, and a banned account being sent to customer
 * service through a local HTTP server.
 */
package cc.idphoto.ai.app.activity;

import static cc.idphoto.ai.app.Screens.find;
import static cc.idphoto.ai.app.Screens.text;
import static cc.idphoto.ai.app.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import cc.idphoto.ai.app.R;

@RunWith(RobolectricTestRunner.class)
public class QuickLoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private UserBean user;

    /** The screen over the user stored by an earlier login, who has left the running app. */
    private QuickLoginActivity open() throws Exception {
        // signIn() then signedOut() leaves the user in storage but not in the running app, which
        // is the state this screen serves.
        user = Accounts.signIn();
        Accounts.signedOut();
        QuickLoginActivity quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        // The nickname shown is read from the stored user, which proves the screen found it.
        assertEquals(user.getNickname(), text(quick, R.id.tv_nickname));
        // Agreement has to be ticked before login, otherwise the click only shows a toast, as the
        // second test shows.
        quick.findViewById(R.id.layout_agree).performClick();
        quick.findViewById(R.id.layout_login).performClick();
        return quick;
    }

    @Test
    public void theStoredUserSignsInAgainOnceAgreed() throws Exception {
        // With no stored user, the screen forwards to the full login screen and finishes itself.
        QuickLoginActivity nobody = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(nobody).getNextStartedActivity().getComponent().getClassName());
        assertTrue(nobody.isFinishing());

        QuickLoginActivity quick = open();
        // The screen finishes once the session call succeeds, so the stored user can be checked
        // only after that.
        waitFor(quick::isFinishing);
        UserBean stored = new Gson().fromJson(SharedUtils.getUserInfo(app), UserBean.class);
        // The stored token is replaced by a new one, the in-memory user holds that same token, and
        // the quit flag is cleared.
        assertNotEquals(user.getToken(), stored.getToken());
        assertEquals(UserContact.userBean.getToken(), stored.getToken());
        assertFalse(SharedUtils.getUserInfoQuit(app));
    }

    @Test
    public void withoutAgreementNothingIsSent() throws Exception {
        Accounts.signIn();
        Accounts.signedOut();
        QuickLoginActivity quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        quick.findViewById(R.id.layout_login).performClick();
        assertEquals("请先同意协议后登录", ShadowToast.getTextOfLatestToast());
        // The loading popup never opens, which shows that no request was started.
        assertFalse(quick.loadingPopup.isShow());
    }

    @Test
    public void aBannedUserIsSentToCustomerService() throws Exception {
        // Port 0 lets the OS pick a free port, and the base URL below is pointed at whatever port
        // was chosen.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user/session", exchange -> {
            // The session answer carries status 0 for the user, which this test treats as a banned
            // account.
            byte[] body = "{\"stateCode\":0,\"msg\":\"ok\",\"data\":{\"unionid\":\"u1\",\"status\":0}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            SharedUtils.setBaseUrl(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            QuickLoginActivity quick = open();
            // The test waits for the ban dialog's confirm button to exist, since it appears only
            // after the response is handled.
            waitFor(() -> find(quick, R.id.tv_confirm) != null);
            // The stored user info is cleared, so a banned user cannot come back through quick
            // login.
            assertEquals("", SharedUtils.getUserInfo(app));
            assertEquals("账户禁止提醒", text(quick, R.id.tv_title));
            find(quick, R.id.tv_confirm).performClick();
            assertEquals(CustomerActivity.class.getName(), shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
            // The screen stays open behind customer service instead of finishing.
            assertFalse(quick.isFinishing());
        } finally {
            // The server is stopped with no delay in finally, so a failed assertion does not leave
            // the port bound.
            server.stop(0);
        }
    }
}
