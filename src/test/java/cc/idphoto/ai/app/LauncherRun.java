/*
 * Drives the launcher screen, the consent tap and the home screen in one Robolectric test. open
 * builds and starts each activity from an intent, and tap finds a shown text and clicks it. show
 * idles the main looper, draws the decor view to a PNG and prints its texts. The screens counter
 * numbers the files, so this run writes three files numbered 1 to 3.
 */
package cc.idphoto.ai.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.idphoto.ai.app.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's run (start.sh), not a test: the app started from its launcher as a new user
 * would, under Robolectric, against the backend stand-in. Each screen it reaches is drawn to
 * target/start/N-Screen.png and its texts are printed.
 */
@Config(qualifiers = "w360dp-h640dp")
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {
    private int screens;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity start = open(launch);
        show(start);
        tap(start, "同意并继续");
        HomeActivity home = (HomeActivity) open(Screens.next(start));
        Screens.waitFor(() -> home.homeFragment.items.size() > 0); // the catalogue synced
        show(home);
        tap(home, "我的");
        show(home);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, so the intent must name one. setup()
        // carries the activity through create, start and resume until it is visible.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void tap(Activity activity, String text) throws InterruptedException {
        View view = find(activity.getWindow().getDecorView(), text);
        // A missing text stops the run with the screen's name instead of tapping nothing.
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName());
        System.out.println("> tap \"" + text + "\"");
        view.performClick();
        Screens.pass(300);
    }

    private static View find(View view, String text) {
        // A hidden view hides its whole subtree. Children are searched last first, so a view drawn
        // on top, such as a dialog, wins over one it covers. Only an exact text match counts.
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Writes the screen to a PNG and prints the texts it shows. */
    private void show(Activity activity) throws Exception {
        // Idling first runs everything posted to the main thread, such as replies and layout, so
        // the picture shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start", ++screens + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + file);
        print(decor);
    }

    private static void print(View view) {
        if (!view.isShown()) return;
        // Prints shown, non-empty texts depth-first in child order, the reverse of the order find
        // searches in.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
