package cc.idphoto.ai.app.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.telririx.lib.api.ApiAskService;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The account tests' common steps: a user signed in at the backend stand-in, and the app's run. */
final class Accounts {
    private Accounts() {
    }

    /** Forgets the running app's user (statics outlive each test's app). */
    static void signedOut() {
        UserContact.userBean = null;
        UserContact.wxCode = null;
        UserContact.wxErrCode = 0;
        UserUtils.token = null;
    }

    /** Signs a new QQ user in at the backend, and stores it as the app does after a login. */
    static UserBean signIn() throws Exception {
        Map<String, Object> fields = new HashMap<>();
        fields.put("way", "qq");
        fields.put("unionid", "union_" + UUID.randomUUID());
        fields.put("nickname", "小明");
        UserBean user = new Retrofit.Builder().baseUrl("https://backend.example/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiAskService.class)
                .userLogin("cc.idphoto.ai.app", fields).execute().body().getData();
        SharedUtils.setUserInfo(RuntimeEnvironment.getApplication(), new Gson().toJson(user));
        UserContact.userBean = user;
        UserUtils.token = user.getToken();
        return user;
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A view of the screen or of a popup on it. */
    static View find(Activity activity, int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** Runs the main looper, delayed tasks too, until the condition holds (replies come from OkHttp's threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
