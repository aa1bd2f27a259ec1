package cc.idphoto.ai.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cc.idphoto.ai.app.activity.HomeActivity;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the app run under Robolectric: backend replies arrive on OkHttp's threads and are posted to
 * the main looper, whose timers run on the app's clock.
 */
public final class Screens {

    /** Runs the main looper for millis of the app's time, giving replies real time to arrive. */
    public static void pass(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Home on a first run, once its catalogue sync has filled the home list. */
    public static ActivityController<HomeActivity> home() throws InterruptedException {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        if (!until(() -> home.get().homeFragment.items.size() > 0)) throw new AssertionError("home list stays empty");
        return home;
    }

    /** Runs the app until the condition holds, for at most ten seconds of its time. */
    public static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return true;
            pass(100);
        }
        return false;
    }

    /** The intent of the next screen that the activity opens, waiting for it as until does. */
    public static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        if (until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null)) return next[0];
        throw new AssertionError(activity.getClass().getSimpleName() + " opened no screen");
    }
}
