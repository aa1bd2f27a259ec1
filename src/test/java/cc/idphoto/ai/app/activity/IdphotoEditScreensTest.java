/*
 * Robolectric tests that drive the photo edit, crop, cut-out, background-change and save-or-print
 * screens through their own views, then check the intents each one hands on and the files it
 * writes or removes. Before each test, setUp stores one spec, two colours and a print template,
 * and fixes the screen size that the screens lay out against. Helpers save a drawn person photo
 * where a screen expects its input, tap tiles by index, and read a view's bitmap or background
 * colour. The screens do their work in the background, so most checks poll with waitFor until a
 * file appears, a tag changes or a new bitmap is shown.
 */
package cc.idphoto.ai.app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.IdphotoBean;
import com.telririx.lib.bean.IdphotoColorBean;
import com.telririx.lib.bean.IdphotoPrintBean;
import com.telririx.photolib.fliter.PersonPhotos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.database.Idphoto;
import app.database.IdphotoColor;
import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.view.CropBorderView;
import config.PathConfig;
import image.BitmapUtils;

import static cc.idphoto.ai.app.Screens.confirm;
import static cc.idphoto.ai.app.Screens.next;
import static cc.idphoto.ai.app.Screens.pass;
import static cc.idphoto.ai.app.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editing screens and the save-or-print chooser, each driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class IdphotoEditScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();
    /**
     * The stored spec; its local id is what every screen is expected to pass on in the "id" extra.
     */
    private Idphoto spec;
    /** Cloud ids 3 and 5 stored as local ids 1 and 2, so the two kinds of id differ. */
    private IdphotoColor blue, red;

    @Before
    public void setUp() {
        // These static fields are set before any screen is built, so preview sizing comes out the
        // same in every test; one test raises the height to fit a larger frame.
        BaseApplication.screenWidth = 720;
        BaseApplication.screenHeight = 1280;
        IdphotoDatabaseManager db = IdphotoDatabaseManager.getInstance(app);
        // a one-inch spec, 295x413 px, composed before saving, printable on template 9
        spec = db.insertIdphoto(gson.fromJson("{name:'一寸',mw:25,mh:35,pw:295,ph:413,dpi:300,bgcolor:'3,5',"
                + "typesetting:1,print:1,pId:9,id:7,updateTime:'2024-01-01 00:00:00'}", IdphotoBean.class));
        // The spec's bgcolor '3,5' names cloud ids, so these two colours must be synced before a
        // screen resolves the spec's colour tiles.
        List<IdphotoColorBean> colors = gson.fromJson("[{id:3,val:'#438EDB',name:'蓝'},{id:5,val:'#D9001B',name:'红'}]",
                new TypeToken<List<IdphotoColorBean>>() { }.getType());
        db.syncColors(colors);
        // Template id 9 matches the spec's pId, which is what makes the spec printable.
        db.insertPrint(gson.fromJson("{id:9,num:8,price:12.5}", IdphotoPrintBean.class));
        // Both lookups go by cloud id, returning the local rows whose ids the screens must put in
        // "colorId".
        blue = db.getColorByCloudId(3);
        red = db.getColorByCloudId(5);
    }

    /**
     * A 600x800 drawn person with a face box; shifts reads such a box with the top at index 1 and
     * the height at index 3.
     */
    private static Bitmap person() {
        return PersonPhotos.draw(600, 800, new float[]{230, 200, 140, 180});
    }

    private <T extends Activity> T open(Class<T> screen, Bitmap photo) {
        // Every call writes to the same file name, so each test's photo replaces the previous one.
        String path = PathConfig.photoOriginal + "IMG_2.jpeg";
        BitmapUtils.saveBitmap(path, photo);
        // setup() runs create, start and resume, so the screen has begun loading the photo by the
        // time it is returned.
        return Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("photoPath", path)).setup().get();
    }

    /**
     * Tiles are the container's children in display order, so index 0 is the first tile the screen
     * adds.
     */
    private static void click(Activity screen, int containerId, int index) {
        ((ViewGroup) screen.findViewById(containerId)).getChildAt(index).performClick();
    }

    /**
     * Passes only once every listed folder is deleted, not merely emptied.
     */
    private static void waitGone(String... dirs) throws Exception {
        waitFor(() -> {
            for (String dir : dirs) if (new File(dir).exists()) return false;
            return true;
        });
    }

    /**
     * Each call returns the bitmap object currently shown, so tests compare these objects with !=
     * to detect a freshly shown result even when its pixels match.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Waits until the crop saved at path is a cut-out: its corner is transparent. */
    private static void waitCutOut(String path) throws Exception {
        // decodeFile returns null until the file is written, so the check simply fails and retries
        // while the save is still in progress.
        waitFor(() -> {
            Bitmap saved = BitmapFactory.decodeFile(path);
            // Pixel (2, 2) is inside the corner background; alpha 0 there means the background was
            // removed and not filled with a colour.
            return saved != null && Color.alpha(saved.getPixel(2, 2)) == 0;
        });
    }

    private static int background(View view) {
        // The returned colour is a full ARGB int, so it compares directly with Color.parseColor.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /** The crop of a face box {105, 80, 90, 115}, as the scan screen leaves it. */
    private final Bitmap crop = PersonPhotos.draw(300, 390, new float[]{105, 80, 90, 115});

    /** The edit screen over the scan screen's crop "k1", clean and watermarked. */
    private IdphotoEditActivity edit() {
        // The screen reads its working folders from these static paths, so they are pointed at the
        // matting folders before the activity is built.
        PathConfig.idphotoPath = BaseApplication.filesPath + "/matting/idphoto/";
        PathConfig.widphotoPath = BaseApplication.filesPath + "/matting/widphoto/";
        // The same image serves as both the clean and the watermarked crop, so the preview can be
        // compared pixel for pixel with crop.
        BitmapUtils.saveBitmap(PathConfig.idphotoPath + "k1.png", crop);
        BitmapUtils.saveBitmap(PathConfig.widphotoPath + "k1.png", crop);
        // photoPath here is a bare file name, and "k1" is the key that every working file of this
        // edit is named after.
        Intent start = new Intent(app, IdphotoEditActivity.class).putExtra("id", spec.getId())
                .putExtra("photoPath", "IMG_2.jpeg").putExtra("idphotoName", "k1");
        IdphotoEditActivity edit = Robolectric.buildActivity(IdphotoEditActivity.class, start).setup().get();
        CropBorderView border = edit.findViewById(R.id.crop_border);
        // Runs the border's drawing code once on an offscreen canvas; createBitmap throws if the
        // view has zero width or height, so this relies on setup having laid it out.
        border.draw(new Canvas(Bitmap.createBitmap(border.getWidth(), border.getHeight(), Bitmap.Config.ARGB_8888)));
        return edit;
    }

    /** The first and last x of the face (skin) in row y. */
    private static int[] cheeks(Bitmap photo, int y) {
        // Scans inward from each edge while the blue channel is above 0xC0 (192), treating those
        // pixels as background; the row must cross the face, or the scan walks off the bitmap.
        int left = 0, right = photo.getWidth() - 1;
        while (Color.blue(photo.getPixel(left, y)) > 0xC0) left++;
        while (Color.blue(photo.getPixel(right, y)) > 0xC0) right--;
        return new int[]{left, right};
    }

    /** How far the crop's face edges moved, left and right, at a height of its face box {105, 80, 90, 115}. */
    private int[] shifts(Bitmap edited, float height) {
        // Scaling the untouched crop to the edited size lets edge positions in both images be
        // compared at the same x scale.
        Bitmap before = Bitmap.createScaledBitmap(crop, edited.getWidth(), edited.getHeight(), true);
        // Face-box y scaled by the width ratio, assuming both images share an aspect ratio: at
        // height 0.85 and an edited width of 600, (80 + 97.75) * 600 / 300 = 355.5, truncated to
        // 355.
        int y = (int) ((80 + 115 * height) * edited.getWidth() / crop.getWidth());
        int[] from = cheeks(before, y), to = cheeks(edited, y);
        // For slimming, the left edge moves right (positive) and the right edge moves left
        // (negative).
        return new int[]{to[0] - from[0], to[1] - from[1]};
    }

    @Test
    public void slimFacePullsInBothCheeksAlike() throws Exception {
        IdphotoEditActivity edit = edit();
        View slim = edit.findViewById(R.id.slimButton);
        SeekBar slider = edit.findViewById(R.id.seekBar);
        slim.performClick();
        // 6 is within the slim range, which tops out at 8.
        slider.setProgress(6);
        // the level holds once the face has been found: until then the user releases again
        waitFor(() -> {
            // setProgress alone never calls onStopTrackingTouch, so the release is delivered by
            // hand, and repeated until the button's tag shows that level 6 was applied.
            shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
            return "6".equals(String.valueOf(slim.getTag()));
        });
        Bitmap[] slimmed = new Bitmap[1];
        // Polling until the left edge has moved more than 3 px skips any earlier, unslimmed file
        // at the same path.
        waitFor(() -> (slimmed[0] = BitmapFactory.decodeFile(PathConfig.beautyDir + "k1.png")) != null
                && shifts(slimmed[0], 0.85f)[0] > 3);
        for (float height : new float[]{0.3f, 0.55f, 0.85f}) {
            int[] shift = shifts(slimmed[0], height);
            // Mirror images mean the two shifts cancel: for example, left +5 and right -4 sum to
            // 1, within the 3 px allowed.
            assertTrue(shift[0] + " " + shift[1], Math.abs(shift[0] + shift[1]) <= 3); // mirror images
        }
    }

    @Test
    public void editShowsTheCropOnEachColourRecomputesBeautyAndGeneratesThenBackDiscards() throws Exception {
        IdphotoEditActivity edit = edit();
        View frame = edit.findViewById(R.id.photoGroup);
        // The colour is applied once the screen has loaded the spec; until then the frame has no
        // background.
        waitFor(() -> frame.getBackground() != null);
        // the spec's second colour comes first and is the default
        assertEquals(Color.parseColor("#D9001B"), background(frame));
        // Index 1 is the second tile, which is blue, since red comes first.
        click(edit, R.id.colorContainer, 1);
        assertEquals(Color.parseColor("#438EDB"), background(frame));

        ImageView preview = edit.findViewById(R.id.photoView);
        SeekBar slider = edit.findViewById(R.id.seekBar);
        // whiten, slim face, smooth skin, big eyes: each release shows a new result
        int[][] tools = {{R.id.whitenButton, 60}, {R.id.slimButton, 8}, {R.id.smoothButton, 100}, {R.id.eyeButton, 100}};
        SeekBar.OnSeekBarChangeListener release = shadowOf(slider).getOnSeekBarChangeListener();
        for (int[] tool : tools) {
            // before[0] is the image shown before this tool, compared by pixels; before[1] is the
            // last bitmap object seen, so each new but unchanged result triggers exactly one more
            // release instead of one per poll.
            Bitmap[] before = {shown(preview), shown(preview)};
            // Closing the panel before each tool mirrors a user moving between tools.
            edit.findViewById(R.id.closePanel).performClick();
            edit.findViewById(tool[0]).performClick();
            slider.setProgress(tool[1]);
            release.onStopTrackingTouch(slider);
            waitFor(() -> {
                Bitmap now = shown(preview);
                boolean same = now.sameAs(before[0]);
                // slimming and big eyes wait for the face analysis: the user releases again
                if (same && now != before[1]) {
                    before[1] = now;
                    release.onStopTrackingTouch(slider);
                }
                return !same;
            });
        }
        File beauty = new File(PathConfig.beautyDir + "k1.png");
        // Both the clean and the watermarked beauty results must be written before the stacking
        // check.
        waitFor(() -> beauty.exists() && new File(PathConfig.wBeautyDir + "k1.png").exists());
        // a second release at the same levels starts again from the crop, so nothing stacks
        Bitmap all = shown(preview);
        release.onStopTrackingTouch(slider);
        // Waiting for a different bitmap object proves a new pass ran; the next line then requires
        // identical pixels.
        waitFor(() -> shown(preview) != all);
        assertTrue(shown(preview).sameAs(all));

        edit.headerView.rightView.performClick();
        Intent chooser = next(edit, IdphotoSavePrintActivity.class);
        assertEquals((long) spec.getId(), chooser.getLongExtra("id", 0));
        assertEquals("IMG_2.jpeg", chooser.getStringExtra("photoPath"));
        assertEquals("k1", chooser.getStringExtra("idphotoName"));
        // The edit screen passes type 0.
        assertEquals(0, chooser.getIntExtra("type", -1));
        assertEquals((long) blue.getId(), chooser.getLongExtra("colorId", 0));

        // Returning to the crop shows it unchanged at once and deletes the beauty result in the
        // background.
        edit.findViewById(R.id.returnButton).performClick();
        assertTrue(shown(preview).sameAs(crop));
        waitFor(() -> !beauty.exists());
        edit.headerView.backButton.performClick();
        // Leaving asks for confirmation; confirming finishes the screen and deletes all four
        // working folders.
        confirm(edit);
        assertTrue(edit.isFinishing());
        waitGone(PathConfig.idphotoPath, PathConfig.widphotoPath, PathConfig.beautyDir, PathConfig.wBeautyDir);
    }

    @Test
    public void eachToolOpensAtItsOwnLevelAndResetDropsAPassStillRunning() throws Exception {
        IdphotoEditActivity edit = edit();
        waitFor(() -> edit.findViewById(R.id.photoGroup).getBackground() != null);
        View whiten = edit.findViewById(R.id.whitenButton);
        SeekBar slider = edit.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener release = shadowOf(slider).getOnSeekBarChangeListener();
        whiten.performClick();
        slider.setProgress(60);
        release.onStopTrackingTouch(slider);
        // The tag holds the level a pass has applied, so this waits until whitening at 60 has run.
        waitFor(() -> "60".equals(String.valueOf(whiten.getTag())));
        // slimming goes up to 8, whitening back up to 100
        edit.findViewById(R.id.closePanel).performClick();
        edit.findViewById(R.id.slimButton).performClick();
        edit.findViewById(R.id.closePanel).performClick();
        whiten.performClick();
        // The slim panel's range ends at 8, so a slider level shared between tools would come back
        // as 8 and not 60.
        assertEquals(60, slider.getProgress());

        // Starts a pass and resets immediately; after 3 s the preview must still be the plain crop
        // and the level 0, so the late pass is dropped.
        release.onStopTrackingTouch(slider);
        edit.findViewById(R.id.returnButton).performClick();
        pass(3000);
        assertTrue(shown(edit.findViewById(R.id.photoView)).sameAs(crop));
        assertEquals("0", String.valueOf(whiten.getTag()));
    }

    @Test
    public void cropAppliesAColourTappedBeforeTheCutOutIsReady() throws Exception {
        IdphotoCropEditActivity crop = open(IdphotoCropEditActivity.class, person());
        // Tile 2 is the first spec colour, tapped before the cut-out is ready; the saved crop must
        // still end up transparent.
        click(crop, R.id.colorContainer, 2);
        waitCutOut(PathConfig.idphotoPath + crop.photoKey + ".png");
    }

    @Test
    public void cropToASizeAndColourHandsTheChooserTheTypeAndTheLocalColourId() throws Exception {
        IdphotoCropEditActivity crop = open(IdphotoCropEditActivity.class, person());
        // size tiles: the original size, then the catalogue's
        assertEquals(2, crop.inchContainer.getChildCount());
        // Face detection and the cut-out must both finish before the size tiles act.
        waitFor(() -> crop.face != null && crop.mattingBitmap != null);
        // nothing chosen yet: nothing to save
        crop.headerView.rightView.performClick();
        // With no size or colour chosen, the next button starts nothing.
        assertNull(shadowOf(crop).getNextStartedActivity());

        click(crop, R.id.inchContainer, 1);
        waitFor(() -> crop.hasEdits);
        crop.headerView.rightView.performClick();
        Intent chooser = next(crop, IdphotoSavePrintActivity.class);
        assertEquals((long) spec.getId(), chooser.getLongExtra("id", 0));
        assertEquals(crop.photoKey, chooser.getStringExtra("idphotoName"));
        // Choosing a size gives type 1 with no cut-out (isMatting 0).
        assertEquals(1, chooser.getIntExtra("type", 0));
        assertEquals(0, chooser.getIntExtra("isMatting", -1));

        // colour tiles: keep original, no colour, then the spec's colours
        assertEquals(4, crop.colorContainer.getChildCount());
        // Tile 1 (no colour) gives type 2 with a transparent cut-out, so isMatting is 1; tile 2 (a
        // colour) gives type 3 with isMatting 0.
        int[] types = {2, 3};
        for (int tile = 1; tile <= 2; tile++) {
            click(crop, R.id.colorContainer, tile);
            waitCutOut(PathConfig.idphotoPath + crop.photoKey + ".png");
            crop.headerView.rightView.performClick();
            chooser = next(crop, IdphotoSavePrintActivity.class);
            assertEquals(types[tile - 1], chooser.getIntExtra("type", 0));
            assertEquals(tile == 1 ? 1 : 0, chooser.getIntExtra("isMatting", -1));
        }
        assertEquals((long) blue.getId(), chooser.getLongExtra("colorId", 0));
        // The colour is shown as the preview layout's background, while the saved crop stays
        // transparent.
        assertEquals(Color.parseColor("#438EDB"), background(crop.previewLayout));
    }

    @Test
    public void cutOutSavesTransparentOrOnAColourAndBackCleansTheWorkingFolders() throws Exception {
        IdphotoMattingActivity matting = open(IdphotoMattingActivity.class, person());
        waitFor(() -> matting.detectedFace != null && matting.foregroundBitmap != null);
        // Tile 1 is the spec size; the cut-out is saved transparent in idphotoDir.
        click(matting, R.id.lyt_inch, 1);
        waitCutOut(PathConfig.idphotoDir + matting.photoName + ".png");
        matting.headerView.rightView.performClick();
        Intent chooser = next(matting, IdphotoSavePrintActivity.class);
        assertEquals(2, chooser.getIntExtra("type", 0));
        assertEquals(1, chooser.getIntExtra("isMatting", 0));
        // No colour is chosen yet, so there is no colour id to pass.
        assertFalse(chooser.hasExtra("colorId"));

        // On this screen tile 2 is red, as the colorId check below shows.
        click(matting, R.id.lyt_bg, 2);
        matting.headerView.rightView.performClick();
        chooser = next(matting, IdphotoSavePrintActivity.class);
        assertEquals(3, chooser.getIntExtra("type", 0));
        assertEquals(0, chooser.getIntExtra("isMatting", -1));
        assertEquals((long) red.getId(), chooser.getLongExtra("colorId", 0));

        matting.headerView.backButton.performClick();
        confirm(matting);
        // Confirming the back dialog removes every working folder, including the one holding the
        // input photo.
        waitGone(PathConfig.photoOriginal, PathConfig.idphotoDir, PathConfig.widphotoDir, PathConfig.faceDir, PathConfig.originalDir);
    }

    @Test
    public void changeBackgroundCutsOutOnTheChosenColourAndOpensTheChooser() throws Exception {
        IdphotoRefootActivity refoot = open(IdphotoRefootActivity.class, person());
        waitFor(() -> refoot.face != null && refoot.mattedBitmap != null);
        // Tile 0 on this screen is blue.
        click(refoot, R.id.llColor, 0);
        waitFor(() -> refoot.isFilesSaved);
        refoot.headerView.rightView.performClick();
        Intent chooser = next(refoot, IdphotoSavePrintActivity.class);
        // No size was picked, so no spec id is passed on.
        assertFalse(chooser.hasExtra("id"));
        assertEquals(3, chooser.getIntExtra("type", 0));
        assertEquals((long) blue.getId(), chooser.getLongExtra("colorId", 0));
        assertEquals(Color.parseColor("#438EDB"), background(refoot.previewLayout));
    }

    @Test
    public void changeBackgroundFramesThePreviewToTheChosenSize() throws Exception {
        // a screen tall enough that the one-inch frame fits under the preview's cap
        BaseApplication.screenHeight = 2000;
        IdphotoRefootActivity refoot = open(IdphotoRefootActivity.class, person());
        waitFor(() -> refoot.face != null && refoot.mattedBitmap != null);
        click(refoot, R.id.llInch, 1);
        waitFor(() -> refoot.isFilesSaved);
        ViewGroup.LayoutParams frame = refoot.previewLayout.getLayoutParams();
        // The frame keeps the spec's 25x35 mm ratio: a width of 250 needs a height of 250 * 35 /
        // 25 = 350, using integer division.
        assertEquals(frame.width * 35 / 25, frame.height);
    }

    @Test
    public void aPhotoWithoutAFaceEndsInTheErrorDialogWhichCleansTheWorkingFolders() throws Exception {
        IdphotoCropEditActivity crop = open(IdphotoCropEditActivity.class, PersonPhotos.draw(600, 800));
        confirm(crop);
        assertTrue(crop.isFinishing());
        waitGone(PathConfig.photoOriginal, PathConfig.idphotoPath, PathConfig.facePath);
    }

    @Test
    public void chooserComposesTheSizedPhotoAndPrintSheetsOnTheColourThenSavesPrintsOrCleansUp() throws Exception {
        // A local copy of the same drawing as the field, saved under the chooser's own input
        // folders.
        Bitmap crop = PersonPhotos.draw(300, 390, new float[]{105, 80, 90, 115});
        BitmapUtils.saveBitmap(PathConfig.mattingIdphoto + "k2.png", crop);
        BitmapUtils.saveBitmap(PathConfig.mattingWidphoto + "k2.png", crop);
        Intent start = new Intent(app, IdphotoSavePrintActivity.class).putExtra("id", spec.getId())
                .putExtra("colorId", blue.getId()).putExtra("photoPath", "IMG_2.jpeg")
                .putExtra("idphotoName", "k2").putExtra("type", 3).putExtra("isMatting", 0);
        IdphotoSavePrintActivity chooser = Robolectric.buildActivity(IdphotoSavePrintActivity.class, start).setup().get();
        File sized = new File(PathConfig.matOInch + "k2.png");
        // All three outputs, including the clean sized photo, must exist before the photo is
        // checked.
        waitFor(() -> sized.exists() && new File(PathConfig.matWInch + "k2.png").exists()
                && new File(PathConfig.matInch + "k2.png").exists());
        Bitmap photo = BitmapFactory.decodeFile(sized.getPath());
        // 295x413 are the spec's pw and ph.
        assertEquals(295, photo.getWidth());
        assertEquals(413, photo.getHeight());
        // Type 3 with blue puts blue behind the person, so a corner pixel is blue.
        assertEquals(Color.parseColor("#438EDB"), photo.getPixel(5, 5));
        assertEquals(Color.parseColor("#438EDB"), background(chooser.previewContainer));

        // Save and print each open their own screen with the same six extras the chooser received.
        for (int button : new int[]{R.id.save_layout, R.id.print_layout}) {
            chooser.findViewById(button).performClick();
            Intent intent = next(chooser, button == R.id.save_layout ? IdphotoSaveActivity.class : IdphotoPrintActivity.class);
            assertEquals((long) spec.getId(), intent.getLongExtra("id", 0));
            assertEquals((long) blue.getId(), intent.getLongExtra("colorId", 0));
            assertEquals("k2", intent.getStringExtra("idphotoName"));
            assertEquals("IMG_2.jpeg", intent.getStringExtra("photoPath"));
            assertEquals(3, intent.getIntExtra("type", 0));
            assertEquals(0, intent.getIntExtra("isMatting", -1));
        }

        chooser.findViewById(R.id.back_button).performClick();
        assertTrue(chooser.isFinishing());
        // Back from the chooser deletes all five of its output folders.
        waitGone(PathConfig.matInch, PathConfig.matWInch, PathConfig.matOInch, PathConfig.matBeauty, PathConfig.matWBeauty);
    }

    private Intent chooser(String name) {
        // A chooser start for a blue-background crop of the given key, with no cut-out (isMatting
        // 0).
        return new Intent(app, IdphotoSavePrintActivity.class).putExtra("id", spec.getId()).putExtra("colorId", blue.getId())
                .putExtra("photoPath", "IMG_2.jpeg").putExtra("idphotoName", name).putExtra("type", 3).putExtra("isMatting", 0);
    }

    @Test
    public void chooserWithoutItsPreviewEndsTheSaveItCannotCompose() throws Exception {
        // the clean crop only: no watermarked preview
        BitmapUtils.saveBitmap(PathConfig.mattingIdphoto + "k3.png", crop);
        IdphotoSavePrintActivity chooser = Robolectric.buildActivity(IdphotoSavePrintActivity.class, chooser("k3")).setup().get();
        chooser.findViewById(R.id.save_layout).performClick();
        // Runs pending main-thread work so the failure's toast and popup dismissal take effect.
        shadowOf(chooser.getMainLooper()).idle();
        assertFalse(chooser.loadingPopup.isShow());
        assertEquals("照片生成失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooserLeftAtOnceLoadsAndWritesNothingOnceClosed() throws Exception {
        BitmapUtils.saveBitmap(PathConfig.mattingIdphoto + "k4.png", crop);
        BitmapUtils.saveBitmap(PathConfig.mattingWidphoto + "k4.png", crop);
        // The chooser starts composing during setup; backing out and destroying it right away must
        // discard that work.
        ActivityController<IdphotoSavePrintActivity> chooser = Robolectric.buildActivity(IdphotoSavePrintActivity.class, chooser("k4")).setup();
        chooser.get().findViewById(R.id.back_button).performClick();
        chooser.pause().stop().destroy();
        // After 1.5 s nothing has been written for k4.
        pass(1500);
        assertFalse(new File(PathConfig.matOInch + "k4.png").exists());
    }
}
