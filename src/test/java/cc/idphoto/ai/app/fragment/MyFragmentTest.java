/*
 * Checks the My tab of the home screen in both login states. myTab() builds HomeActivity, switches
 * to the tab and hands back its fragment, and opens() clicks a row and reads the class of the
 * screen it started. When logged out, the account row and the feedback dialog lead to the quick
 * login screen. When a user is stored through SharedUtils before the activity is built, that user
 * fills the header, and the rows lead to the account manager and feedback screens.
 */
package cc.idphoto.ai.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.telririx.lib.utils.SharedUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.Screens;
import cc.idphoto.ai.app.activity.AccoutManagerActivity;
import cc.idphoto.ai.app.activity.CustomerActivity;
import cc.idphoto.ai.app.activity.FeedbackActivity;
import cc.idphoto.ai.app.activity.HomeActivity;
import cc.idphoto.ai.app.activity.MyOrderActivity;
import cc.idphoto.ai.app.activity.QuickLoginActivity;
import cc.idphoto.ai.app.activity.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {
    private ActivityController<HomeActivity> home;

    @After
    public void close() {
        home.destroy();
    }

    /** Home with the My tab chosen. */
    private MyFragment myTab() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.btn_my).performClick();
        // The tab switch finishes only once queued main-thread work runs, so the looper is idled
        // before myFragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        return home.get().myFragment;
    }

    private String opens(View row) {
        row.performClick();
        // Each call takes one intent off the started queue, so rows must be checked in the order
        // they are clicked.
        return shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutHeaderAndRows() {
        MyFragment my = myTab();
        assertEquals("点击登录", my.nicknameText.getText().toString());
        assertEquals(View.GONE, my.phoneText.getVisibility());
        assertEquals(QuickLoginActivity.class.getName(), opens(my.accountLayout));
        assertEquals(MyOrderActivity.class.getName(), opens(my.orderText));
        assertEquals(CustomerActivity.class.getName(), opens(my.serviceText));
        assertEquals(SettingActivity.class.getName(), opens(my.settingText));
        // Feedback needs a login: the dialog's confirm leads there.
        my.feedbackText.performClick();
        assertEquals("您未登录，请先进行登录", Screens.text(home.get(), R.id.tv_content));
        // The confirm button is looked up only after the dialog appears, and its click must start
        // the quick login screen.
        assertEquals(QuickLoginActivity.class.getName(), opens(Screens.find(home.get(), R.id.tv_confirm)));
    }

    @Test
    public void loggedInHeaderAndRows() {
        // The user is stored before myTab() builds the activity, so the header reads it during
        // setup; the nickname and the binding's mobile number are what the header must then show.
        SharedUtils.setUserInfo(RuntimeEnvironment.getApplication(), "{\"nickname\":\"小明\",\"expireTime\":9999999999,"
                + "\"userBinding\":{\"mobile\":\"13800000000\"},\"userInfo\":{\"imgUrl\":\"\"}}");
        MyFragment my = myTab();
        assertEquals("小明", my.nicknameText.getText().toString());
        assertEquals("13800000000", my.phoneText.getText().toString());
        assertEquals(AccoutManagerActivity.class.getName(), opens(my.accountLayout));
        assertEquals(FeedbackActivity.class.getName(), opens(my.feedbackText));
    }
}
