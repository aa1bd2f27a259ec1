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

import com.google.gson.Gson;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.Screens;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import event.EventMessage;
import login.SessionEvent;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<HomeActivity> home;
    private volatile int posted;

    @Subscribe
    public void onEvent(EventMessage message) {
        posted = message.getCode();
    }

    @After
    public void close() {
        if (home != null) home.destroy();
    }

    @Test
    public void startSyncsTheCatalogueIntoTheDatabase() throws Exception {
        home = Screens.home();
        Screens.pass(5000); // print templates after 2 s, couriers after 5 s
        IdphotoDatabaseManager db = IdphotoDatabaseManager.getInstance(app);
        assertEquals(4, db.queryIdphotos(false, null).size()); // specs.tsv
        assertTrue(db.getColorByCloudId(1) != null);
        assertFalse(db.getAllPrints().isEmpty());
        assertFalse(db.getAllExpresses().isEmpty());
        assertTrue(SharedUtils.getStrategy(app).startsWith("["));
        assertTrue(SharedUtils.getAliOssStsToken(app, "img").contains("oss.example"));
    }

    @Test
    public void maintenanceShowsItsNoticeInsteadOfTheTabs() {
        SharedUtils.setRepair(app, 0);
        SharedUtils.setRepairDesc(app, "系统维护中");
        SharedUtils.setRepairTime(app, "02:00-04:00");
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.repair_layout).getVisibility());
        assertEquals("系统维护中\n02:00-04:00", ((TextView) activity.findViewById(R.id.repair_text)).getText().toString());
        assertFalse(activity.findViewById(R.id.btn_home).isEnabled());
        assertNull(activity.homeFragment);
    }

    @Test
    public void backTwiceWithinFiveSecondsLeaves() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = home.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        Screens.pass(5100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back); // the first press has expired
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void reloadEventReloadsSpecsAndTellsTheWaitingScreen() throws Exception {
        home = Screens.home();
        EventBus.getDefault().register(this);
        EventMessage reload = new EventMessage();
        reload.setCode(10002);
        EventBus.getDefault().post(reload);
        assertTrue(Screens.until(() -> posted == 20002));
    }

    @Test
    public void sessionExpiryRenewsTheStoredUser() throws Exception {
        home = Screens.home();
        HomeActivity activity = home.get();
        Map<String, Object> login = new HashMap<>();
        login.put("way", "wx");
        login.put("code", "home-session");
        UserLoginBean user = (UserLoginBean) activity.apiService.userLogin("cc.idphoto.ai.app", login).execute().body();
        SharedUtils.setUserInfo(app, new Gson().toJson(user.getData()));
        UserContact.userBean = null;
        SessionEvent expired = new SessionEvent();
        expired.setType(4444);
        EventBus.getDefault().post(expired);
        assertTrue(Screens.until(() -> UserContact.userBean != null));
        assertEquals("wx_home-session", UserContact.userBean.getUnionid());
    }
}
