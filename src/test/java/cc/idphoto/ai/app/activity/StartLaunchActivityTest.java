/*
 * Robolectric tests for the launch screens. On first run an agreement panel with three policy
 * links is shown; accepting stores consent, opens home and loads the project config, while
 * declining closes the app. Later starts skip the panel, check the stored user against the
 * backend, and still load the config when the token is stale. One more test opens the older start
 * screen, whose agreement popup leads home the same way.
 */
package cc.idphoto.ai.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.telririx.lib.utils.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.Screens;

@RunWith(RobolectricTestRunner.class)
public class StartLaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstRunAgreementStoresConsentAndConfigThenOpensHome() throws Exception {
        StartLaunchActivity activity = Robolectric.buildActivity(StartLaunchActivity.class).setup().get();
        // The agreement panel is visible only while consent has not been stored.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agreement_root_layout).getVisibility());
        // The three policy links: service agreement, privacy policy, minors' privacy policy.
        TextView text = activity.findViewById(R.id.agreement_text);
        String[] pages = {"protocol.html", "privacy.html", "children-privacy.html"};
        // The spans are taken in text order, and the loop relies on that order matching the pages
        // array.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(3, links.length);
        for (int i = 0; i < 3; i++) {
            // Each link opens the in-app browser, and its url must contain the matching page name.
            links[i].onClick(text);
            Intent page = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebBrowseActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").contains("/" + pages[i]));
        }

        // Confirming stores consent, opens home and finishes this screen.
        activity.findViewById(R.id.agreement_confirm_btn).performClick();
        assertTrue(SharedUtils.getAgreement(app));
        Screens.next(activity, HomeActivity.class);
        assertTrue(activity.isFinishing());
        // appInfo's project config (the backend stand-in's backend.properties)
        Screens.waitFor(() -> "https://backend.example/pay/wx".equals(SharedUtils.getWxPayUrl(app)));
        assertEquals("gh_idphoto", SharedUtils.getMpID(app));
        assertEquals(1, SharedUtils.getRepair(app));
    }

    @Test
    public void disagreeCloses() {
        StartLaunchActivity activity = Robolectric.buildActivity(StartLaunchActivity.class).setup().get();
        activity.findViewById(R.id.agreement_cancel_btn).performClick();
        assertTrue(activity.isFinishing());
        // Declining finishes the screen and stores no consent.
        assertFalse(SharedUtils.getAgreement(app));
    }

    @Test
    public void laterStartGoesStraightHomeAndChecksTheStoredUser() throws Exception {
        SharedUtils.setAgreement(app, true);
        // A stored user whose unionid the backend does not know.
        SharedUtils.setUserInfo(app, "{\"unionid\":\"nobody\"}");
        StartLaunchActivity activity = Robolectric.buildActivity(StartLaunchActivity.class).setup().get();
        // With consent already stored the panel is hidden and home opens straight away.
        assertEquals(View.GONE, activity.findViewById(R.id.agreement_root_layout).getVisibility());
        Screens.next(activity, HomeActivity.class);
        // userStart, signed with the stored unionid, finds no such user: the stored one is dropped.
        Screens.waitFor(() -> SharedUtils.getUserInfo(app) == null);
    }

    @Test
    public void leavingBeforeTheLaunchOpensNoHome() throws Exception {
        SharedUtils.setAgreement(app, true);
        ActivityController<StartLaunchActivity> start = Robolectric.buildActivity(StartLaunchActivity.class).setup();
        // Back is pressed and the screen is destroyed before its launch step runs.
        start.get().getOnBackPressedDispatcher().onBackPressed();
        start.pause().stop().destroy();
        // Even after 3000 ms of clock time, home is never started.
        Screens.pass(3000);
        assertNull(shadowOf(start.get()).getNextStartedActivity());
    }

    @Test
    public void laterStartWithAStaleTokenGetsTheConfig() throws Exception {
        SharedUtils.setAgreement(app, true);
        // The user signs in, has the token invalidated by a sign-in elsewhere, and is then removed
        // from the running app, so only a stale stored token remains.
        Accounts.signInElsewhere(Accounts.signIn());
        Accounts.signedOut();
        StartLaunchActivity activity = Robolectric.buildActivity(StartLaunchActivity.class).setup().get();
        Screens.next(activity, HomeActivity.class);
        // The config still arrives, so fetching it does not depend on a valid token.
        Screens.waitFor(() -> "https://backend.example/pay/wx".equals(SharedUtils.getWxPayUrl(app)));
    }

    @Test
    public void startActivityAsksWithItsPopupAndOpensHome() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The agree button belongs to a popup, so it is found through the window's decor view
        // instead of the activity's content.
        activity.getWindow().getDecorView().findViewById(R.id.text_agree).performClick();
        assertTrue(SharedUtils.getAgreement(app));
        Screens.next(activity, HomeActivity.class);
    }
}
