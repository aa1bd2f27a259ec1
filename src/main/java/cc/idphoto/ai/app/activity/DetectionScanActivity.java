/*
 * Loads the photo named in the launching intent, fits it to the screen and sweeps a scan line over
 * it while face analysis, person segmentation and cropping run as chained background stages. Each
 * stage runs on its own Thread and writes its output as files named by encryptKey in folders that
 * initStoragePaths creates. The segmentation and crop stages replace the shared sourceBitmap.
 * Workers reach the UI only through the main-looper mHandler and runOnUiThread; the finished save
 * is signalled by the volatile isCroppedSave flag, which the scan loop polls. initViews must run
 * before initData, and initData before setViews, since each reads what the previous one set.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.database.Idphoto;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.view.CameraProgressView;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.photolib.fliter.PhotoProcessing;

import screen.ScreenUtils;

import config.PathConfig;


import popup.listener.ConfirmCallback;

import callback.EditCallback;

import image.BitmapUtils;

import dialog.ConfirmDialog;

import java.io.File;
import java.util.List;

/**
 * Shows the chosen photo under a moving scan line while the callbacks below run in a chain:
 * analyzerFace, then onFaceAnalyzed starts mattingPeople, then onSegmented calls cropPeople,
 * which calls cropBitmap. Any failure shows a dialog and sends 20004.
 */
public class DetectionScanActivity extends BaseActivity implements EditCallback {

