/*
 * Runs an ID-photo edit screen: it decodes the photo at the passed path, detects one face, cuts
 * out the person, and lets the user pick a size spec and a background color before saving. Work
 * flows through callbacks: onFaceAnalyzed starts matting, onSegmented hands the foreground to
 * onForegroundReady, and cropping ends in onCropped. onCropped writes PNGs named by photoKey and
 * refreshes the preview. Background threads reach the UI through the shared handler, and all steps
 * share selectedInchIndex, selectedColorIndex, face, mattedBitmap and the
 * isProcessing/isSaving/isFilesSaved/isCropping flags. setViews needs the fields that initData
 * sets, such as photoPath, photoDao and photoProcessor.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import popup.listener.ConfirmCallback;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.view.InchItemView;
import cc.idphoto.ai.app.view.RadisBorderView;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.photolib.fliter.PhotoProcessing;

import app.database.Idphoto;
import app.database.IdphotoColor;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.EditCallback;

import retrofit2.Response;

import dialog.ConfirmDialog;
import image.BitmapUtils;
import config.PathConfig;

//修改照片
public class IdphotoRefootActivity extends IdphotoBaseActivity implements EditCallback {
    /**
     * Holds one swatch container per colorList entry. buildColorItems fills it, and resetEditing
     * and onItemSelected clear it before a rebuild.
     */
    public LinearLayout colorLayout;
    public RelativeLayout colorTabLayout;
    /**
     * Only one of these two panels is visible at a time. onClick switches them, and resetEditing
     * goes back to the color panel.
     */
    public LinearLayout inchPanel, colorPanel;
    public LinearLayout inchItemsLayout;
    public RelativeLayout previewLayout;
    public ImageView previewImage;
    public TextView resetButton, inchTab;
    public HorizontalScrollView sizeScrollView;
    /**
     * These hints are shown once a spec or color is chosen. They stay hidden for the original-size
     * entry when no color is chosen.
     */
    public TextView leftHint, rightHint;

    /**
     * originalBitmap is the decoded photo, bounded by the screen size. mattedBitmap is the
     * segmentation foreground, set once per photo by onForegroundReady and reused for every later
     * crop.
     */
    public Bitmap originalBitmap, mattedBitmap;
    /**
     * cropResult is the last first-pass crop from onCropped. displayBitmap is whatever the preview
     * shows, either the composed crop or the original.
     */
    public Bitmap cropResult, displayBitmap;
    /**
     * The single detected face. Crop offsets and cropBitmap calls use it, and onFaceAnalyzed also
     * writes it as JSON.
     */
    public MLFace face;
    public PhotoProcessing photoProcessor;
    public IdphotoDatabaseManager photoDao;
    public IdphotoColorListsBean colorListsData;
    /**
     * After buildInchItems runs, index 0 is a synthetic original-size entry with no size or id,
     * and real specs start at 1. That is why many checks use selectedInchIndex > 0.
     */
    public List<Idphoto> specList;
    /**
     * Runs parallel to colorItemViews, and selectedColorIndex indexes into both. onItemSelected
     * replaces it with the colors a spec allows.
     */
    public List<IdphotoColor> colorList;
    public List<InchItemView> inchItemViews;

    /**
     * photoKey is created once in initData and names every file this screen writes under the
     * matting folders, so later writes overwrite earlier ones.
     */
    public String photoPath, photoKey;
    /**
     * All three are pixel bounds worked out in initData. The preview frame is fitted inside
     * previewWidth by previewHeight.
     */
    public int panelWidth, previewWidth, previewHeight;
    /**
     * Set to panelWidth / 5, so five square swatches span the panel width before margins.
     */
    public int colorItemSize;

    /**
     * A fresh Message is built into this field on each use, then sent to the handler.
     */
    public Message pendingMessage;
    /**
     * The handler is created during construction, so it uses the constructing thread's looper.
     * Worker threads post here so that view changes run on that thread.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // The codes are: 1 for a color-list response, 20001 to refresh the preview, 1001 to
            // show msg.obj as a toast, and 1002 to dismiss the loading popup.
            switch (msg.what) {
                case 1:
                    colorListsData = (IdphotoColorListsBean) msg.obj;
                    if (colorListsData != null &&
                            colorListsData.getStateCode() == 0 &&
                            colorListsData.getData() != null) {
                        // The server colors go into the database first, and loadColorList then
                        // reads them back from there. The swatches therefore always come from the
                        // database.
                        photoDao.syncColors(colorListsData.getData());
                        loadColorList();
                    }
                    return;
                case 20001:
                    dismissLoadingPopupIfVisible();
                    updatePreviewLayout();
                    return;
                case 1001:
                    ToastUtils.show(IdphotoRefootActivity.this, msg.obj.toString());
                    return;
                case 1002:
                    dismissLoadingPopupIfVisible();
                    return;
            }
        }
    };

    public final void saveIdphoto() {
        // This is the second step of a save and is reached only once onCropped has written the
        // files for the current selection. Otherwise the else branch sets isSaving and runs the
        // same pipeline as processPhoto, and onCropped calls back here when the files are on
        // disk.
        if (isFilesSaved && cropResult != null) {
            // Only the first branch runs when the files for the current selection are already on
            // disk. The files are handed over by extras, not as bitmaps.
            intent = new Intent(this, IdphotoSavePrintActivity.class);
            // Index 0 is the original-size entry, which has no spec id, so "id" is sent only for a
            // real spec.
            if (selectedInchIndex > 0) {
                intent.putExtra("id", specList.get(selectedInchIndex).getId());
            }
            intent.putExtra("photoPath", photoPath);
            intent.putExtra("idphotoName", photoKey);
            intent.putExtra("isMatting", 0);
            if (selectedColorIndex >= 0) {
                intent.putExtra("colorId", colorList.get(selectedColorIndex).getId());
            }
            // The type is 3 when a background color is chosen and 1 when the photo keeps its own
            // background.
            intent.putExtra("type", selectedColorIndex != -1 ? 3 : 1);
            startIntent(intent);
            // The loading popup stays up while the next screen opens. Message 1002 dismisses it 3
            // seconds later.
            handler.sendEmptyMessageDelayed(1002, 3000);
        } else {
            isSaving = true;
            showLoading("保存中...");
            // This clears stale completion, so the first branch runs again only after onCropped
            // has written fresh files.
            isFilesSaved = false;
            isProcessing = true;
            if (face != null) {
                if (mattedBitmap != null) {
                    if (selectedInchIndex > 0) {
                        if (selectedColorIndex >= 0) {
                            // With a color chosen, the cut-out foreground is cropped. Without one,
                            // the original keeps its background.
                            photoProcessor.cropBitmap(mattedBitmap, face, specList.get(selectedInchIndex).getWidth(), specList.get(selectedInchIndex).getHeight(), getString(R.string.cutout_save), false);
                        } else {
                            photoProcessor.cropBitmap(originalBitmap, face, specList.get(selectedInchIndex).getWidth(), specList.get(selectedInchIndex).getHeight(), getString(R.string.cutout_save), false);
                        }
                    } else {
                        // This is the gap between the bottom of the face box and the bottom of the
                        // bitmap. For example, with a height of 1000, a face top y of 300 and a
                        // face height of 400, cropOffset is 300.
                        cropOffset = (int) (mattedBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                        Bitmap bitmap = selectedColorIndex >= 0 ? mattedBitmap : originalBitmap;
                        // The text overlay is composed only when a color is chosen. Otherwise
                        // markedBitmap is the same object as bitmap.
                        Bitmap markedBitmap = selectedColorIndex >= 0 ? BitmapUtils.composeBitmap(bitmap, getString(R.string.cutout_save), cropOffset) : bitmap;
                        // The original-size path skips cropBitmap and calls onCropped directly
                        // with flag 0, so no second aligned crop is started.
                        onCropped(bitmap, markedBitmap, mattedBitmap.getWidth(), mattedBitmap.getHeight(), cropOffset, 0, true, "");
                    }
                } else {
                    // Matting gets a mutable copy, so originalBitmap stays untouched.
                    // onForegroundReady then carries on, because isProcessing is true.
                    photoProcessor.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                }
            } else {
                // With no face yet, analysis restarts. onFaceAnalyzed then starts matting, and the
                // chain reaches cropping again.
                photoProcessor.analyzerFace(originalBitmap);
            }
        }
    }

    /**
     * The value -1 in either index means nothing is selected. cropOffset holds the last offset
     * from onCropped or an original-size crop.
     */
    public int cropOffset, selectedColorIndex = -1, selectedInchIndex = -1;
    /**
     * This is the container whose background shows the selected spec. It goes back to bg_item when
     * the selection moves or is reset.
     */
    public View selectedInchView;
    public List<RelativeLayout> colorItemViews;
    /**
     * A new checkmark view is made on each updateColorSelection call. It must be removed from the
     * old swatch before the index changes, or two swatches would show marks.
     */
    public ImageView selectedMark;
    /**
     * isProcessing means the user is waiting for a result, so matting callbacks go on into
     * cropping. isCropping means the next onCropped carries the second, aligned crop.
     * isFilesSaved means the idphoto files for the current selection are on disk.
     */
    public boolean isSaving = false, isProcessing = false, isFilesSaved = false, isCropping = false;
    /**
     * Returns the screen to its first state: color panel shown, reset disabled, no spec or color
     * chosen, and the original photo in the preview. The color list is reloaded from the database,
     * because choosing a spec may have narrowed colorList.
     */
    public final void resetEditing() {
        colorPanel.setVisibility(View.VISIBLE);
        inchPanel.setVisibility(View.GONE);
        resetButton.setTextColor(ContextCompat.getColor(this, R.color.buttonDisable1));
        resetButton.setEnabled(false);
        leftHint.setVisibility(View.GONE);
        rightHint.setVisibility(View.GONE);
        inchTab.setTextColor(ContextCompat.getColor(this, R.color.buttonEnable1));
        isProcessing = isFilesSaved = isSaving = isCropping = false;
        if (selectedInchIndex >= 0) {
            inchItemViews.get(selectedInchIndex).applyDefaultColors();
        }
        if (selectedInchView != null) {
            selectedInchView.setBackgroundResource(R.mipmap.bg_item);
        }
        selectedInchIndex = -1;
        cropResult = null;
        displayBitmap = originalBitmap;
        // The size check guards against colorList having been replaced by a shorter list since the
        // mark was added.
        if (selectedColorIndex >= 0 && selectedMark != null && selectedColorIndex < colorList.size()) {
            colorItemViews.get(selectedColorIndex).removeView(selectedMark);
        }
        selectedColorIndex = -1;
        previewLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundGray0));
        sizeScrollView.scrollTo(0, 0);
        updatePreviewLayout();
        colorLayout.removeAllViews();
        loadColorList();
    }
    /**
     * The error dialog cannot be dismissed by back or outside taps. Its only way out is confirm,
     * which clears the working files and closes the screen.
     */
    public final void showError(String msg) {
        if (isSaving) {
            isSaving = false;
            // A save in progress is ended and its loading popup dismissed before the dialog shows.
            handler.sendEmptyMessage(1002);
        }
        new ConfirmDialog.DialogBuilder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm(null, msg,
                        new ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                clearCacheAndExit();
                            }
                        }, true).show();
    }
    /**
     * Deletion runs on a worker thread while finish() is called at once, so the screen may close
     * before the folders are gone. Any exception during deletion is swallowed.
     */
    public final void clearCacheAndExit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.photoOriginal)) {
                        FileUtils.deleteFile(PathConfig.photoOriginal);
                    }
                    if (FileUtils.isFolderExist(PathConfig.idphotoPath)) {// idphoto
                        FileUtils.deleteFile(PathConfig.idphotoPath);
                    }
                    if (FileUtils.isFolderExist(PathConfig.widphotoPath)) {// widphoto
                        FileUtils.deleteFile(PathConfig.widphotoPath);
                    }
                    if (FileUtils.isFolderExist(PathConfig.facePath)) {// face
                        FileUtils.deleteFile(PathConfig.facePath);
                    }
                    if (FileUtils.isFolderExist(PathConfig.originalPath)) {// matting
                        FileUtils.deleteFile(PathConfig.originalPath);
                    }
                    if(FileUtils.isFolderExist(PathConfig.cropPath)) {// crop
                        FileUtils.deleteFile(PathConfig.cropPath);
                    }
                    if(FileUtils.isFolderExist(PathConfig.wcropPath)) {// wcrop
                        FileUtils.deleteFile(PathConfig.wcropPath);
                    }
                } catch (Exception e) {}
            }
        }).start();
        finish();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_idphoto_refoot);
    }

    @Override
    public void initViews() {
        // The base setup runs before the lookups below, which depend on the layout already being
        // set.
        super.initViews();
        colorLayout = findViewById(R.id.llColor);
        previewLayout = findViewById(R.id.rlPhoto);
        previewImage = findViewById(R.id.ivPhoto);
        resetButton = findViewById(R.id.tvReset);
        inchTab = findViewById(R.id.tvBottomDrawerInch);
        inchItemsLayout = findViewById(R.id.llInch);
        colorTabLayout = findViewById(R.id.rlBottomDrawerColor);
        sizeScrollView = findViewById(R.id.scrollView);
        inchPanel = findViewById(R.id.llInchScrollView);
        colorPanel = findViewById(R.id.llColorScrollView);
        leftHint = findViewById(R.id.tvLeftNone);
        rightHint = findViewById(R.id.tvRightNone);
        // Both hints start hidden. onItemSelected shows them.
        leftHint.setVisibility(View.GONE);
        rightHint.setVisibility(View.GONE);
    }

    @Override
    public void setListeners() {
        // The activity is the single click listener. onClick routes by view id, and views without
        // a matched id fall to onItemSelected.
        resetButton.setOnClickListener(this);
        inchTab.setOnClickListener(this);
        colorTabLayout.setOnClickListener(this);
    }


    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.refoot_edit));
        setHeaderRightText(getString(R.string.btn_save));
        photoPath = getIntent().getStringExtra("photoPath");
        photoDao = IdphotoDatabaseManager.getInstance(this);
        photoProcessor = PhotoProcessing.getInstance(this);
        // For example, on a 1080 px wide screen at 3x density, panelWidth is 1080 - 288 = 792 and
        // previewWidth is 1080 - 96 = 984.
        panelWidth = (int) (BaseApplication.screenWidth - DisplayUtils.dp2px(this, 96));
        previewWidth = BaseApplication.screenWidth - (int)DisplayUtils.dp2px(this, 32);
        // With a height of 2340 and the numbers above, previewHeight is 2340 - 158 - 253
        // (1080*264/1125) - 645 = 1284.
        previewHeight = BaseApplication.screenHeight - panelWidth / 5 - BaseApplication.screenWidth * 264 / 1125 - (int)DisplayUtils.dp2px(this, 215);
        // buildInchItems replaces this list when setViews runs.
        specList = photoDao.queryIdphotos(true, null);
        resetButton.setTextColor(ContextCompat.getColor(this, R.color.buttonDisable1));
        resetButton.setEnabled(false);
        inchPanel.setVisibility(View.GONE);
        // Init paths
        photoKey = KeyUtils.getKey();
        // Each condition also assigns the static PathConfig path, so later code reads these paths
        // even when the folder already existed.
        if (!FileUtils.isFolderExist(PathConfig.originalPath = BaseApplication.filesPath + "/matting/original/")) {
            FileUtils.makeFolders(PathConfig.originalPath);
        }
        if (!FileUtils.isFolderExist(PathConfig.idphotoPath = BaseApplication.filesPath + "/matting/idphoto/")) {
            FileUtils.makeFolders(PathConfig.idphotoPath);
        }
        if (!FileUtils.isFolderExist(PathConfig.widphotoPath = BaseApplication.filesPath + "/matting/widphoto/")) {
            FileUtils.makeFolders(PathConfig.widphotoPath);
        }
        if (!FileUtils.isFolderExist(PathConfig.facePath = BaseApplication.filesPath + "/matting/face/")) {
            FileUtils.makeFolders(PathConfig.facePath);
        }
        if (!FileUtils.isFolderExist(PathConfig.cropPath = BaseApplication.filesPath + "/matting/crop/")) {
            FileUtils.makeFolders(PathConfig.cropPath);
        }
        if (!FileUtils.isFolderExist(PathConfig.wcropPath = BaseApplication.filesPath + "/matting/wcrop/")) {
            FileUtils.makeFolders(PathConfig.wcropPath);
        }
    }

    @Override
    public void setViews() {
        // Loading the photo starts face analysis right away, so the face and matting can be ready
        // before the user picks anything.
        loadPhotoFromPath(photoPath);
        loadColorList();
        // The spec list is rebuilt here, and this replaces the list queried in initData.
        buildInchItems(true);
    }

    /**
     * Colors come from the database when present. Otherwise a server request follows, and handler
     * case 1 stores the result and calls this method again to build the swatches.
     */
    public final void loadColorList() {
        colorList = photoDao.getColorsByIds(null);
        if (colorList == null || colorList.size() == 0) {
            requestColorLists();
        } else {
            buildColorItems();
        }
    }

    @Override
    public void onBack() {
        // Confirmation is asked only when a color or a real spec is chosen. The original-size
        // entry alone counts as unchanged, the same rule onRightClick uses.
        if (selectedColorIndex >= 0 || selectedInchIndex > 0) {
            new ConfirmDialog.DialogBuilder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .autoDismiss(false)
                    .asConfirm("操作提醒",
                            "您确定要放弃当前操作吗？",
                            new ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    clearCacheAndExit();
                                }
                            }).show();
        } else {
            clearCacheAndExit();
        }
    }

    @Override
    public void onRightClick() {
        // This uses the same change rule as onBack: a color or a real spec must be chosen, and the
        // original-size entry alone is not a change.
        if (selectedInchIndex > 0 || selectedColorIndex >= 0) {
            saveIdphoto();
        } else {
            showMessage("照片未发生改变");
        }
    }

    public final void requestColorLists() {
        // The request code 1 is passed on here, but handleResponse sets message.what from the
        // body's type, not from the request code.
        handleCallState(apiService.idphotoColorLists(), 1);
    }

    @Override
    public void handleResponse(Response response, int requestCode) {
        super.handleResponse(response, requestCode);
        // Any other body, including null, leaves what at 0. The handler ignores 0.
        pendingMessage = new Message();
        if (response.body() instanceof IdphotoColorListsBean) {
            pendingMessage.what = 1;
        }
        pendingMessage.obj = response.body();
        handler.sendMessage(pendingMessage);
    }

    /**
     * Applies the current spec and color to the preview without saving. It does nothing until a
     * photo is decoded. The loading popup shows only when face analysis or matting must still run.
     */
    public final void processPhoto() {
        if (originalBitmap != null) {
            isProcessing = true;
            isFilesSaved = false;
            if (face != null) {
                if (mattedBitmap != null) {
                    if (selectedInchIndex > 0) {
                        if (selectedColorIndex >= 0) {
                            photoProcessor.cropBitmap(mattedBitmap, face, specList.get(selectedInchIndex).getWidth(), specList.get(selectedInchIndex).getHeight(), getString(R.string.cutout_save), false);
                        } else {
                            // On this path, with a real spec and no color, the last argument is
                            // true, while saveIdphoto and onForegroundReady pass false.
                            photoProcessor.cropBitmap(originalBitmap, face, specList.get(selectedInchIndex).getWidth(), specList.get(selectedInchIndex).getHeight(), getString(R.string.cutout_save), true);
                        }
                    } else {
                        cropOffset = (int) (mattedBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                        Bitmap bitmap = selectedColorIndex >= 0 ? mattedBitmap : originalBitmap;
                        Bitmap markedBitmap = selectedColorIndex >= 0 ? BitmapUtils.composeBitmap(bitmap, getString(R.string.cutout_save), cropOffset) : bitmap;
                        onCropped(bitmap, markedBitmap, mattedBitmap.getWidth(), mattedBitmap.getHeight(), cropOffset, 0, true, "");
                    }
                } else {
                    showLoading("制作中...");
                    photoProcessor.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                }
            } else {
                showLoading("制作中...");
                photoProcessor.analyzerFace(originalBitmap);
            }
        }
    }

    @Override
    public void onCropped(Bitmap oCrop, Bitmap wCrop, int oWidth, int oHeight, int offset, int flag, boolean isCutout, String msg) {
        // isCutout false means the crop failed, and msg holds the message to show.
        if (isCutout) {
            if (oCrop != null) {
                // A crop that arrives while isCropping is set is the aligned second pass. It is
                // only written to the crop folders and does not change the preview.
                if (isCropping) {
                    isCropping = false;
                    saveCropResults(oCrop, wCrop);
                } else {
                    // flag 1 asks for a second crop of the matted bitmap. isCropping sends its
                    // result to saveCropResults.
                    if (flag == 1) {// align
                        // isCropping is set before cropBitmap is called, so the next onCropped is
                        // routed to saveCropResults.
                        isCropping = true;
                        if (selectedInchIndex > 0) {
                            photoProcessor.cropBitmap(mattedBitmap, face, specList.get(selectedInchIndex).getWidth(), specList.get(selectedInchIndex).getHeight(), getString(R.string.cutout_save), false);
                        }
                    }
                    cropOffset = offset;
                    // A copy of oCrop is shown when no composed wCrop exists, so the preview does
                    // not share the bitmap kept in cropResult.
                    displayBitmap = wCrop != null ? wCrop : oCrop.copy(oCrop.getConfig(), true);
                    cropResult = oCrop;
                    // During a save, the preview refresh waits until the files are written.
                    // Message 20001 is then sent from the delayed step.
                    if (!isSaving) {
                        handler.sendEmptyMessage(20001);
                    }
                    isProcessing = false;
                    // Files are written off the UI thread: idphoto/<key>.png always, and
                    // widphoto/<key>.png only when wCrop exists. Old files are deleted first.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (FileUtils.isFileExist(PathConfig.idphotoPath + photoKey + ".png")) {
                                    FileUtils.deleteFile(PathConfig.idphotoPath + photoKey + ".png");
                                }
                                if (FileUtils.isFileExist(PathConfig.widphotoPath + photoKey + ".png")) {
                                    FileUtils.deleteFile(PathConfig.widphotoPath + photoKey + ".png");
                                }
                                if (wCrop != null) {
                                    BitmapUtils.saveBitmap(PathConfig.widphotoPath + photoKey + ".png", wCrop);
                                }
                                BitmapUtils.saveBitmap(PathConfig.idphotoPath + photoKey + ".png", oCrop);
                                // This is set only after both writes finish. saveIdphoto checks it
                                // before starting the next screen.
                                isFilesSaved = true;
                                if(isSaving) {
                                    // After 400 ms, isSaving is cleared and saveIdphoto runs
                                    // again. This time isFilesSaved and cropResult are set, so it
                                    // takes the first branch and opens the save screen.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            isSaving = false;
                                            saveIdphoto();
                                            handler.sendEmptyMessage(20001);
                                        }
                                    }, 400);
                                }
                            } catch (Exception e) {}
                        }
                    }).start();
                }
            } else {
                // When isCutout is true but oCrop is null, the crop counts as a cut-out failure.
                showMessage(getString(R.string.Processing_cutout_error));
            }
        } else {
            showMessage(msg);
        }
    }

    /**
     * Any message here also ends a pending aligned crop and an in-progress save. The toast goes
     * through code 1001 after 50 ms.
     */
    public final void showMessage(String msg) {
        if(isCropping) {
            isCropping = false;
        }
        if (isSaving) {
            isSaving = false;
            handler.sendEmptyMessage(1002);
        }
        pendingMessage = new Message();
        pendingMessage.what = 1001;
        pendingMessage.obj = msg;
        handler.sendMessageDelayed(pendingMessage, 50);
    }

    /**
     * Writes the aligned second-pass crop to crop/<key>.png and, when present, wCrop to
     * wcrop/<key>.png. An old wcrop file is deleted even when wCrop is null.
     */
    public final void saveCropResults(Bitmap oCrop, Bitmap wCrop) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //save oCrop
                    if (FileUtils.isFileExist(PathConfig.cropPath + photoKey + ".png")) {
                        FileUtils.deleteFile(PathConfig.cropPath + photoKey + ".png");
                    }
                    BitmapUtils.saveBitmap(PathConfig.cropPath + photoKey + ".png", oCrop);
                    //save wCrop
                    if (FileUtils.isFileExist(PathConfig.wcropPath + photoKey + ".png")) {
                        FileUtils.deleteFile(PathConfig.wcropPath + photoKey + ".png");
                    }
                    if(wCrop != null) {
                        BitmapUtils.saveBitmap(PathConfig.wcropPath + photoKey + ".png", wCrop);
                    }
                } catch (Exception e) {}
            }
        }).start();
    }

    public final void updatePreviewLayout() {
        // Nothing is sized until a bitmap has been decoded or cropped.
        if (displayBitmap == null) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = null;
        RelativeLayout.LayoutParams imageParams = null;
        // With no spec chosen, the frame takes the bitmap's aspect and is fitted inside the
        // preview bounds. For example, 1000x1500 in 984 wide gives a height of 1476, which is
        // above 1284, so the frame becomes 856x1284.
        if (selectedInchIndex < 0) {
            int layoutWidth = previewWidth;
            int layoutHeight = displayBitmap.getHeight() * layoutWidth / displayBitmap.getWidth();

            if (layoutHeight > previewHeight) {
                layoutWidth = displayBitmap.getWidth() * previewHeight / displayBitmap.getHeight();
                layoutHeight = previewHeight;
            }

            layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            imageParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            int layoutWidth = previewWidth;
            int layoutHeight;

            if (selectedInchIndex == 0) {
                layoutHeight = layoutWidth * displayBitmap.getHeight() / displayBitmap.getWidth();
            } else {
                // For a real spec, the frame takes the spec's aspect. For example, 295x413 at
                // width 984 gives a height of 1377.
                layoutHeight = layoutWidth * specList.get(selectedInchIndex).getHeight() / specList.get(selectedInchIndex).getWidth();
            }

            // previewHeight caps the frame, which keeps its shape.
            if (layoutHeight > previewHeight) {
                // Continuing the example, the frame becomes 1284 high and 295*1284/413 = 917 wide.
                layoutHeight = previewHeight;

                if (selectedInchIndex == 0) {
                    layoutWidth = displayBitmap.getWidth() * layoutHeight / displayBitmap.getHeight();
                } else {
                    layoutWidth = specList.get(selectedInchIndex).getWidth() * layoutHeight / specList.get(selectedInchIndex).getHeight();
                }
            }

            layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // The image keeps the bitmap's own aspect at the frame width and is pinned to the
            // frame's bottom edge, so its height can differ from the frame's.
            int imageHeight = displayBitmap.getHeight() * layoutWidth / displayBitmap.getWidth();
            imageParams = new RelativeLayout.LayoutParams(layoutWidth, imageHeight);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        if (layoutParams != null) {
            previewLayout.setLayoutParams(layoutParams);
        }
        if (imageParams != null) {
            previewImage.setLayoutParams(imageParams);
        }
        previewImage.setImageBitmap(displayBitmap);
    }

    /**
     * Builds one square swatch per color and tags it "color:<index>", which onItemSelected parses.
     * Each name must be a color string that Color.parseColor accepts.
     */
    public final void buildColorItems() {
        if (colorList != null) {
            colorItemViews = new ArrayList<>();
            int itemCount = colorList.size();
            colorItemSize = panelWidth / 5;
            RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            outerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(colorItemSize, colorItemSize);
            // A 16 dp right margin separates the swatches. For a 792 px panel, each swatch is 158
            // px.
            int rightMargin = (int)DisplayUtils.dp2px(this, 16);
            itemParams.setMargins(0, 0, rightMargin, 0);
            for (int i = 0; i < itemCount; i++) {
                RelativeLayout itemContainer = new RelativeLayout(this);
                itemContainer.setLayoutParams(itemParams);
                itemContainer.setBackgroundResource(R.mipmap.icon_color_shape);

                RadisBorderView colorView = new RadisBorderView(this);
                colorView.setLayoutParams(outerParams);
                colorView.setBackgroundColor(Color.parseColor(colorList.get(i).getName()));
                colorView.setRadis(5);

                itemContainer.addView(colorView);
                itemContainer.setTag("color:" + i);
                itemContainer.setOnClickListener(this);
                colorItemViews.add(itemContainer);
                colorLayout.addView(itemContainer);
            }
        }
        // This re-marks the current selection after a rebuild. With no selection,
        // updateColorSelection exits through its catch.
        updateColorSelection();
    }

    /**
     * Adds the checkmark to the selected swatch and tints the preview background. When the index
     * is -1, colorList.get throws, the empty catch ends the method, and nothing is marked.
     */
    public final void updateColorSelection() {
        try {
            if (selectedColorIndex >= colorList.size()) {
                return;
            }
            selectedMark = new ImageView(this);
            selectedMark.setImageResource(R.mipmap.icon_selector_color);
            long colorType = colorList.get(selectedColorIndex).getSort();
            // Colors with sort 0 or 2 get a gray checkmark, and all others get a white one.
            int tintColor = (2L != colorType && colorType != 0) ? Color.WHITE : ContextCompat.getColor(this, R.color.backgroundGray4);
            selectedMark.setImageTintList(ColorStateList.valueOf(tintColor));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)DisplayUtils.dp2px(this, 20), (int)DisplayUtils.dp2px(this, 20));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            selectedMark.setLayoutParams(params);
            colorItemViews.get(selectedColorIndex).addView(selectedMark);

            // A color with sort 0 leaves the preview on the default gray instead of its parsed
            // color.
            if (colorType == 0) {
                previewLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.backgroundGray0));
            } else {
                previewLayout.setBackgroundColor(Color.parseColor(colorList.get(selectedColorIndex).getName()));
            }
        } catch (Exception e) {}
    }

    /**
     * This is the position, in the newly allowed color list, of the color matching the previous
     * choice. It is -1 when there is no match.
     */
    public int matchedColorIndex = -1;
    /**
     * The spec query's boolean is the inverse of isDefaultSize. A synthetic original-size item is
     * put at index 0, and each item is tagged "inch:<index>".
     */
    public final void buildInchItems(boolean isDefaultSize) {
        specList = photoDao.queryIdphotos(!isDefaultSize, null);

        if (specList != null && specList.size() != 0) {
            Idphoto originalItem = new Idphoto();
            originalItem.setName("原图");
            specList.add(0, originalItem);
            int itemCount = specList.size();
            // On a 1080 px screen at 3x, each item is (1080-192)/4 = 222 px wide and 166 px high.
            // The margins are 18 px on the left and 9 px on the right.
            int itemWidth = (BaseApplication.screenWidth - (int)DisplayUtils.dp2px(this, 64)) / 4;
            int spacing = (int)DisplayUtils.dp2px(this, 9);
            int itemHeight = itemWidth * 3 / 4;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            int leftMargin = spacing * 6 / 9;
            int rightMargin = spacing * 3 / 9;
            params.setMargins(leftMargin, 0, rightMargin, 0);
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            inchItemViews = new ArrayList<>();
            for (int i = 0; i < itemCount; i++) {
                RelativeLayout itemContainer = new RelativeLayout(this);
                itemContainer.setBackgroundResource(R.mipmap.bg_item);
                if (i == itemCount - 1) {
                    // The last item gets fresh params with a 17 dp right margin. The shared params
                    // object is left unchanged for the earlier items.
                    params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    rightMargin = (int)DisplayUtils.dp2px(this, 17);
                    params.setMargins(leftMargin, 0, rightMargin, 0);
                }
                itemContainer.setLayoutParams(params);
                InchItemView itemView = new InchItemView(this);
                itemView.setName(specList.get(i).getName());
                if (i > 0) {
                    // Real specs show their dpi and printType joined by "×" and followed by "px".
                    itemView.setDesc(specList.get(i).getDpi() + "×" + specList.get(i).getPrintType() + "px");
                } else {
                    itemView.setDesc("原照片大小");
                }
                itemView.setLayoutParams(textParams);
                itemContainer.addView(itemView);
                inchItemViews.add(itemView);
                itemContainer.setTag("inch:" + i);
                itemContainer.setOnClickListener(this);
                inchItemsLayout.addView(itemContainer);
            }

            textParams = new RelativeLayout.LayoutParams((int)DisplayUtils.dp2px(this, 24), itemHeight + (int)DisplayUtils.dp2px(this, 7));
            colorTabLayout.setLayoutParams(textParams);

            // The spec and color panels share one params object, so they keep the same height:
            // itemHeight plus 58 dp.
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight + (int)DisplayUtils.dp2px(this, 58));
            inchPanel.setLayoutParams(params);
            colorPanel.setLayoutParams(params);
        }
    }

    /**
     * Nothing happens for an empty path, a missing file or a failed decode. A decoded photo
     * becomes both the original and the preview, and face analysis starts at once.
     */
    public final void loadPhotoFromPath(String path) {
        if (!StringUtils.isEmpty(path) && FileUtils.isFileExist(path)) {
            Bitmap bitmap = BitmapUtils.decodeFile(path, BaseApplication.screenWidth, BaseApplication.screenHeight);
            if (bitmap != null) {
                originalBitmap = bitmap;
                photoProcessor.analyzerFace(bitmap);
                displayBitmap = bitmap;
                updatePreviewLayout();
            }
        }
    }

    @Override
    public void onCropValidated(boolean isValid) {
        if(isSaving) {
            isSaving = false;
            handler.sendEmptyMessage(1002);
        }
        showMessage(getString(R.string.Processing_discern_error));
    }

    @Override
    public void onSegmented(MLImageSegmentation segmentation, boolean success, String message) {
        if (success) {
            if (segmentation != null) {
                if (segmentation.getForeground() != null) {
                    onForegroundReady(segmentation.getForeground());
                } else if (isProcessing) {
                    showMessage(getString(R.string.Processing_cutout_error));
                }
            } else if (isProcessing) {
                showMessage(getString(R.string.Processing_cutout_error));
            }
        } else if (isProcessing) {
            showMessage(message);
        }
    }

    public final void onForegroundReady(Bitmap foreground) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This runs on its own thread. cropBitmap and onCropped are called from
                    // here too, and onCropped hands its UI work to the handler.
                    mattedBitmap = foreground;
                    // The foreground is cached as original/<key>.png, and an old file for this key
                    // is replaced.
                    if (FileUtils.isFileExist(PathConfig.originalPath + photoKey + ".png")) {
                        FileUtils.deleteFile(PathConfig.originalPath + photoKey + ".png");
                    }
                    // 保存抠图
                    BitmapUtils.saveBitmap(PathConfig.originalPath + photoKey + ".png", mattedBitmap);
                    // 如果需要，进行裁剪
                    if (isProcessing) {
                        if (selectedInchIndex > 0) {
                            if (face != null) {
                                if(selectedColorIndex >= 0) {
                                    photoProcessor.cropBitmap(mattedBitmap, face, specList.get(selectedInchIndex).getWidth(), specList.get(selectedInchIndex).getHeight(), getString(R.string.cutout_save), false);
                                } else {
                                    photoProcessor.cropBitmap(originalBitmap, face, specList.get(selectedInchIndex).getWidth(), specList.get(selectedInchIndex).getHeight(), getString(R.string.cutout_save), false);
                                }
                            }
                        } else {
                            if (face != null) {
                                cropOffset = (int) (mattedBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                                Bitmap bitmap = selectedColorIndex >= 0 ? mattedBitmap : originalBitmap;
                                Bitmap markedBitmap = selectedColorIndex >= 0 ? BitmapUtils.composeBitmap(bitmap, getString(R.string.cutout_save), cropOffset) : bitmap;
                                onCropped(bitmap, markedBitmap, mattedBitmap.getWidth(), mattedBitmap.getHeight(), cropOffset, 0, true, "");
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }).start();
    }

    @Override
    public void onFaceAnalyzed(List<MLFace> results, boolean success, String message) {
        if (success) {
            if (results != null) {
                if (results.size() > 1) {
                    showError(getString(R.string.info_online_user_avatar_more_protrait));
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                face = results.get(0);
                                if (FileUtils.isFileExist(PathConfig.facePath + photoKey + ".json")) {
                                    FileUtils.deleteFile(PathConfig.facePath + photoKey + ".json");
                                }
                                FileUtils.writeFile(PathConfig.facePath + photoKey + ".json", new Gson().toJson(face), false);
                                // 如果原始位图存在，开始抠图处理
                                if (originalBitmap != null) {
                                    // Matting runs on a copy, so the segmentation cannot alter the
                                    // decoded original.
                                    photoProcessor.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                                }
                            } catch (Exception e) {
                                if (isProcessing) showMessage(getString(R.string.Processing_cutout_error));
                            }
                        }
                    }).start();
                }
            } else {
                showError(getString(R.string.confirm_online_user_avatar_no_protrait));
            }
        } else {
            showMessage(message);
        }
    }

    @Override
    public void onClick(View v) {
        // The two tab ids switch panels, and the inch tab's text color marks which panel is
        // showing. Swatches and spec items have no matched id and reach onItemSelected through
        // default.
        switch (v.getId()) {
            case R.id.rlBottomDrawerColor:
                inchPanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                inchTab.setTextColor(ContextCompat.getColor(this, R.color.buttonEnable1));
                break;
            case R.id.tvBottomDrawerInch:
                inchPanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                inchTab.setTextColor(ContextCompat.getColor(this, R.color.buttonDisable1));
                break;
            case R.id.tvReset:
                resetEditing();
                break;
            default:
                onItemSelected(v);
                break;
        }
    }

    public final void onItemSelected(View v) {
        if (v == null) {
            return;
        }
        // Tags come only from buildColorItems and buildInchItems, in the form "inch:<i>" or
        // "color:<i>".
        String tag = v.getTag().toString();
        if (!StringUtils.isEmpty(tag)) {
            String[] tags = tag.split(":");
            if (tags != null && tags.length == 2) {
                if (tags[0].equals("inch")) {
                    // The old spec highlight is cleared before the index is overwritten, because
                    // the old index is needed to find its views.
                    if (selectedInchIndex >= 0) {
                        inchItemViews.get(selectedInchIndex).applyDefaultColors();
                    }
                    if (selectedInchView != null) {
                        selectedInchView.setBackgroundResource(R.mipmap.bg_item);
                    }
                    // This is computed before the assignment below. It decides whether the allowed
                    // colors must be reloaded.
                    boolean changed = Integer.valueOf(tags[1]) != selectedInchIndex;
                    selectedInchIndex = Integer.valueOf(tags[1]);
                    v.setBackgroundResource(R.mipmap.bg_item_select);
                    inchItemViews.get(selectedInchIndex).setColor(ContextCompat.getColor(this, R.color.buttonEnable4));
                    selectedInchView = v;
                    resetButton.setTextColor(ContextCompat.getColor(this, R.color.buttonEnable1));
                    resetButton.setEnabled(true);
                    leftHint.setVisibility(View.VISIBLE);
                    rightHint.setVisibility(View.VISIBLE);
                    // Choosing original size with no color is treated as unchanged, so the hints
                    // hide again.
                    if (selectedColorIndex < 0 && selectedInchIndex == 0) {
                        leftHint.setVisibility(View.GONE);
                        rightHint.setVisibility(View.GONE);
                    }
                    if (changed) {
                        String[] colorIdStrings = null;
                        if (selectedInchIndex > 0) {
                            // A spec's cover is a comma-separated list of cloud color ids. The
                            // original-size entry uses ids 1 to 5.
                            colorIdStrings = specList.get(selectedInchIndex).getCover().split(",");
                        } else {
                            colorIdStrings = new String[] { "1", "2", "3", "4", "5" };
                        }
                        if (colorIdStrings != null && colorIdStrings.length > 0) {
                            List<String> colorIdList = Arrays.asList(colorIdStrings);
                            // A chosen color is carried over by matching names in the new list,
                            // and the last match wins. For example, if the current color is the
                            // one at position 1 of the new list, the index becomes 1. With no
                            // match, it becomes -1.
                            if (selectedColorIndex != -1) {
                                String currentColorHex = colorList.get(selectedColorIndex).getName();
                                List<IdphotoColor> matchedColors = photoDao.getColorsByCloudIds(colorIdList);
                                matchedColorIndex = -1;
                                int matchCount = matchedColors.size();
                                for (int j = 0; j < matchCount; j++) {
                                    String matchedHex = matchedColors.get(j).getName();
                                    if (matchedHex.equals(currentColorHex)) {
                                        matchedColorIndex = j;
                                    }
                                }
                                selectedColorIndex = matchedColorIndex > -1 ? matchedColorIndex : -1;
                            }
                            colorList = new ArrayList<>();
                            colorList = photoDao.getColorsByCloudIds(colorIdList);
                            colorItemViews = new ArrayList<>();
                            colorLayout.removeAllViews();
                            // Swatches are rebuilt for the new list, and the carried-over index is
                            // marked again inside buildColorItems.
                            buildColorItems();
                        }
                    }
                    // The preview is reprocessed on every spec tap, including a tap on the spec
                    // already selected.
                    processPhoto();
                } else if (tags[0].equals("color")) {
                    // The old checkmark is removed before the index changes, and the size check
                    // guards against a list that has been replaced.
                    if (selectedColorIndex >= 0 && selectedMark != null && selectedColorIndex < colorList.size()) {
                        colorItemViews.get(selectedColorIndex).removeView(selectedMark);
                    }
                    selectedColorIndex = Integer.valueOf(tags[1]);
                    updateColorSelection();
                    resetButton.setTextColor(ContextCompat.getColor(this, R.color.buttonEnable1));
                    resetButton.setEnabled(true);
                    leftHint.setVisibility(View.VISIBLE);
                    rightHint.setVisibility(View.VISIBLE);
                    // The new color applies right away through the same pipeline as a spec change.
                    processPhoto();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event of a press goes to onBack. Returning true stops the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
