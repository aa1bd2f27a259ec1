/*
 * Helpers that drive screens under Robolectric while replies from other threads land on the main
 * looper. pass moves the looper clock by a fixed amount, and waitFor keeps moving it until a
 * condition holds. The remaining helpers build on waitFor: home, next and tap each wait for
 * something before they return, click or hand back a result. Intents are read from the activity's
 * shadow, which queues every screen the activity started, and views are looked up from the decor
 * view so dialogs count too.
 */
package cc.idphoto.ai.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cc.idphoto.ai.app.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Lets the app run under Robolectric: backend replies and the photo analyzers' results arrive on
 * other threads and are posted to the main looper, whose timers run on the app's clock.
 */
public final class Screens {

    /** Runs the main looper for millis of the app's time, giving replies real time to arrive. */
    public static void pass(long millis) throws InterruptedException {
        // One pass per started 100 ms, so millis is rounded up: pass(5100) makes 51 passes (t = 0
        // … 5000), which is 5100 ms of looper time and about 1.5 s of real sleep.
        for (long t = 0; t < millis; t += 100) {
            // The real sleep lets work on other threads post its result before the looper is
            // idled.
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds, and asserts it held
     * (asked once a pass: a file that a screen rewrites may read otherwise a moment later).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Stays false unless the condition is seen true, so running out of passes fails the assert
        // below.
        boolean held = false;
        // counted in passes, not by the clock: Robolectric's clock moves with the looper
        for (int pass = 0; pass < 2000 && !(held = condition.getAsBoolean()); pass++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue("timed out", held);
    }

    /** Home on a first run, once its catalogue sync has filled the home list. */
    public static ActivityController<HomeActivity> home() throws InterruptedException {
        // setup() runs the activity through create, start and resume before the sync is waited on.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The sync fills the list from another thread, so it is polled rather than read right
        // after setup.
        waitFor(() -> home.get().homeFragment.items.size() > 0);
        return home;
    }

    /** Starts the screen with the intent (null: none) and runs it to the front. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // A null intent makes Robolectric build a default one for the class, so screens read
        // missing extras as their defaults.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The intent of the next screen that the activity opens, waiting for it. */
    public static Intent next(Activity activity) throws InterruptedException {
        // Peeking does not remove the intent from the queue. Only the get below consumes it, so
        // the next call sees the screen started after this one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The intent of the next screen that the activity opens, which must be the given one. */
    public static Intent next(Activity activity, Class<? extends Activity> screen) throws InterruptedException {
        Intent intent = next(activity);
        // Compares class names, because the component holds the name and not the class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A view of the screen or of a popup on it. */
    public static View find(Activity activity, int id) {
        // The decor view is searched so that views added to the activity's window, such as dialog
        // content, are found by id.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /**
     * The text of a TextView found as in find. It throws if the id is missing or the view is not a
     * TextView.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) find(activity, id)).getText().toString();
    }

    /** Taps a view of the screen or of a popup on it, once it shows. */
    public static void tap(Activity activity, int id) throws InterruptedException {
        // Views of a popup appear only after its show has run on the looper, so the lookup is
        // polled until it is not null.
        waitFor(() -> find(activity, id) != null);
        find(activity, id).performClick();
    }

    /** Taps the confirm button of the dialog on top, once it shows. */
    public static void confirm(Activity activity) throws InterruptedException {
        // tv_confirm is the id that the dialogs in these tests use for their confirm button.
        tap(activity, R.id.tv_confirm);
    }
}
