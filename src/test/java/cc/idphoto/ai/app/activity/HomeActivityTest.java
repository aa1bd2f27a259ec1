/*
 * Exercises HomeActivity against the backend: the first-run catalogue sync into
 * IdphotoDatabaseManager and SharedUtils, the maintenance notice, the double-back exit, and
 * session renewal. Tests that need the catalogue or the session start with Screens.home(), which
 * waits for the home list. The others build the activity themselves. The controller is kept in a
 * field so that @After can destroy it whichever way the test ends.
 */
package cc.idphoto.ai.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.Screens;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import login.SessionEvent;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so close() can end the activity's lifecycle after each test.
     */
    private ActivityController<HomeActivity> home;

    @After
    public void close() {
        // Null when a test fails before building the activity.
        if (home != null) home.destroy();
    }

    @Test
    public void startSyncsTheCatalogueIntoTheDatabase() throws Exception {
        home = Screens.home();
        IdphotoDatabaseManager db = IdphotoDatabaseManager.getInstance(app);
        // colours, strategies and the storage token asked at once, print templates after 2 s, couriers after 5 s
        Screens.waitFor(() -> db.getColorByCloudId(1) != null && !db.getAllPrints().isEmpty() && !db.getAllExpresses().isEmpty()
                && SharedUtils.getStrategy(app).startsWith("[") && SharedUtils.getAliOssStsToken(app, "img").contains("oss.example"));
        assertEquals(4, db.queryIdphotos(false, null).size()); // specs.tsv
    }

    @Test
    public void maintenanceShowsItsNoticeInsteadOfTheTabs() {
        // With these stored values the screen shows the notice instead of creating the tabs.
        SharedUtils.setRepair(app, 0);
        SharedUtils.setRepairDesc(app, "系统维护中");
        SharedUtils.setRepairTime(app, "02:00-04:00");
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.repair_layout).getVisibility());
        // The description and the time are joined by a newline.
        assertEquals("系统维护中\n02:00-04:00", ((TextView) activity.findViewById(R.id.repair_text)).getText().toString());
        assertFalse(activity.findViewById(R.id.btn_home).isEnabled());
        // The home fragment is never created in maintenance mode.
        assertNull(activity.homeFragment);
    }

    @Test
    public void backTwiceWithinFiveSecondsLeaves() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed (true) and only shows the hint toast.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // 5100 ms of looper time is past the 5 s window of the first press.
        Screens.pass(5100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back); // the first press has expired
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // This press is within 5 s of the previous one, so the task moves to the back.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void sessionExpiryRenewsTheStoredUser() throws Exception {
        home = Screens.home();
        UserBean user = Accounts.signIn();
        // Only the in-memory user is dropped, so the stored JSON is all that Home can renew from.
        Accounts.signedOut();
        SessionEvent expired = new SessionEvent();
        expired.setType(4444);
        EventBus.getDefault().post(expired);
        // Renewal runs on another thread, so the user reappearing is awaited and then matched by
        // unionid.
        Screens.waitFor(() -> UserContact.userBean != null);
        assertEquals(user.getUnionid(), UserContact.userBean.getUnionid());
    }

    @Test
    public void aRenewedSessionSendsTheNewToken() throws Exception {
        home = Screens.home();
        UserBean user = Accounts.signIn();
        // After this the token stored here is stale, so the backend refuses requests made with it.
        Accounts.signInElsewhere(user);
        home.get().requestStrategys(); // 80003: Home renews the session
        // The new token is awaited before the second request, so that request must carry it.
        Screens.waitFor(() -> !user.getToken().equals(UserContact.userBean.getToken()));
        // Clearing the stored strategy means the wait below succeeds only if the renewed token was
        // accepted.
        SharedUtils.setStrategy(app, "");
        home.get().requestStrategys();
        Screens.waitFor(() -> SharedUtils.getStrategy(app).startsWith("["));
    }
}
