/*
 * Shows a finished ID photo as a sized preview, writes the image files that goSavePhoto and
 * goPrint check for, and then opens the save or print screen. initData reads the intent extras,
 * loads the spec, its print template and the background color, and createDirs sets the shared
 * PathConfig folders. refreshPaths then picks the input images, and loadPreview passes them to
 * showBitmap, which sizes the preview and schedules a silent savePhotos. savePhotos composes the
 * images on a worker thread; when a tap started it, it posts back to the handler, so the tap's
 * action re-checks the files and navigates. exitAndClean deletes the generated folders and
 * finishes.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.DisplayUtils;

import app.database.Idphoto;
import app.database.IdphotoColor;
import app.database.IdphotoPrint;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.ToastUtils;
import screen.ScreenUtils;
import config.PathConfig;
import image.BitmapUtils;

import java.io.File;

/**
 * 保存打印页
 */
public class IdphotoSavePrintActivity extends BaseActivity {

    /**
     * Message codes handled by handler: the first two re-run the save or print action once files
     * exist, and the third clears the pending flags.
     */
    private static final int SAVE_PHOTO = 20001;
    private static final int GOTO_SIGN = 20002;
    private static final int GOTO_PRINT = 20003;

    /**
     * Loaded in initData from the "id" extra; null when the extra is missing or unknown, which
     * hides the print button and changes how goSavePhoto and showBitmap behave.
     */
    public Idphoto spec;
    public IdphotoPrint template;
    public IdphotoColor colorInfo;
    public String photoPath;
    public long photoId,colorId;
    /**
     * Set true by the worker thread in savePhotos after a full composition pass; goSavePhoto and
     * goPrint also require both output files to exist before they treat the photo as ready.
     */
    public boolean photoSaved=false;

    /**
     * The bitmap last shown in the preview, taken from outputPath; savePhotos composes from it.
     */
    public Bitmap bitmap;

    public IdphotoDatabaseManager photoDao;

    /**
     * Upper bounds for the preview container in pixels, computed once in initData from the screen
     * size.
     */
    public int maxPreviewWidth;
    public int maxPreviewHeight;

    public View statusBar;

    public TextView backButton;
    public LinearLayout printLayout;
    public LinearLayout saveLayout;
    public ImageView photoView;
    public RelativeLayout previewContainer;
    public TextView saveText,printText;
    public String idphotoName,originalPath,outputPath;
    public int idphotoType,matting;

    /**
     * Bound to the looper of the thread that builds the activity, so messages posted from the
     * savePhotos worker thread run back on that thread, where views can be touched.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SAVE_PHOTO:
                    // Reached only after a tap-started savePhotos finishes, so the loading popup
                    // from goSavePhoto is closed before the action is retried with the files in
                    // place.
                    dismissLoadingPopupIfVisible();
                    goSavePhoto();
                    break;
                case GOTO_PRINT:
                    dismissLoadingPopupIfVisible();
                    goPrint();
                    break;
                // Sent 1 second after navigation is scheduled, so repeated taps within that second
                // are ignored and the buttons work again once the user returns.
                case GOTO_SIGN:
                    printPending=false;
                    savePending=false;
                    break;
            }
        }
    };

    /**
     * Guards against launching the next screen twice from quick repeated taps; each is set just
     * before navigation and cleared by GOTO_SIGN.
     */
    public boolean printPending=false,savePending=false;

    @Override
    public void initViews() {
        backButton = findViewById(R.id.back_button);
        printLayout = findViewById(R.id.print_layout);
        saveLayout = findViewById(R.id.save_layout);
        statusBar = findViewById(R.id.status_bar);
        photoView=findViewById(R.id.photo_view);
        previewContainer=findViewById(R.id.preview_container);
        saveText=findViewById(R.id.save_text);
        printText=findViewById(R.id.print_text);
    }

    @Override
    public void setViews() {
        setStatusBarHeight(statusBar);
        setBoldText(backButton);
        setBoldText(saveText);
        setBoldText(printText);
        // refreshPaths reads spec and idphotoName, which initData fills in, so those must be
        // loaded before this runs for the print button and paths to match this photo.
        refreshPaths();
    }