    /**
     * Built in setViews to slide the scan line down to 1.1 times its parent's height;
     * showScanImage replaces the 2000 ms duration with one scaled to the preview height.
     */
    public Animation scanAnimation;
    //蒙版
    public View vMask;
    /**
     * Advanced by the 20001 ticks; 20004 calls setStatus(false) on it to show the failed state.
     */
    public CameraProgressView pbLoading;
    //扫描线视图
    public ImageView ivScanLine;
    //预览图像
    public ImageView ivPreview;
    // 返回
    public ImageButton flGoBack;
    // 去编辑
    public TextView tvApplyEdit;
    // 照片裁切容器
    public RelativeLayout rlSaveParent;
    /**
     * tvHintTitle and tvHintMsg are hidden in initViews and made visible only by 20005, when
     * scanning stops after success or failure.
     */
    public TextView tvHintTitle;
    public TextView tvHintMsg;
    //证件ID
    public long recordId;
    //照片地址
    public String photoPath;
    //本地数据库
    public IdphotoDatabaseManager dbManager;
    //证件照实例
    public Idphoto idphoto;
    //原图
    public Bitmap sourceBitmap;
    /**
     * Singleton obtained with this activity passed in; its analyzerFace, mattingPeople and
     * cropBitmap calls start the stages whose results come back through the EditCallback methods
     * below.
     */
    public PhotoProcessing processing;
    /**
     * The single face kept from onFaceAnalyzed. It is set on a worker thread before segmentation
     * starts and read later by cropPeople.
     */
    public MLFace ptFace;
    /**
     * Float ratio of getPrintType() to getDpi(), so 3 and 2 give 1.5 rather than 1; stays 0 when
     * no record is found.
     */
    public float pxPerMM;
    //扫描界面最大宽度
    public int maxWidth;
    //扫描界面最大高度
    public int maxHeight;
    //当前加载进度
    public int progress = 0;
    //监听是否切割完成
    public boolean isScanFinish = false;
    //抠像是否完成 (set by a worker after sourceBitmap, read by mHandler)
    public volatile boolean isCroppedSave = false;
    //进度、扫描状态与提示消息
    public Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Codes: 20001 progress tick, 20002 scan pass, 20003 exit prompt, 20004 failure, 20005
            // stop scanning, 1001 toast with its text in obj.
            switch (msg.what) {
                case 20001:
                    // Each tick adds 2 and re-posts itself every 80 ms. From 0, the last tick runs
                    // at 102 and leaves 104, so the bar ends after 52 ticks, about 4.2 s.
                    if (progress <= 102) {
                        progress += 2;
                        pbLoading.setProgress(progress);
                        mHandler.sendEmptyMessageDelayed(20001, 80);
                    }
                    break;
                case 20002:
                    // isCroppedSave is set by the worker in onCropped. It is only checked
                    // once per scan pass, so the finished preview appears at the end of the pass
                    // that is running when the save completes.
                    if (isCroppedSave) {
                        layoutPreview(sourceBitmap);
                        isScanFinish = true;
                        tvApplyEdit.setEnabled(true);
                        tvApplyEdit.setText("去编辑");
                        mHandler.sendEmptyMessage(20005);
                    }
                    // Re-posting stops once 20005 or the success branch has set isScanFinish,
                    // which ends the loop that showScanImage started.
                    if (!isScanFinish) {
                        startScanAnimation();
                        // The delay uses the same formula as the animation duration, giving one
                        // message per sweep. For example, a preview 600 px high in a 1200 px area
                        // gives 1250 ms.
                        mHandler.sendEmptyMessageDelayed(20002, previewHeight * 2500 / maxHeight);
                    }
                    break;
                case 20003:
                    confirmExit();
                    break;
                // Reached 500 ms after each error dialog. The apply button stays disabled, because
                // only the success branch of 20002 enables it.
                case 20004:
                    progress = 100;
                    pbLoading.setStatus(false);
                    tvApplyEdit.setText("处理失败");
                    mHandler.sendEmptyMessageDelayed(20005, 200);
                    break;
                // Shared end of both outcomes. Setting isScanFinish stops further 20002 passes,
                // and the scan line is removed so the hint texts can show.
                case 20005:
                    progress = 100;
                    isScanFinish = true;
                    ivScanLine.clearAnimation();
                    ivScanLine.setVisibility(View.GONE);
                    tvHintTitle.setVisibility(View.VISIBLE);
                    tvHintMsg.setVisibility(View.VISIBLE);
                    break;
                // Posted only by loadPhoto, with the message text in obj.
                case 1001:
                    ToastUtils.show(DetectionScanActivity.this, msg.obj.toString());
                    break;
            }
        }
    };
    //扫描高度
    public int previewHeight;
    //照片加载失败提示消息
    public Message loadPhotoMsg;
    public String encryptKey;
    public int tempId = 0;

    @Override
    public void initViews() {
        pbLoading = findViewById(R.id.pb_loading);
        ivScanLine = findViewById(R.id.iv_scan_line);
        vMask = findViewById(R.id.v_mask);
        ivPreview = findViewById(R.id.iv_preview);
        flGoBack = findViewById(R.id.fl_go_back);
        tvApplyEdit = findViewById(R.id.tv_apply_edit);
        rlSaveParent = findViewById(R.id.rl_save_parent);
        tvHintTitle = findViewById(R.id.tv_hint_title);
        tvHintMsg = findViewById(R.id.tv_hint_msg);
        tvHintTitle.setVisibility(View.GONE);
        tvHintMsg.setVisibility(View.GONE);
    }

    @Override
    public void setListeners() {
        flGoBack.setOnClickListener(this);
        tvApplyEdit.setOnClickListener(this);
    }

    @Override
    public void setViews() {
        scanAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1.1f);
        scanAnimation.setRepeatMode(TranslateAnimation.RESTART);
        scanAnimation.setInterpolator(new LinearInterpolator());
        scanAnimation.setDuration(2000);
        scanAnimation.setFillEnabled(true);
        scanAnimation.setFillAfter(true);
        loadPhoto();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_detection_scan);
    }

    @Override
    public void initData() {
        // Missing extras leave recordId at 0 and photoPath null. A null or empty path makes
        // loadPhoto do nothing, so no stage starts.
        recordId = getIntent().getLongExtra("id", 0);
        photoPath = getIntent().getStringExtra("photoPath");
        setStatusBarHeight(vMask);
        // These bounds cap both the scan image in showScanImage and the finished frame in
        // layoutPreview. The height subtracts 80 + 44 + 74 dp and the status bar.
        maxWidth = BaseApplication.screenWidth - (int) DisplayUtils.dp2px(this, 40);
        maxHeight = BaseApplication.screenHeight - (int) DisplayUtils.dp2px(this, 80 + 44 + 74) - ScreenUtils.getStatusBarHeight();
        dbManager = IdphotoDatabaseManager.getInstance(this);
        // Must come before any stage starts, because the save folders and encryptKey are set here.
        initStoragePaths();
        processing = PhotoProcessing.getInstance(this);
        // Stays disabled until 20002 shows a finished crop, so the editor cannot open before the
        // files are written.
        tvApplyEdit.setEnabled(false);
        tvApplyEdit.setText("处理中...");
        // idphoto is null for an unknown id. layoutPreview then keeps the full area, and
        // cropPeople fails inside its try and takes the error path.
        idphoto = dbManager.getIdphotoById(recordId);
        if (idphoto != null)
            pxPerMM = idphoto.getPrintType() * 1f / idphoto.getDpi() * 1f;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_go_back:
                confirmExit();
                break;
            case R.id.tv_apply_edit://去编辑
                intent = new Intent(DetectionScanActivity.this, IdphotoEditActivity.class);
                intent.putExtra("id", recordId);
                intent.putExtra("photoPath", photoPath);
                // encryptKey is the base name of the .png and .json files this screen wrote, so
                // the editor receives it with the id and path.
                intent.putExtra("idphotoName", encryptKey);
                startIntent(intent);
                // Finishing here skips clearCacheAndFinish, so the saved files stay in place.
                finish();
                break;
        }
    }

    @Override
    public void onCropValidated(boolean isValid) {
        // Only a rejected crop is handled here: the dialog is posted to the UI thread, and the
        // failure state follows 500 ms later.
        if (!isValid) {
            showErrorDialog(getString(R.string.physic_hand_timeout_error));
            mHandler.sendEmptyMessageDelayed(20004, 500);
        }
    }

    @Override
    public void onCropped(Bitmap bitmap, Bitmap efect, int width, int height, int faceBottomToCropBottom, int flag, boolean isSuccess, String MessageErr) {
        if (isSuccess){
            if (bitmap!=null){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The effect image, when present, becomes what layoutPreview shows;
                            // the plain crop is still saved separately under idphotoPath.
                            sourceBitmap=efect!=null?efect:bitmap;
                            if (FileUtils.isFileExist(PathConfig.idphotoPath + encryptKey + ".png"))
                                FileUtils.deleteFile(PathConfig.idphotoPath + encryptKey + ".png");
                            if (FileUtils.isFileExist(PathConfig.widphotoPath + encryptKey + ".png"))
                                FileUtils.deleteFile(PathConfig.widphotoPath + encryptKey + ".png");
                            BitmapUtils.saveBitmap(PathConfig.idphotoPath + encryptKey + ".png",bitmap);
                            if (efect!=null)
                                BitmapUtils.saveBitmap(PathConfig.widphotoPath + encryptKey + ".png",efect);
                            // Set last, after both saves, so a 20002 pass cannot show a preview
                            // before its files exist. If a save throws, the flag stays false and
                            // the scan keeps repeating.
                            isCroppedSave = true;
                        }catch (Exception e){

                        }
                    }
                }).start();
            }else {
                // A success report without a bitmap is treated as a person error.
                showErrorDialog(getString(R.string.physic_hand_person_err));
                Log.e("onPeopleCrop: 1","");
                mHandler.sendEmptyMessageDelayed(20004, 500);
            }
        }else {
            showErrorDialog(MessageErr);
            Log.e("onPeopleCrop: 2",MessageErr);
            mHandler.sendEmptyMessageDelayed(20004, 500);
        }
    }

    @Override
    public void onSegmented(MLImageSegmentation mlImageSegmentation, boolean isSegment, String error) {
        if (isSegment){
            // A null result and a null foreground both count as no person found; only a present
            // foreground moves on to cropping.
            if (mlImageSegmentation==null){
                showErrorDialog(getString(R.string.physic_hand_person_err));
                Log.e("onPeopleMatting2: ","");
                mHandler.sendEmptyMessageDelayed(20004, 500);
            }else {
                if (mlImageSegmentation.getForeground()==null){
                    showErrorDialog(getString(R.string.physic_hand_person_err));
                    Log.e("onPeopleMatting1: ","");
                    mHandler.sendEmptyMessageDelayed(20004, 500);
                }else {
                    cropPeople(mlImageSegmentation.getForeground());
                }
            }
        }else {
            Log.e("onPeopleMatting3: ",error);
            showErrorDialog(error);
            mHandler.sendEmptyMessageDelayed(20004, 500);
        }
    }

    //face Analyzer
    @Override
    public void onFaceAnalyzed(List<MLFace> list, boolean isSuccess, String error) {
        if (isSuccess){
            // A null list means no face was found, and more than one face is rejected with its own
            // message.
            if (list ==null){
                showErrorDialog(getString(R.string.physic_hand_face_err));
                mHandler.sendEmptyMessageDelayed(20004, 500);
            }else {
                // One face passes. An empty list also reaches the worker, where list.get(0)
                // throws, and the catch shows the timeout error.
                if (list .size()>1){
                    showErrorDialog(getString(R.string.physic_hand_faces_err));
                    mHandler.sendEmptyMessageDelayed(20004, 500);
                }else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ptFace=list.get(0);
                                if (FileUtils.isFileExist(PathConfig.facePath+encryptKey+".json"))
                                    FileUtils.deleteFile(PathConfig.facePath+encryptKey+".json");
                                // The face is serialised with Gson into a .json file named by
                                // encryptKey, next to the images from the later stages.
                                FileUtils.writeFile(PathConfig.facePath+encryptKey+".json",new Gson().toJson(ptFace),false);
                                // Segmentation runs on the loaded bitmap. If that is null, nothing
                                // more starts and the scan keeps looping.
                                if (sourceBitmap!=null)
                                    processing.mattingPeople(sourceBitmap);
                            }catch (Exception e){
                                showErrorDialog(getString(R.string.physic_hand_timeout_error));
                                mHandler.sendEmptyMessageDelayed(20004, 500);
                            }
                        }
                    }).start();
                }
            }
        }else {
            Log.e("onFaceAnalyzer21: ",error );
            showErrorDialog(error);
            mHandler.sendEmptyMessageDelayed(20004, 500);
        }
    }


    public final void startScanAnimation() {
        ivScanLine.startAnimation(scanAnimation);
    }

    public final void confirmExit() {
        Log.e("sanceback: ", String.valueOf(progress));
        // Asks for confirmation only when the crop is saved and progress has passed 100, a value
        // reached only through the 20001 ticks. Otherwise the working files are deleted at once.
        if (progress > 100 && isCroppedSave) {
            new ConfirmDialog.DialogBuilder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .autoDismiss(false)
                    .asConfirm("操作提醒", "您确定要放弃当前操作吗？", new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            clearCacheAndFinish();
                        }
                    })
                    .show();
            return;
        }
        clearCacheAndFinish();
    }

    public void clearCacheAndFinish() {
        // Deletes the folder paths set in initStoragePaths plus PathConfig.photoOriginal.
        // Exceptions are swallowed so that finish() still runs when a delete fails.
        try {
            FileUtils.deleteFile(PathConfig.photoOriginal);
            FileUtils.deleteFile(PathConfig.idphotoPath);
            FileUtils.deleteFile(PathConfig.originalPath);
            FileUtils.deleteFile(PathConfig.widphotoPath);
            FileUtils.deleteFile(PathConfig.facePath);
        } catch (Exception e) {

        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scan and progress ticks end with the screen.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled and consumed; repeat events from a held key go to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //错误提示框
    public final void showErrorDialog(String msg) {
        // A rejected crop reports from the cropping thread; the dialog goes on the main thread.
        runOnUiThread(() -> new ConfirmDialog.DialogBuilder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm(null, msg, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirming any error leads through confirmExit, the same cleanup path as
                        // the back button.
                        confirmExit();
                    }
                }, true)
                .show());

    }

    public final void loadPhoto() {
        // A missing file, a null decode and a decode exception each post the same toast after 200
        // ms, and no scanning starts in those cases.
        if (!StringUtils.isEmpty(photoPath)) {
            if (FileUtils.isFileExist(photoPath)) {
                try {
                    sourceBitmap = BitmapUtils.decodeFile(
                            photoPath, BaseApplication.screenWidth, BaseApplication.screenHeight);
                    if (sourceBitmap == null) {
                        loadPhotoMsg = new Message();
                        loadPhotoMsg.what = 1001;
                        loadPhotoMsg.obj = "照片已损坏!";
                        mHandler.sendMessageDelayed(loadPhotoMsg, 200);
                    } else {
                        showScanImage(sourceBitmap);
                    }
                } catch (Exception e) {
                    loadPhotoMsg = new Message();
                    loadPhotoMsg.what = 1001;
                    loadPhotoMsg.obj = "照片已损坏!";
                    mHandler.sendMessageDelayed(loadPhotoMsg, 200);
                }
            } else {
                loadPhotoMsg = new Message();
                loadPhotoMsg.what = 1001;
                loadPhotoMsg.obj = "照片已损坏!";
                mHandler.sendMessageDelayed(loadPhotoMsg, 200);
            }
        }
    }


    public final void layoutPreview(Bitmap bitmap) {
        // Fits the frame to height/width = getPrintType()/getDpi(), both non-zero. With maxWidth
        // 1000, maxHeight 1200 and values 3 and 2, height 1500 is too tall, so it becomes 1200 and
        // width 1200*2/3 = 800.
        int width = maxWidth;
        int heigth = maxHeight;
        if (idphoto != null) {
            heigth = width * idphoto.getPrintType() / idphoto.getDpi();
            if (heigth > maxHeight) {
                heigth = maxHeight;
                width = maxHeight * idphoto.getDpi() / idphoto.getPrintType();
            }

            // Each side gets half the unused width plus 20 dp: (1000-800)/2 = 100 px plus 20 dp.
            int marginW =maxWidth == width ? 0 : (maxWidth - width) / 2;
            marginW+=(int) DisplayUtils.dp2px(this, 20);
            RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                    width, heigth);
            rlParams.setMargins(marginW,  (int) DisplayUtils.dp2px(this, 20), marginW, (int) DisplayUtils.dp2px(this, 10));
            rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rlSaveParent.setLayoutParams(rlParams);
        }
        // The bitmap is fitted inside that frame the same way, width first and then height if it
        // overflows, and pinned to the bottom of its parent, centred horizontally.
        int previewWidth = width;
        int previewHeigth = bitmap.getHeight() * previewWidth / bitmap.getWidth();
        if (previewHeigth > heigth) {
            previewHeigth = heigth;
            previewWidth = heigth * bitmap.getWidth() / bitmap.getHeight();
        }
        int previewMarginW =width == previewWidth ? 0 : (width - previewWidth) / 2;
        RelativeLayout.LayoutParams lpPreview = new RelativeLayout.LayoutParams(previewWidth, previewHeigth);
        lpPreview.setMargins(previewMarginW, 0, previewMarginW, 0);
        lpPreview.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lpPreview.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        ivPreview.setLayoutParams(lpPreview);
        ivPreview.setImageBitmap(bitmap);
    }

    /**
     * Replaces sourceBitmap with the foreground and saves it under originalPath. It then passes it
     * to cropBitmap with ptFace and the record's getDpi() and getPrintType(). Any exception,
     * including a null idphoto, ends in the error dialog and 20004.
     */
    public final void cropPeople(Bitmap foreground){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sourceBitmap=foreground;
                    if (FileUtils.isFileExist(PathConfig.originalPath + encryptKey + ".png"))
                        FileUtils.deleteFile(PathConfig.originalPath + encryptKey + ".png");
                    BitmapUtils.saveBitmap(PathConfig.originalPath + encryptKey + ".png",sourceBitmap);
                    processing.cropBitmap(sourceBitmap,ptFace,idphoto.getDpi(),idphoto.getPrintType(),getString(R.string.watermak),false);
                }catch (Exception e){
                    showErrorDialog(getString(R.string.physic_hand_timeout_error));
                    mHandler.sendEmptyMessageDelayed(20004, 500);
                }
            }
        }).start();
    }

    /**
     * Fits the image to maxWidth, or to maxHeight when the scaled height is too tall, and keeps
     * that height in previewHeight for the sweep timing.
     */
    public final void showScanImage(Bitmap bitmap) {
        if (bitmap == null) return;
        int width = maxWidth;
        int heigth = bitmap.getHeight() * width / bitmap.getWidth();
        if (heigth > maxHeight) {
            heigth = maxHeight;
            width = heigth * bitmap.getWidth() / bitmap.getHeight();
        }
        previewHeight = heigth;
        int marginW =maxWidth == width ? 0 : (maxWidth - width) / 2;
        RelativeLayout.LayoutParams lpImg = new RelativeLayout.LayoutParams(width, heigth);
        lpImg.setMargins(marginW, 0, marginW, 0);
        // The scan line is width*209/496 high, e.g. 421 px for a 1000 px image. The negative top
        // margin of the same amount starts it just above the image.
        RelativeLayout.LayoutParams lpScan = new RelativeLayout.LayoutParams(width, width * 209 / 496);
        lpScan.setMargins(marginW, 0 - width * 209 / 496, marginW, 0);
        ivScanLine.setLayoutParams(lpScan);
        ivPreview.setLayoutParams(lpImg);
        ivPreview.setImageBitmap(bitmap);
        // A full-height image sweeps in 2500 ms, and shorter images sweep proportionally faster.
        scanAnimation.setDuration(previewHeight * 2500 / maxHeight);
        // Progress ticks start after 200 ms; the first scan pass and face analysis start at once.
        mHandler.sendEmptyMessageDelayed(20001, 200);
        mHandler.sendEmptyMessage(20002);
        processing.analyzerFace(sourceBitmap);
    }

    public final void initStoragePaths() {
        // A fresh key names this session's files. The folder paths go into static PathConfig
        // fields, which the worker threads and clearCacheAndFinish read.
        encryptKey = KeyUtils.getKey();
        PathConfig.originalPath = BaseApplication.filesPath + "/matting/original/";
        if (!FileUtils.isFolderExist(PathConfig.originalPath)) {
            FileUtils.makeFolders(PathConfig.originalPath);
        }
        PathConfig.idphotoPath = BaseApplication.filesPath + "/matting/idphoto/";
        if (!FileUtils.isFolderExist(PathConfig.idphotoPath)) {
            FileUtils.makeFolders(PathConfig.idphotoPath);
        }
        PathConfig.widphotoPath = BaseApplication.filesPath + "/matting/widphoto/";
        if (!FileUtils.isFolderExist(PathConfig.widphotoPath)) {
            FileUtils.makeFolders(PathConfig.widphotoPath);
        }
        PathConfig.facePath = BaseApplication.filesPath + "/matting/face/";
        if (!FileUtils.isFolderExist(PathConfig.facePath)) {
            FileUtils.makeFolders(PathConfig.facePath);
        }
    }

}
