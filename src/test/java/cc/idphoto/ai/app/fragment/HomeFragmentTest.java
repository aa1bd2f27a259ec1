/*
 * Drives the home screen's fragment under Robolectric. Each test builds HomeActivity through
 * Screens.home(), clicks one of the fragment's views and checks which screen starts next. The
 * photo tests share choose(), which walks the option chooser, the explanation dialog and a granted
 * permission request. They then feed a three-byte photo back, either through the picker's listener
 * or as an activity result, and assertEditorGotACopy checks that the editor got a copy of those
 * bytes under PathConfig.PATH_ORIGINAL. Started intents are read as a queue, so each test has to
 * take the permission screen off it before it can reach the editor or settings intent.
 */
package cc.idphoto.ai.app.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.telririx.lib.utils.SharedUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.Screens;
import cc.idphoto.ai.app.activity.HomeActivity;
import cc.idphoto.ai.app.activity.IdphotoCropEditActivity;
import cc.idphoto.ai.app.activity.IdphotoDetailsActivity;
import cc.idphoto.ai.app.activity.IdphotoListsActivity;
import cc.idphoto.ai.app.activity.IdphotoMattingActivity;
import cc.idphoto.ai.app.activity.SearchActivity;
import config.PathConfig;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Each test builds this; close() destroys it only if a test got far enough to create it.
     */
    private ActivityController<HomeActivity> home;

    @After
    public void close() {
        if (home != null) home.destroy();
    }

    private static String texts(View decor, int... ids) {
        StringBuilder texts = new StringBuilder();
        // Joins the text of each view and ends each one with a bar, so two ids give
        // "first|second|". Every id must name a TextView in the decor view, or the cast fails.
        for (int id : ids) texts.append(((TextView) decor.findViewById(id)).getText()).append('|');
        return texts.toString();
    }

    /** Picks an entry's option, accepts the explanation and lets Android grant what is asked. */
    private static String[] choose(HomeActivity activity, View entry, int option, String explained) throws Exception {
        View decor = activity.getWindow().getDecorView();
        entry.performClick();
        assertEquals("拍照|从相册选择|", texts(decor, R.id.tv_title_of, R.id.tv_title_single));
        decor.findViewById(option).performClick();
        assertEquals(explained, Screens.text(activity, R.id.tv_alert_content));
        decor.findViewById(R.id.tv_ok).performClick();
        // The recorded request is read first, and then ACTION_REQUEST_PERMISSIONS is popped from
        // the started queue. That leaves the next started intent as whatever the granted
        // permission leads to, which the callers read with Screens.next.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        int[] granted = new int[request.requestedPermissions.length]; // PERMISSION_GRANTED is 0
        // The permissions are also granted in the shadow application so that later permission
        // checks pass. The result is then handed to the activity by hand with every entry granted.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        return request.requestedPermissions;
    }

    private static File photo(HomeActivity activity) throws Exception {
        // Writes a three-byte file into the cache folder; assertEditorGotACopy looks for exactly
        // these bytes.
        File photo = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        return photo;
    }

    private static void assertEditorGotACopy(Intent editor, Class<? extends Activity> screen) throws Exception {
        // The editor intent must target the given screen and carry a photoPath whose folder is
        // PathConfig.PATH_ORIGINAL, compared with a trailing slash. Its bytes must equal the
        // written photo, so the cache file itself was not passed on.
        assertEquals(screen.getName(), editor.getComponent().getClassName());
        File copy = new File(editor.getStringExtra("photoPath"));
        assertEquals(PathConfig.PATH_ORIGINAL, copy.getParent() + "/");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void cropTakesAPhotoWithTheCameraAndOpensTheCropEditor() throws Exception {
        home = Screens.home();
        HomeActivity activity = home.get();
        HomeFragment fragment = activity.homeFragment;
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        // Registering an activity that answers ACTION_IMAGE_CAPTURE in the default category gives
        // the capture intent something to resolve to in the shadow package manager.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capture);
        // The crop entry with the camera option must ask for the camera permission alone, record
        // under "camera" that its explanation was shown, and then start the capture intent.
        String[] asked = choose(activity, fragment.cropText, R.id.lay_byzj, "相机权限");
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked);
        assertTrue(SharedUtils.getPermission(activity, "camera"));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, Screens.next(activity).getAction());

        // The camera's photo comes back to the picker's listener.
        LocalMedia taken = LocalMedia.create();
        taken.setRealPath(photo(activity).getPath());
        fragment.mediaCallback.onResult(new ArrayList<>(List.of(taken)));
        assertEditorGotACopy(Screens.next(activity), IdphotoCropEditActivity.class);
    }

    @Test
    public void mattingPicksFromTheGalleryAndOpensTheMattingEditor() throws Exception {
        home = Screens.home();
        HomeActivity activity = home.get();
        // The matting entry with the gallery option asks after the storage explanation, records it
        // under "file", and opens the picture selector's supporter activity.
        choose(activity, activity.homeFragment.mattingText, R.id.lay_byph, "存储权限");
        assertTrue(SharedUtils.getPermission(activity, "file"));
        Intent gallery = Screens.next(activity);
        assertEquals(PictureSelectorSupporterActivity.class.getName(), gallery.getComponent().getClassName());

        LocalMedia picked = LocalMedia.create();
        picked.setPath(photo(activity).getPath());
        ArrayList<LocalMedia> result = new ArrayList<>(List.of(picked));
        // The picked item is set with setPath, unlike the camera case. It goes back as an OK
        // result for the gallery intent, built by PictureSelector.putIntentResult.
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(result));
        assertEditorGotACopy(Screens.next(activity), IdphotoMattingActivity.class);
    }

    @Test
    public void aRefusedCameraOffersTheAppSettings() throws Exception {
        home = Screens.home();
        HomeActivity activity = home.get();
        SharedUtils.setPermission(activity, "camera", true); // explained on an earlier use
        View decor = activity.getWindow().getDecorView();
        // With the explanation already marked as shown, the camera option goes straight to the
        // permission request, with no explanation dialog to accept.
        activity.homeFragment.refootText.performClick();
        decor.findViewById(R.id.lay_byzj).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial brings up a dialog whose title and content are checked together; its confirm
        // opens the system's details page for this app's package.
        assertEquals("授权提醒|授权失败，请授予相机权限|", texts(decor, R.id.tv_title, R.id.tv_content));
        shadowOf(activity).getNextStartedActivity(); // the system's permission screen
        decor.findViewById(R.id.tv_confirm).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cc.idphoto.ai.app", settings.getDataString());
    }

    @Test
    public void historySearchAndSpecRowsOpenTheirScreens() throws Exception {
        home = Screens.home();
        HomeActivity activity = home.get();
        HomeFragment fragment = activity.homeFragment;
        // Each click is checked by Screens.next against the expected screen class, in click order.
        fragment.historyText.performClick();
        Screens.next(activity, IdphotoListsActivity.class);
        fragment.searchBarLayout.performClick();
        Screens.next(activity, SearchActivity.class);
        // Row 0 is the header; row 1 is the first recommended spec.
        fragment.listView.performItemClick(null, 1, 1);
        Intent details = Screens.next(activity, IdphotoDetailsActivity.class);
        // The details intent carries the spec's id as a long extra; the -1 default makes a missing
        // extra fail the comparison.
        assertEquals(fragment.items.get(0).getId().longValue(), details.getLongExtra("id", -1));
    }
}