    @Override
    public void initData() {
        // getLongExtra falls back to 0 when an extra is absent, and 0 skips the database lookups
        // below.
        photoId = getIntent().getLongExtra("id", 0);
        colorId = getIntent().getLongExtra("colorId", 0);
        photoPath=getIntent().getStringExtra("photoPath");
        idphotoName=getIntent().getStringExtra("idphotoName");
        idphotoType=getIntent().getIntExtra("type",0);
        matting=getIntent().getIntExtra("isMatting",0);
        Log.e("initDatas: ", String.valueOf(matting));
        photoDao = IdphotoDatabaseManager.getInstance(this);

        // The preview may use the screen height minus the status bar and 275dp of surrounding UI,
        // and the width minus 70dp of margins.
        maxPreviewHeight = BaseApplication.screenHeight - ScreenUtils.getStatusBarHeight() - (int) DisplayUtils.dp2px(this, 275);
        maxPreviewWidth = BaseApplication.screenWidth - (int) DisplayUtils.dp2px(this, 70);

        if(photoId>0) {
            spec = photoDao.getIdphotoById(photoId);
            if (spec != null) {
                // The print template is looked up by the spec's status value. Without a spec it
                // stays null, and savePhotos then returns at once.
                template = photoDao.getPrintByCloudId(spec.getStatus());
            }
        }

        if(colorId>0) {
            colorInfo=photoDao.getColorById(colorId);
        }

        // Must run before any file path is built, because savePhotos, goSavePhoto and exitAndClean
        // all read the PathConfig folders set there.
        createDirs();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_idphoto_save_print);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.print_layout) {
            goPrint();
        }else if(id == R.id.save_layout) {
            goSavePhoto();
        }else if (id == R.id.back_button) {
            exitAndClean();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is consumed to clean up and finish; auto-repeat events go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            exitAndClean();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 清理文件、关闭当前activity
     */
    public final void exitAndClean(){
        // Deletion runs on its own thread and finish() does not wait for it; any exception is
        // swallowed, so a failed delete leaves files behind silently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.matBeauty))
                        FileUtils.deleteFile(PathConfig.matBeauty);
                    if (FileUtils.isFolderExist(PathConfig.matWBeauty))
                        FileUtils.deleteFile(PathConfig.matWBeauty);
                    if (FileUtils.isFolderExist(PathConfig.matInch))
                        FileUtils.deleteFile(PathConfig.matInch);
                    if (FileUtils.isFolderExist(PathConfig.matWInch))
                        FileUtils.deleteFile(PathConfig.matWInch);
                    if (FileUtils.isFolderExist(PathConfig.matOInch))
                        FileUtils.deleteFile(PathConfig.matOInch);
                } catch (Exception e) {

                }
            }
        }).start();
        finish();
    }

    /**
     * 拼照片，并保存
     */
    public final void savePhotos(boolean isMsg,int type) {
        // bitmap is set only by showBitmap, so nothing is saved until a preview has been shown,
        // nor without a print template (found only for a spec); a tap that waits on the files then
        // ends its loading popup and says so.
        if (bitmap == null || template == null) {
            if (isMsg) {
                dismissLoadingPopupIfVisible();
                ToastUtils.show(this, "照片生成失败");
            }
            return;
        }
        // The guard above has already passed, but spec is still checked inside the thread because
        // template can exist only when spec was found.
        Log.e("run:photopath ", String.valueOf(spec==null));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (spec!= null&&template != null) {
                    Bitmap out;
                    // Color.parseColor throws IllegalArgumentException if the stored color name is
                    // not a parsable color string; without a color, white is used.
                    if (colorInfo != null) {
                        out = BitmapUtils.changeBackground(bitmap,
                                spec.getDpi(),
                                spec.getPrintType(),
                                Color.parseColor(colorInfo.getName()));
                    } else {
                        out = BitmapUtils.changeBackground(bitmap,
                                spec.getDpi(),
                                spec.getPrintType(),
                                Color.WHITE);
                    }
                    if (out != null) {
                        Log.e("run: ", "wphotoPath");
                        // Unlabeled single photo from the preview bitmap; the framed photo further
                        // down is written to this same path and replaces it when it is produced.
                        BitmapUtils.saveBitmap(PathConfig.matOInch + idphotoName + ".png", out);
                    }

                    if(out != null) {
                        // Lays the photo out on the template's paper type with a watermark, using
                        // 3.5f; the result goes to matWInch, one of the two files goSavePhoto and
                        // goPrint require.
                        out = BitmapUtils.composePrintSheet(out, spec.getDpi(), spec.getPrintType(), template.getPaperType(), 3.5f, getString(R.string.watermark_text));
                        if (out != null) BitmapUtils.saveBitmap(PathConfig.matWInch + idphotoName + ".png", out);
                    }

                    // Second pass starts from the image at originalPath, not the preview bitmap;
                    // if decoding fails, framed is expected to be null and both saves below are
                    // skipped.
                    Bitmap background=BitmapFactory.decodeFile(originalPath);
                    Bitmap framed;
                    if (colorInfo != null) {
                        framed = BitmapUtils.changeBackground(background,
                                spec.getDpi(),
                                spec.getPrintType(),
                                Color.parseColor(colorInfo.getName()));
                    } else {
                        framed = BitmapUtils.changeBackground(background,
                                spec.getDpi(),
                                spec.getPrintType(),
                                Color.WHITE);
                    }
                    if (framed != null){
                        Log.e("run: ", "bphotoPath");
                        BitmapUtils.saveBitmap(PathConfig.matOInch + idphotoName + ".png", framed);
                    }
                    if (framed != null) {
                        // Same sheet layout as above but with 2.0f, written to matInch, the second
                        // required file.
                        Bitmap labeled = BitmapUtils.composePrintSheet(framed, spec.getDpi(), spec.getPrintType(), template.getPaperType(), 2.0f, getString(R.string.watermark_text));
                        if (labeled != null) BitmapUtils.saveBitmap(PathConfig.matInch + idphotoName + ".png", labeled);
                    }
                    // Set even if a composition returned null, so the callers' file-existence
                    // checks are what actually confirm the outputs.
                    photoSaved=true;
                    // Silent saves from showBitmap pass false and post nothing; a tap passes 1
                    // (save) or 2 (print), and after 200ms the handler closes the loading popup
                    // and re-runs that action.
                    if (isMsg) {
                        if (type == 1)
                            handler.sendEmptyMessageDelayed(SAVE_PHOTO,200);
                        else if (type == 2)
                            handler.sendEmptyMessageDelayed(GOTO_PRINT,200);
                    }
                }
            }
        }).start();
    }

    public final void goPrint() {
        // The print flow runs only for a spec with a nonzero sort and a positive status; otherwise
        // the tap does nothing.
        if(spec.getSort() != 0&&spec.getStatus() > 0) {
            if(printPending) return;
            // Both print sheets must be on disk; if not, they are generated first and GOTO_PRINT
            // brings control back here.
            if(photoSaved&&FileUtils.isFileExist(PathConfig.matWInch + idphotoName + ".png")
                    &&FileUtils.isFileExist(PathConfig.matInch + idphotoName + ".png")) {
                printPending=true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        intent = new Intent(IdphotoSavePrintActivity.this, IdphotoPrintActivity.class);
                        intent.putExtra("id", photoId);
                        intent.putExtra("colorId", colorId);
                        intent.putExtra("type", idphotoType);
                        intent.putExtra("idphotoName", idphotoName);
                        intent.putExtra("photoPath", photoPath);
                        intent.putExtra("isMatting", matting);
                        startIntent(intent);
                    }
                },100);
                // The print screen opens after 100ms, and printPending stays set until this
                // message clears it 1 second later.
                handler.sendEmptyMessageDelayed(GOTO_SIGN,1000);
            }else{
                showLoading("");
                savePhotos(true, 2);
            }
        }
    }

    public final void goSavePhoto(){
        if(savePending) return;
        // Only specs with sort 1 and a positive status need the composed sheets before saving;
        // other specs go straight to the save screen.
        if(spec != null&&spec.getSort() == 1&&spec.getStatus() > 0){
            Log.e("goSavePhoto: ", "1");
            // If either sheet is missing, savePhotos(true, 1) generates them and SAVE_PHOTO calls
            // this method again; returning here keeps navigation from happening before that.
            if (!photoSaved||!FileUtils.isFileExist(PathConfig.matWInch + idphotoName + ".png")
                    ||!FileUtils.isFileExist(PathConfig.matInch + idphotoName + ".png")) {
                showLoading("");
                savePhotos(true, 1);
                Log.e("goSavePhoto: ", "2");
                return;
            }
        }else if(spec == null){
            // Without a spec, no sheets are composed; the image at originalPath is only copied
            // into matOInch under the photo name.
            Bitmap bitmap=BitmapFactory.decodeFile(originalPath);
            BitmapUtils.saveBitmap(PathConfig.matOInch + idphotoName + ".png", bitmap);
        }
        Log.e("goSavePhoto: ", String.valueOf(spec==null));
        // Set before navigation, so a second tap during the 1-second window returns at the top of
        // this method.
        savePending=true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                intent=new Intent(IdphotoSavePrintActivity.this,IdphotoSaveActivity.class);
                intent.putExtra("id",photoId);
                intent.putExtra("colorId",colorId);
                intent.putExtra("type",idphotoType);
                intent.putExtra("idphotoName",idphotoName);
                intent.putExtra("isMatting",matting);
                intent.putExtra("photoPath",photoPath);
                startIntent(intent);
            }
        },100);
        handler.sendEmptyMessageDelayed(GOTO_SIGN,1000);
    }

    public final void loadPreview() {
        // With no image at outputPath nothing is shown, bitmap stays null, and savePhotos cannot
        // run.
        if (FileUtils.isFileExist(outputPath)) {
            Bitmap out=BitmapFactory.decodeFile(outputPath);
            if(out!=null) showBitmap(out);
            // After 500ms the same file is loaded again through Glide with memory and disk caching
            // off, so its current contents are read. That second showBitmap schedules another
            // silent save, so files can be composed twice.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Glide.with(IdphotoSavePrintActivity.this)
                            .asBitmap()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .load(outputPath)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (resource != null) showBitmap(resource);
                                }
                            });
                }
            }, 500);
        }
    }

    public final void refreshPaths(){
        printLayout.setVisibility(View.VISIBLE);
        if(spec!=null){
            // The print button is shown only for a spec whose isVip value is nonzero, and never
            // without a spec.
            if(spec.getIsVip()==0){
                printLayout.setVisibility(View.GONE);
            }
        }else{
            printLayout.setVisibility(View.GONE);
        }

        // A beauty-processed image, when present, is preferred over the plain matting output. The
        // same choice is made for originalPath below.
        if (FileUtils.isFileExist(PathConfig.matWBeauty + idphotoName + ".png")) {
            outputPath=PathConfig.matWBeauty + idphotoName + ".png";
        }else{
            outputPath=PathConfig.mattingWidphoto + idphotoName + ".png";
        }

        if (FileUtils.isFileExist(PathConfig.matBeauty + idphotoName + ".png")) {
            originalPath=PathConfig.matBeauty + idphotoName + ".png";
        }else{
            originalPath=PathConfig.mattingIdphoto + idphotoName + ".png";
        }
        loadPreview();
    }

    public final void showBitmap(Bitmap out){
        if (out == null) return;
        int previewHeight = maxPreviewHeight;
        int previewWidth = maxPreviewWidth;
        // fit the preview into the available area, keeping the aspect ratio
        if(spec!=null){
            // Keeps the spec's printType-to-dpi ratio. For example, a 600px maximum width with
            // printType 413 and dpi 295 gives 600*413/295 = 840; with a 700px maximum height, that
            // is capped to 700 and the width becomes 700*295/413 = 500. Integer division
            // truncates, and a dpi of 0 would throw.
            previewHeight = maxPreviewWidth * spec.getPrintType() / spec.getDpi();
            if (previewHeight > maxPreviewHeight) {
                previewHeight = maxPreviewHeight;
                previewWidth = maxPreviewHeight * spec.getDpi() / spec.getPrintType();
            }
        }else{
            // Without a spec, the bitmap's own height-to-width ratio is used the same way.
            previewHeight = maxPreviewWidth * out.getHeight() / out.getWidth();
            if (previewHeight > maxPreviewHeight) {
                previewHeight = maxPreviewHeight;
                previewWidth = maxPreviewHeight * out.getWidth() / out.getHeight();
            }
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewContainer.setLayoutParams(layoutParams);
        if (colorInfo != null) {
            previewContainer.setBackgroundColor(Color.parseColor(colorInfo.getName()));
        }

        // The photo keeps its own aspect ratio at the container's width and sits at the bottom. A
        // 295x413 bitmap in a 500px-wide container gets 500*413/295 = 700px of height.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(previewWidth, previewWidth * out.getHeight() / out.getWidth());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        photoView.setLayoutParams(params);
        photoView.setImageBitmap(out);
        // This is the only place bitmap is assigned, which is what enables savePhotos.
        bitmap=out;
        // Each preview schedules a silent save 1 second later, so the sheets are usually ready
        // before the user taps; onDestroy removes it if the screen closes first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                savePhotos(false,0);
            }
        },1000);
    }

    public final void createDirs() {
        // Paths are written into shared static PathConfig fields under the app's files folder, and
        // each missing folder is created. The matting and matBeauty folders set here are the ones
        // exitAndClean deletes.
        PathConfig.matInch = BaseApplication.filesPath + "/matting/inch/";
        if (!FileUtils.isFolderExist(PathConfig.matInch))
            FileUtils.makeFolders(PathConfig.matInch);

        PathConfig.matOInch = BaseApplication.filesPath + "/matting/oinch/";
        if (!FileUtils.isFolderExist(PathConfig.matOInch))
            FileUtils.makeFolders(PathConfig.matOInch);

        PathConfig.matWInch = BaseApplication.filesPath + "/matting/winch/";
        if (!FileUtils.isFolderExist(PathConfig.matWInch))
            FileUtils.makeFolders(PathConfig.matWInch);

        // The order folders are only created here; nothing in this class writes to them.
        PathConfig.orderOrigi = BaseApplication.filesPath + "/order/origi/";
        if (!FileUtils.isFolderExist(PathConfig.orderOrigi))
            FileUtils.makeFolders(PathConfig.orderOrigi);

        PathConfig.orderCut = BaseApplication.filesPath + "/order/cut/";
        if (!FileUtils.isFolderExist(PathConfig.orderCut))
            FileUtils.makeFolders(PathConfig.orderCut);

        PathConfig.orderWCut = BaseApplication.filesPath + "/order/wcut/";
        if (!FileUtils.isFolderExist(PathConfig.orderWCut))
            FileUtils.makeFolders(PathConfig.orderWCut);

        PathConfig.orderCrop = BaseApplication.filesPath + "/order/crop/";
        if (!FileUtils.isFolderExist(PathConfig.orderCrop))
            FileUtils.makeFolders(PathConfig.orderCrop);

        PathConfig.orderWCrop = BaseApplication.filesPath + "/order/wcrop/";
        if (!FileUtils.isFolderExist(PathConfig.orderWCrop))
            FileUtils.makeFolders(PathConfig.orderWCrop);

        PathConfig.orderPhoto = BaseApplication.filesPath + "/order/photo/";
        if (!FileUtils.isFolderExist(PathConfig.orderPhoto))
            FileUtils.makeFolders(PathConfig.orderPhoto);

        PathConfig.orderWPhoto = BaseApplication.filesPath + "/order/wphoto/";
        if (!FileUtils.isFolderExist(PathConfig.orderWPhoto))
            FileUtils.makeFolders(PathConfig.orderWPhoto);

        PathConfig.matBeauty = BaseApplication.filesPath + "/matting/beauty/";
        if (!FileUtils.isFolderExist(PathConfig.matBeauty))
            FileUtils.makeFolders(PathConfig.matBeauty);

        PathConfig.matWBeauty = BaseApplication.filesPath + "/matting/wbeauty/";
        if (!FileUtils.isFolderExist(PathConfig.matWBeauty))
            FileUtils.makeFolders(PathConfig.matWBeauty);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delayed preview load, silent save and navigation do not outlive the screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setListeners() {
        // The activity itself is the listener for all three views, so onClick tells them apart by
        // view id.
        saveLayout.setOnClickListener(this);
        printLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }
}
