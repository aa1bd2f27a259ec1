/*
 * Exercises the shared activity base through WebBrowseActivity: permission denials, the loading
 * popup around network calls, and the session event raised for an expired token. The call tests
 * start a local HttpServer, point the activity's API service at it, and coordinate the network
 * thread with the Robolectric main looper. The reply is held on a latch until the popup is seen,
 * and awaitHandOff waits for the outcome to be posted before the looper is idled. The test object
 * subscribes to EventBus to catch the SessionEvent, and stop() removes the server and the
 * subscription after each test.
 */
package com.telririx.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.os.Looper;
import android.view.ViewGroup;

import com.lxj.xpopup.impl.LoadingPopupView;
import com.sun.net.httpserver.HttpServer;
import com.telririx.lib.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.stream.IntStream;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.Screens;
import cc.idphoto.ai.app.activity.WebBrowseActivity;
import login.SessionEvent;

// The plain BaseApplication keeps the app's own start-up (folders, processors, order clean-up) out of these tests.
@Config(application = BaseApplication.class)
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private HttpServer server;
    /**
     * Released by the test once the loading popup is seen, so the handler cannot answer before
     * that check.
     */
    private final CountDownLatch reply = new CountDownLatch(1);
    /**
     * Set on whatever thread EventBus delivers on, and polled by the test until it is non-null.
     */
    private SessionEvent posted;

    @Subscribe
    public void onEvent(SessionEvent message) {
        posted = message;
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
        EventBus.getDefault().unregister(this);
    }

    private static WebBrowseActivity screen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowseActivity.class).putExtra("url", "about:blank");
        return Robolectric.buildActivity(WebBrowseActivity.class, intent).setup().get();
    }

    /** Answers the screen's last permission request with a denial. */
    private static void deny(WebBrowseActivity activity) {
        // Answers only the latest request, with a single denial entry, so it fits requests for one
        // permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void aQuickDenialOffersTheAppSettings() {
        WebBrowseActivity activity = screen();
        activity.launchPermissionRequest(new String[]{Manifest.permission.CAMERA});
        deny(activity);
        assertEquals("授权失败，请授予相机权限", Screens.text(activity, R.id.tv_content));

        // Confirming opens the app's details settings and also closes the dialog, so its content
        // view can no longer be found afterwards.
        Screens.find(activity, R.id.tv_confirm).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cc.idphoto.ai.app", settings.getDataString());
        assertNull(Screens.find(activity, R.id.tv_content));
    }

    @Test
    public void aDeniedRxRequestIsToldToTheUser() {
        WebBrowseActivity activity = screen();
        // Starts at 1 so the test can see the denial path reset it to 0.
        activity.clickCount = 1;
        activity.requestPermissions(Manifest.permission.CAMERA);
        deny(activity);
        assertEquals("授权被拒绝", ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.clickCount);
    }

    private WebBrowseActivity screenCalling(int port) {
        WebBrowseActivity activity = screen();
        // Points the service at the given local port, then starts sign-out as a type-1 call. That
        // call shows the loading popup once the main looper has run.
        activity.initCustomApiService("http://127.0.0.1:" + port + "/");
        activity.handleCallState(activity.customApiService.signOut(), 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.loadingPopup.isShow());
        return activity;
    }

    /** Waits for the network thread to hand the outcome to the main looper, then runs it there. */
    private static void awaitHandOff() throws InterruptedException {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        // Polls up to 500 times at 10 ms, about five seconds, until the main looper has queued
        // work. The work is left unrun, so the caller can check the state before and after it.
        for (int i = 0; i < 500 && mainLooper.isIdle(); i++) Thread.sleep(10);
        assertFalse("nothing was posted to the main thread", mainLooper.isIdle());
    }

    @Test
    public void replyIsHandledOnTheMainThreadAndAnExpiredTokenIsSignalled() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Holding the reply until the latch opens stops the response from arriving before
                // the test has seen the popup shown.
                reply.await();
            } catch (InterruptedException e) {
                // An interrupted handler returns without answering.
                return;
            }
            byte[] body = "{\"stateCode\":80003,\"msg\":\"expired\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        EventBus.getDefault().register(this);
        // A token is set so the test can see it cleared once the reply is handled.
        UserUtils.token = "old-token";

        WebBrowseActivity activity = screenCalling(server.getAddress().getPort());
        reply.countDown();
        awaitHandOff();
        // Right after the hand-off the popup is still showing. This shows that its dismissal runs
        // in the posted main-thread work, not on the network thread.
        assertTrue(activity.loadingPopup.isShow());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.loadingPopup.isShow());

        // The event may arrive after the popup change, so it is polled for up to five seconds. The
        // reply's stateCode must yield a SessionEvent of type 4444 and a null token.
        for (int i = 0; i < 500 && posted == null; i++) Thread.sleep(10);
        assertEquals(4444, posted.getType());
        assertNull(UserUtils.token);
    }

    @Test
    public void failedCallDismissesTheLoadingPopup() throws Exception {
        int closedPort;
        // Opening and then closing a ServerSocket leaves a port with nothing listening on it, so
        // the call cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        WebBrowseActivity activity = screenCalling(closedPort);
        Screens.waitFor(() -> !activity.loadingPopup.isShow());
    }

    @Test
    public void twoCallsAtOnceLeaveNoLoadingPopupBehind() {
        WebBrowseActivity activity = screen();
        activity.showLoading(""); // what handleCallState does for each of two type-1 calls
        activity.showLoading("");
        activity.onTaskStateChanged("failed", 1); // and what each failure does
        activity.onTaskStateChanged("failed", 1);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // No LoadingPopupView child may remain in the decor view after two shows and two failures.
        assertTrue(IntStream.range(0, decor.getChildCount()).noneMatch(i -> decor.getChildAt(i) instanceof LoadingPopupView));
    }
}
