/*
 * Helpers that put the app's static session state into a known shape. signIn logs a user in
 * through OrderFixtures.api, stores the user as JSON and fills the in-memory UserContact and
 * UserUtils fields, just as a completed login does. signedOut clears only those in-memory fields,
 * so a screen must restore the session from storage. signInElsewhere logs the same unionid in
 * again so the token held here stops working.
 */
package cc.idphoto.ai.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The account tests' common steps: a user signed in at the backend stand-in, and apps on the phone. */
final class Accounts {
    /**
     * Only static helpers: never instantiated.
     */
    private Accounts() {
    }

    /** The running app forgets its user, as a new start does; the stored one stays. */
    static void signedOut() {
        // SharedUtils is untouched, so the stored user JSON survives.
        UserContact.userBean = null;
        UserContact.wxCode = null;
        UserContact.wxErrCode = 0;
        UserUtils.token = null;
    }

    /** Signs a new QQ user in at the backend, and stores it as the app does after a login. */
    static UserBean signIn() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("way", "qq");
        // A random unionid makes every call register a new user, so tests do not share accounts.
        fields.put("unionid", "union_" + UUID.randomUUID());
        fields.put("nickname", "小明");
        // Runs the login synchronously on the test thread and unwraps the user from the response
        // body.
        UserBean user = OrderFixtures.api.userLogin("cc.idphoto.ai.app", fields).execute().body().getData();
        SharedUtils.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().toJson(user));
        UserContact.userBean = user;
        UserUtils.token = user.getToken();
        return user;
    }

    /** The same user signs in on another phone: the token stored here goes stale. */
    static void signInElsewhere(UserBean user) throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("way", "qq");
        fields.put("unionid", user.getUnionid());
        // The response is discarded: only the token change on the backend matters.
        OrderFixtures.api.userLogin("cc.idphoto.ai.app", fields).execute();
    }

    /**
     * Registers a package with the shadow package manager, so the app's lookups find it as
     * installed.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
