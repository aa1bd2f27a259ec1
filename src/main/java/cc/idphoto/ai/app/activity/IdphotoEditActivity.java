/*
 * Lets the user pick a background color and apply four adjustable beauty effects to an ID photo,
 * then hands the result to the save-and-print screen. Colors come from the local database. When it
 * has none, they come from a server request whose reply reaches the UI thread through uiHandler.
 * Building the color items then loads the two saved photo files, waits until the crop border has
 * measured, lays out the frame and starts face analysis, which fills the contour, face and eye
 * geometry that slimming and eye enlarging need. Each slider release runs a worker pass that
 * rebuilds every effect from the buttons' stored levels and posts the result back, and saveImages
 * writes the latest plain and marked bitmaps to disk for the next screen.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.view.CropBorderView;
import cc.idphoto.ai.app.view.RadisBorderView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceShape;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.photolib.fliter.BeautyProcessing;
import com.telririx.photolib.fliter.PhotoProcessing;

import app.database.Idphoto;
import app.database.IdphotoColor;

import config.PathConfig;


import callback.EditCallback;

import popup.listener.ConfirmCallback;

import image.BitmapUtils;

import retrofit2.Response;

import dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 证件照编辑
 */
public class IdphotoEditActivity extends IdphotoBaseActivity implements EditCallback{
    private RelativeLayout whitenTab, sizeTab;
    private TextView whitenLabel,sizeLabel;//两个标签
    private LinearLayout adjustPanel;
    private LinearLayout colorContainer;//颜色容器
    private CropBorderView cropBorder;
    private RelativeLayout photoFrame;
    private ImageView photoView;
    private LinearLayout toolPanel;//美颜选择
    private ImageView toolIconI, toolIconJ, toolIconK, toolIconL, toolIconM;//图标
    private LinearLayout sizePanel;
    private RelativeLayout sizeTabPanel;
    private LinearLayout resetButton,whitenButton,slimButton,smoothButton,eyeButton;//按钮
    private RelativeLayout closePanel;
    private TextView progressLabel, adjustTitle;
    private SeekBar adjustSeekBar;
    private TextView selectedTab;//选中的View
    private View selectedPanel;//选中的面板
    private TextView faceHintLeft, faceHintRight;

    private int itemSize;//大小
    private IdphotoDatabaseManager database;//证件照数据库管理器
    private PhotoProcessing photoProcessor;//图片处理
    private BeautyProcessing beautyProcessor;//美颜

    /**
     * 0 until a beauty button is tapped, then 10001 whiten, 10002 slim, 10003 smooth or 10004
     * eyes; it decides which button's stored level the next pass replaces with progressValue.
     */
    private int activeTool = 0;//当前修改的工具
    private int panelHeight = 0;
    private long photoId;//证件照ID
    private Idphoto idphotoRecord;
    private String photoName, photoPath;//证件照名字和路径
    private List<IdphotoColor> colorList;
    /**
     * Matched against each color's sort value, not its id, when choosing the color selected after
     * layout.
     */
    private long defaultColorId = 1L;
    /**
     * Both index into colorList and colorItems alike; previousColorIndex of -1 means no marker has
     * been placed yet.
     */
    private int selectedColorIndex = 0, previousColorIndex = -1;
    private List<RelativeLayout> colorItems;
    /**
     * Blocks repeated taps on the header's right button from the first tap until message 20003
     * opens the next screen.
     */
    private boolean isSaving = false;
    /**
     * Latest slider value, also set when a tool's panel opens; the worker pass applies it only to
     * the active tool.
     */
    private int progressValue = 0;
    // Counts the effect passes and resets on the UI thread: only the latest pass shows its result,
    // and a pass from before the last reset stores no level
    private int effectRuns = 0, resetRun = 0;
    // 原图,更新后,没更新前的美颜
    private Bitmap originalBitmap, workingBitmap, wBeautyBitmap, beautyBitmap;
    /**
     * Centers and box edges from face analysis; eye enlarging runs only once both centers are set.
     */
    private Point faceCenter, eyeCenter;
    private float faceLeft, faceTop, faceRight, faceBottom, eyeLeft, eyeTop, eyeRight, eyeBottom;
    /**
     * The two halves of the face contour; slimming needs more than 16 points in each.
     */
    private List<MLPosition> faceLeftPoints = null, faceRightPoints = null;
    private ImageView colorMarker;
    private IdphotoColorListsBean colorListsBean;
    /**
     * Holder for the message being sent; a fresh Message is created for each send.
     */
    private Message pendingMessage;
    private MLFace detectedFace;
    /**
     * Distance in pixels from the bottom of the detected face to the bottom of the photo, passed
     * to composeBitmap; stays 200 until exactly one face is found.
     */
    private int bottomOffset = 200;

    /**
     * Handles messages by code: 20001 carries the color list reply, 1001 a text to toast, 20002
     * retries layout and 20003 opens the save-and-print screen. It is built on the looper of the
     * thread that creates the activity, so these steps run on that thread.
     */
    private Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 20001:
                    colorListsBean = (IdphotoColorListsBean) msg.obj;
                    // Only a successful reply (state code 0) with data is used; the database is
                    // synced first so that createColorItems, which reads colors back by cloud id,
                    // finds them.
                    if(colorListsBean != null && colorListsBean.getStateCode() == 0 && colorListsBean.getData() != null){
                        database.syncColors(colorListsBean.getData());
                        createColorItems();
                    }
                    break;
                case 1001:
                    ToastUtils.show(IdphotoEditActivity.this,msg.obj.toString());
                    break;
                case 20002:
                    if(cropBorder != null){
                        // Polls every 30 ms until the crop border reports positive limits, since
                        // every layout size below is derived from them.
                        if(cropBorder.getMaxWidth()<=0 || cropBorder.getMaxHeight() <=0){
                            sendEmptyMessageDelayed(20002,30);
                            return;
                        }
                        loadPhotoAndLayout();
                    }
                    break;
                case 20003:
                    // isSaving is cleared only here, after the next screen is started, so taps
                    // made while saving do nothing.
                    openSavePrint();
                    isSaving = false;
                    dismissLoadingPopupIfVisible();
                    break;
            }
        }
    };

    @Override
    public void handleResponse(Response response, int reqType) {
        super.handleResponse(response, reqType);
        // Replies other than a color list keep what at 0, which the handler's switch ignores.
        pendingMessage = new Message();
        if (response.body() instanceof IdphotoColorListsBean){
            pendingMessage.what = 20001;
        }
        pendingMessage.obj = response.body();
        uiHandler.sendMessage(pendingMessage);
    }

    /**
     * 删除临时图片
     */
    private void deleteTempFilesAndFinish(){
        // Deletes run in order; the first that throws skips the rest, and the activity finishes
        // either way.
        try {
            FileUtils.deleteFile(PathConfig.originalPath);
            FileUtils.deleteFile(PathConfig.idphotoPath);
            FileUtils.deleteFile(PathConfig.photoOriginal);
            FileUtils.deleteFile(PathConfig.widphotoPath);
            FileUtils.deleteFile(PathConfig.facePath);
            FileUtils.deleteFile(PathConfig.beautyDir);
            FileUtils.deleteFile(PathConfig.wBeautyDir);
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    public void onResumeRefresh() {
        // Rewrites the effect files from the bitmaps in memory each time the screen resumes,
        // without opening the next screen.
        saveImages(false);
    }

    /**
     * 请求证件照颜色
     */
    private void requestColorLists() {
        handleCallState(apiService.idphotoColorLists(), 1);
    }

    /**
     * 保存图片
     */
    private void saveImages(boolean openPrint) {
        // The loading popup is shown only when saving leads on to the next screen; message 20003
        // later dismisses it.
        if(openPrint){
            showLoading("");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Old files go first, so a bitmap set to null by a reset leaves no stale file
                    // for the next screen.
                    if(FileUtils.isFileExist(PathConfig.wBeautyDir+photoName + ".png")){
                        FileUtils.deleteFile(PathConfig.wBeautyDir+photoName + ".png");
                    }
                    if(FileUtils.isFileExist(PathConfig.beautyDir+photoName + ".png")){
                        FileUtils.deleteFile(PathConfig.beautyDir+photoName + ".png");
                    }
                    if(wBeautyBitmap!=null){
                        BitmapUtils.saveBitmap(PathConfig.wBeautyDir+photoName + ".png", wBeautyBitmap);
                    }
                    if(beautyBitmap!=null){
                        BitmapUtils.saveBitmap(PathConfig.beautyDir+photoName + ".png", beautyBitmap);
                    }
                    // Opening the next screen is posted only after both files have been written.
                    if(openPrint){
                        uiHandler.sendEmptyMessageDelayed(20003,100);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * 打开保存打印页面
     */
    private void openSavePrint() {
        Intent intent = new Intent(this, IdphotoSavePrintActivity.class);
        intent.putExtra("id", photoId);
        intent.putExtra("photoPath", photoPath);
        intent.putExtra("idphotoName", photoName);
        intent.putExtra("type", 0);
        // Requires colorList to be loaded and selectedColorIndex in range; the chosen color's id
        // goes to the next screen.
        intent.putExtra("colorId",colorList.get(selectedColorIndex).getId());
        startIntent(intent);
    }

    /**
     * 显示保存好的图片
     */
    private void loadSavedPhoto() {
        // Needs both files for this photo name: the one under idphotoPath becomes workingBitmap,
        // the source for effects and face analysis, and loadPhotoAndLayout then decodes the one
        // under widphotoPath as originalBitmap.
        if (StringUtils.isEmpty(photoName) || StringUtils.isEmpty(PathConfig.widphotoPath)) return;
        if (!FileUtils.isFileExist(PathConfig.idphotoPath + photoName + ".png") || !FileUtils.isFileExist(PathConfig.widphotoPath + photoName + ".png"))
            return;
        Glide.with(this)
                .asBitmap()
                .load(PathConfig.idphotoPath + photoName + ".png")
                .into(new ImageViewTarget<Bitmap>(photoView) {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A failed load is reported as a toast through message 1001 after 200 ms.
                        pendingMessage = new Message();
                        pendingMessage.what = 1001;
                        pendingMessage.obj = "照片已损坏!";
                        uiHandler.sendMessageDelayed(pendingMessage, 200);
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }
                    @Override
                    protected void setResource(@Nullable Bitmap resource) {
                        // Layout starts only once the bitmap has arrived, so workingBitmap is set
                        // before face analysis reads it.
                        if(resource !=null){
                            workingBitmap = resource;
                            loadPhotoAndLayout();
                        }
                    }
                });
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.idphoto_edit);
    }

    @Override
    public void initViews() {
        super.initViews();
        whitenTab = (RelativeLayout) findViewById(R.id.whitenTab);
        sizeTab = (RelativeLayout) findViewById(R.id.sizeTab);
        whitenLabel = (TextView) findViewById(R.id.whitenLabel);
        sizeLabel = (TextView) findViewById(R.id.sizeLabel);
        adjustPanel = (LinearLayout) findViewById(R.id.adjustPanel);
        colorContainer = (LinearLayout) findViewById(R.id.colorContainer);
        cropBorder = (CropBorderView) findViewById(R.id.crop_border);
        photoFrame = (RelativeLayout) findViewById(R.id.photoGroup);
        photoView = (ImageView) findViewById(R.id.photoView);
        toolPanel = (LinearLayout) findViewById(R.id.toolPanel);
        toolIconI = (ImageView) findViewById(R.id.toolIconI);
        toolIconJ = (ImageView) findViewById(R.id.toolIconJ);
        toolIconK = (ImageView) findViewById(R.id.toolIconK);
        toolIconL = (ImageView) findViewById(R.id.toolIconL);
        toolIconM = (ImageView) findViewById(R.id.toolIconM);
        sizePanel = (LinearLayout) findViewById(R.id.sizePanel);
        sizeTabPanel = (RelativeLayout) findViewById(R.id.sizeTabPanel);
        resetButton = (LinearLayout) findViewById(R.id.returnButton);
        whitenButton = (LinearLayout) findViewById(R.id.whitenButton);
        slimButton = (LinearLayout) findViewById(R.id.slimButton);
        smoothButton = (LinearLayout) findViewById(R.id.smoothButton);
        eyeButton = (LinearLayout) findViewById(R.id.eyeButton);
        closePanel = (RelativeLayout) findViewById(R.id.closePanel);
        progressLabel = (TextView) findViewById(R.id.progressLabel);
        adjustTitle = (TextView) findViewById(R.id.adjustTitle);
        adjustSeekBar = (SeekBar) findViewById(R.id.seekBar);
        faceHintLeft = (TextView) findViewById(R.id.textXK);
        faceHintRight = (TextView) findViewById(R.id.textXL);
        // The face hints stay hidden until a photo has been laid out.
        faceHintLeft.setVisibility(View.GONE);
        faceHintRight.setVisibility(View.GONE);
    }

    /**
     * 调整图标边距
     */
    private void updateToolMargins() {
        // All five icons share one params object: 55 dp high with 11 dp on each side.
        ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(this, 55));
        layoutParams.setMargins((int) DisplayUtils.dp2px(this, 11), 0, (int) DisplayUtils.dp2px(this, 11), 0);
        toolIconM.setLayoutParams(layoutParams);
        toolIconI.setLayoutParams(layoutParams);
        toolIconJ.setLayoutParams(layoutParams);
        toolIconK.setLayoutParams(layoutParams);
        toolIconL.setLayoutParams(layoutParams);
    }

    @Override
    public void setListeners() {
        whitenTab.setOnClickListener(this);
        sizeTab.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        whitenButton.setOnClickListener(this);
        slimButton.setOnClickListener(this);
        smoothButton.setOnClickListener(this);
        eyeButton.setOnClickListener(this);
        closePanel.setOnClickListener(this);
        // Dragging only updates the label and progressValue; effects run once, when the finger
        // lifts.
        adjustSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    progressLabel.setText("+"+progress);
                } catch (Exception e) {
                }
                progressValue = progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyBeautyEffects();
            }
        });
    }

    @Override
    public void onCropValidated(boolean isValid) {

    }

    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.idphoto_certificate_adjustment));
        setHeaderRightText(getString(R.string.idphoto_generate));
        // These three extras are passed on unchanged to the save-and-print screen.
        photoId = getIntent().getLongExtra("id", 0);
        photoPath = getIntent().getStringExtra("photoPath");
        photoName = getIntent().getStringExtra("idphotoName");
        database = IdphotoDatabaseManager.getInstance(this);
        idphotoRecord = database.getIdphotoById(photoId);
        // Side of each square color item in pixels: screen width minus 106 dp, split five ways; if
        // 106 dp is 318 px, a 1080 px screen gives 152.
        itemSize = (BaseApplication.screenWidth - (int) DisplayUtils.dp2px(this, 106)) / 5;
        panelHeight = (int) DisplayUtils.dp2px(this, 143);
        photoProcessor = PhotoProcessing.getInstance(this);
        beautyProcessor = BeautyProcessing.getInstance();
        createMattingDirs();
        // Every button tag starts as the integer 0, so the first pass finds a parseable level for
        // each effect.
        resetToolTags();
    }

    /**
     * 重置工具标签
     */
    private void resetToolTags() {
        whitenButton.setTag(0);
        slimButton.setTag(0);
        smoothButton.setTag(0);
        eyeButton.setTag(0);
    }

    /**
     * 加载并布置图片视图
     */
    private void loadPhotoAndLayout() {
        // originalBitmap, from the widphotoPath file, is what the photo view shows at first and
        // after a reset; effects start from workingBitmap instead.
        originalBitmap = BitmapFactory.decodeFile(PathConfig.widphotoPath + photoName + ".png");
        if(originalBitmap==null){
            return;
        }
        if(cropBorder != null && (cropBorder.getMaxHeight()<=0 || cropBorder.getMaxWidth() <=0)){
            uiHandler.sendEmptyMessageDelayed(20002,30);
            return;
        }
        if(idphotoRecord==null){
            return;
        }
        // Sizing, worked through: padding 20 and 22 dp as 66 px give drawableWidth 106, and a
        // maxWidth of 706 gives targetWidth 600. With printType 4 and dpi 3, targetHeight is 800;
        // if maxHeight minus 106 is only 700, height becomes 700 and width 700*3/4 = 525. Every
        // division here is integer division.
        int drawableWidth = cropBorder.getPadding() * 2 + (int) DisplayUtils.dp2px(this, 22);
        int targetWidth = cropBorder.getMaxWidth() - drawableWidth;
        int targetHeight = targetWidth * idphotoRecord.getPrintType() / idphotoRecord.getDpi();
        if (targetHeight > cropBorder.getMaxHeight() - drawableWidth) {
            targetHeight = cropBorder.getMaxHeight() - drawableWidth;
            targetWidth = targetHeight * idphotoRecord.getDpi() / idphotoRecord.getPrintType();
        }
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
        frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        photoFrame.setLayoutParams(frameParams);
        // The selected color is the first whose sort equals defaultColorId, else index 0; with
        // sorts [3,1,2] index 1 is chosen.
        if (colorList != null && colorList.size() > 0) {
            int colorSize = colorList.size();
            int defaultIndex = 0;
            for (; defaultIndex < colorSize; ++defaultIndex) {
                if (colorList.get(defaultIndex).getSort() == defaultColorId) {
                    break;
                }
            }
            if (defaultIndex >= colorSize) {
                defaultIndex = 0;
            }
            selectedColorIndex = defaultIndex;
            selectColorItem();
        }
        // The border is larger than the frame by drawableWidth in each direction and centered on
        // it.
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(targetWidth + drawableWidth, targetHeight + drawableWidth);
        borderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cropBorder.setLayoutParams(borderParams);
        // The image keeps the bitmap's aspect ratio at the frame's width, so a 300x450 bitmap at
        // width 525 is 787 high, and it sits on the frame's bottom edge.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                targetWidth, originalBitmap.getHeight() * targetWidth / originalBitmap.getWidth()
        );
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        photoView.setLayoutParams(imageParams);
        photoView.setImageBitmap(originalBitmap);
        // Face analysis runs on workingBitmap and reports back through onFaceAnalyzed.
        photoProcessor.analyzerFace(workingBitmap);
        faceHintLeft.setVisibility(View.VISIBLE);
        faceHintRight.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化参数布局
     */
    @Override
    public void setViews() {
        sizeTabPanel.setVisibility(View.GONE);
        switchTab(whitenLabel, adjustPanel);
        setBoldText(sizeLabel);
        setBoldText(whitenLabel);
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
        adjustPanel.setLayoutParams(panelParams);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight);
        toolPanel.setLayoutParams(relativeParams);
        sizePanel.setLayoutParams(relativeParams);
        if (idphotoRecord != null) {
            colorList = database.getColorsByIds(null);
            // Moves the second color to the front, so [A,B,C] becomes [B,A,C]; createColorItems
            // does the same to the list it reads.
            if (colorList.size() > 1) {
                IdphotoColor highlightColor = colorList.get(1);
                colorList.remove(1);
                colorList.add(0, highlightColor);
            }
            // With no colors stored, they are fetched and the items are built when message 20001
            // arrives; otherwise they are built now. Either way, photo loading follows
            // createColorItems.
            if (colorList == null || colorList.size() == 0) {
                requestColorLists();
            } else {
                createColorItems();
            }
            cropBorder.setSizes(idphotoRecord.getDpi(), idphotoRecord.getPrintType(), idphotoRecord.getWidth(), idphotoRecord.getHeight());
        }
        updateToolMargins();
    }

    /**
     * 完成保存
     */
    @Override
    public void onRightClick() {
        if (isSaving) {
            return;
        }
        isSaving = true;
        // Saves first only when an effect bitmap exists but its file is missing; otherwise the
        // next screen opens after 350 ms, since the files are already there.
        if ((beautyBitmap != null && !FileUtils.isFileExist(PathConfig.beautyDir + photoName + ".png")) || (wBeautyBitmap != null && !FileUtils.isFileExist(PathConfig.wBeautyDir + photoName + ".png"))) {
            saveImages(true);
        } else {
            uiHandler.sendEmptyMessageDelayed(20003, 350);
        }
    }

    /**
     * 创建颜色Item
     */
    private void createColorItems() {
        if(idphotoRecord==null||StringUtils.isEmpty(idphotoRecord.getCover())){
            return;
        }
        // cover holds comma-separated cloud ids that select which stored colors this photo offers.
        String[] colorArray = idphotoRecord.getCover().split(",");
        if(colorArray == null ||colorArray.length <= 0) return;
        List cloudIds = Arrays.asList(colorArray);
        colorItems = new ArrayList<>();
        if (cloudIds != null && cloudIds.size() > 0) {
            colorList = database.getColorsByCloudIds(cloudIds);
            int size = colorList.size();
            if (size > 1) {
                IdphotoColor highlightColor = colorList.get(1);
                colorList.remove(1);
                colorList.add(0, highlightColor);
            }
        }
        if (colorList != null) {
            int size = colorList.size();
            RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            innerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // One params object is shared by all items: an itemSize square with 9 dp margins on
            // each side.
            ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            layoutParams.setMargins((int) DisplayUtils.dp2px(this, 9), 0, (int) DisplayUtils.dp2px(this, 9), 0);
            for (int idx = 0; idx < size; ++idx) {
                RelativeLayout container = new RelativeLayout(this);
                container.setLayoutParams(layoutParams);
                container.setBackgroundResource(R.drawable.shape_select_color2);
                RadisBorderView colorView = new RadisBorderView(this);
                colorView.setLayoutParams(innerParams);
                // The color string comes from getName; Color.parseColor throws for a malformed
                // one, which ends this build.
                colorView.setBackgroundColor(Color.parseColor(colorList.get(idx).getName()));
                colorView.setRadis(5);
                container.addView(colorView);
                // The tag "color:idx" is how onClick maps a tapped item back to its index in
                // colorList.
                container.setTag("color:" + idx);
                container.setOnClickListener(this);
                colorItems.add(container);
                colorContainer.addView(container);
            }
        }
        // Loading the photo only after the items exist lets loadPhotoAndLayout mark the default
        // color.
        loadSavedPhoto();
    }

    /**
     * 创建抠图保存文件夹
     */
    private void createMattingDirs() {
        // Sets the shared paths used by saveImages and onRightClick, so it must run before either
        // of them.
        PathConfig.beautyDir = BaseApplication.filesPath + "/matting/beauty/";
        if (!FileUtils.isFolderExist(PathConfig.beautyDir)) {
            FileUtils.makeFolders(PathConfig.beautyDir);
        }
        PathConfig.wBeautyDir = BaseApplication.filesPath + "/matting/wbeauty/";
        if (!FileUtils.isFolderExist(PathConfig.wBeautyDir)) {
            FileUtils.makeFolders(PathConfig.wBeautyDir);
        }
    }

    /**
     * 选中颜色Item
     */
    private void selectColorItem() {
        try {
            if(selectedColorIndex>=colorList.size()){
                return;
            }
            // Takes the marker off the previously selected item; the bounds check skips this if
            // the list has since shrunk.
            if (colorMarker != null && previousColorIndex >= 0 && previousColorIndex < colorList.size()) {
                colorItems.get(previousColorIndex).removeView(colorMarker);
            }
            colorMarker = new ImageView(this);
            colorMarker.setImageResource(R.drawable.icon_dot_on);
            // Colors with sort 2 get the app background tint on their dot, all others white.
            colorMarker.setImageTintList(ColorStateList.valueOf(2 == colorList.get(selectedColorIndex).getSort() ?
                    ContextCompat.getColor(this, R.color.backgroundApp) : Color.WHITE));
            RelativeLayout.LayoutParams markerParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(this, 20), (int) DisplayUtils.dp2px(this, 20));
            markerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            colorMarker.setLayoutParams(markerParams);
            colorItems.get(selectedColorIndex).addView(colorMarker);
            // The frame behind the photo takes the chosen color as its background.
            photoFrame.setBackgroundColor(Color.parseColor(colorList.get(selectedColorIndex).getName()));
            previousColorIndex = selectedColorIndex;
        } catch (Exception e) {
        }
    }

    /**
     * 切换选项卡，更改样式
     * @param tab 功能按钮
     * @param panel 功能面板
     */
    private void switchTab(TextView tab, View panel) {
        if (selectedTab != null) {
            selectedTab.setSelected(false);
            selectedTab.setTextColor(ContextCompat.getColor(this, R.color.textTitle21));
        }
        tab.setSelected(true);
        tab.setTextColor(ContextCompat.getColor(this, R.color.white));
        selectedTab = tab;
        if (selectedPanel != null) {
            selectedPanel.setVisibility(View.GONE);
        }
        panel.setVisibility(View.VISIBLE);
        selectedPanel = panel;
    }

    /**
     * 显示调整面板
     * @param label 标题
     * @param maxValue 最大值
     * @param tool 类型
     * @param currentValue 当前值
     */
    private void showAdjustPanel(String label, int maxValue, int tool, Object currentValue) {
        // Opens the slider panel for one tool and hides the tool buttons; closePanel reverses
        // this.
        sizePanel.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(label)) {
            adjustTitle.setText("调整" + label);
        }
        int initialValue = 0;
        String valueString = "";
        if (currentValue != null) {
            valueString = currentValue.toString();
        }
        if (!StringUtils.isEmpty(valueString)) {
            try {
                // A tag that isn't an integer starts the slider at 0.
                initialValue = Integer.valueOf(valueString);
            } catch (Exception e) {
                initialValue = 0;
            }
        }
        progressValue = initialValue;
        // The tool's maximum first, so that its level is not clamped to the previous tool's
        adjustSeekBar.setMax(maxValue);
        // When the value changes, setProgress also fires onProgressChanged, which updates the
        // label.
        adjustSeekBar.setProgress(initialValue);
        toolPanel.setVisibility(View.GONE);
        activeTool = tool;
    }

    /**
     * 显示美颜效果
     */
    private void showEditedImageAsync(int run, Bitmap plain, Bitmap marked) {
        // Posted to the UI thread because applyBeautyEffects runs on a worker thread. Each new
        // result is also written to disk, unless a later pass or a reset has come since.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: passes 1 and 2 start, so effectRuns is 2; pass 1's result then finds 1
                // != 2 and is dropped, even if it finishes last.
                if (run != effectRuns) return;
                beautyBitmap = plain;
                wBeautyBitmap = marked;
                saveImages(false);
                if (wBeautyBitmap != null) {
                    photoView.setImageBitmap(wBeautyBitmap);
                }
            }
        });
    }

    /**
     * 设置标签对应的值
     * @param tagView 按钮
     * @param value 参数
     */
    private void setTagAsync(View tagView, int value, int run) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Example: pass 3 runs, then a reset sets resetRun to 4; pass 3's level is not
                // stored, so the zero tags from the reset stand.
                if (tagView != null && run > resetRun) {
                    tagView.setTag(value);
                }
            }
        });
    }

    /**
     * 应用美颜效果
     */
    private void applyBeautyEffects() {
        // Numbered on the UI thread before the worker starts; the number tags this pass's result
        // and stored level.
        final int run = ++effectRuns;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (workingBitmap == null) return;
                try {
                    // Every pass starts from a fresh copy of workingBitmap and reapplies all four
                    // effects from their stored levels, so moving one slider never stacks onto an
                    // earlier result. The pass works on its own bitmaps until it hands them over.
                    Bitmap edited = workingBitmap.copy(workingBitmap.getConfig(), true);
                    // Tags hold each effect's last accepted level; only the active tool's level is
                    // replaced by progressValue below.
                    int whitenIntensity = Integer.valueOf(whitenButton.getTag().toString());
                    int slimIntensity = Integer.valueOf(slimButton.getTag().toString());
                    int smoothIntensity = Integer.valueOf(smoothButton.getTag().toString());
                    int eyeIntensity = Integer.valueOf(eyeButton.getTag().toString());
                    if (activeTool == 10001) {
                        whitenIntensity = progressValue;
                        setTagAsync(whitenButton, progressValue, run);
                    } else if (activeTool == 10002) {
                        // Slim and eye levels are taken and stored only when face data allows the
                        // effect to be applied.
                        if (faceLeftPoints != null && faceLeftPoints.size() > 16 &&
                                faceRightPoints != null && faceRightPoints.size() > 16) {
                            slimIntensity = progressValue;
                            setTagAsync(slimButton, progressValue, run);
                        }
                    } else if (activeTool == 10003) {
                        smoothIntensity = progressValue;
                        setTagAsync(smoothButton, progressValue, run);
                    } else if (activeTool == 10004) {
                        if (faceCenter != null && eyeCenter != null) {
                            eyeIntensity = progressValue;
                            setTagAsync(eyeButton, progressValue, run);
                        }
                    }
                    // Scale per effect: whiten 100 becomes 10.0, smooth 100 becomes 1000.0 and
                    // eyes 100 becomes 4.0.
                    if (whitenIntensity > 0) {
                        beautyProcessor.handleWhiteSkin(edited, whitenIntensity / 10.0F);
                    }
                    if (slimIntensity > 0 && faceLeftPoints != null && faceLeftPoints.size() > 16 &&
                            faceRightPoints != null && faceRightPoints.size() > 16) {
                        // A level above 8 is passed as 0; the slim slider's maximum is 8.
                        int level = slimIntensity;
                        if(level>8){
                            level = 0;
                        }
                        edited = photoProcessor.slimFace(edited, faceLeftPoints, faceRightPoints, level);
                    }
                    if (smoothIntensity > 0) {
                        beautyProcessor.handleSmooth(edited, smoothIntensity * 10.0F);
                    }
                    if (eyeIntensity > 0 && faceCenter != null && eyeCenter != null) {
                        // Radii are 1.5 times the box widths: a face box from 100 to 300 gives
                        // 300, and an eye box from 150 to 250 gives 150.
                        edited = photoProcessor.magnifyEyes(edited, faceCenter, eyeCenter,
                                (int) ((faceRight - faceLeft) / 2.0F * 3.0F), (int) ((eyeRight - eyeLeft) / 2.0F * 3.0F), eyeIntensity / 25.0F);
                    }
                    if (edited != null) {
                        // plain is copied before the string is drawn in; it becomes beautyBitmap,
                        // and the composed bitmap becomes wBeautyBitmap, which is the one shown.
                        Bitmap plain = edited.copy(edited.getConfig(), true);
                        edited = BitmapUtils.composeBitmap(edited, IdphotoEditActivity.this.getString(R.string.idphoto_taocanshuqiu), bottomOffset);
                        if (edited != null) {
                            showEditedImageAsync(run, plain, edited);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * 计算脸部尺寸
     */
    private void computeFaceGeometry() {
        // Shape 1 is split into halves by point order: 33 points give 16 and 17, which fails
        // slimming's more-than-16 check on the left half.
        MLFaceShape faceContour = detectedFace.getFaceShape(1);
        int totalPoints = faceContour.getPoints().size();
        if (faceLeftPoints != null) {
            faceLeftPoints.clear();
        }
        faceLeftPoints = new ArrayList<>();
        int halfPoints = totalPoints / 2;
        for (int i = 0; i < halfPoints; i++) {
            faceLeftPoints.add(faceContour.getPoints().get(i));
        }
        if (faceRightPoints != null) {
            faceRightPoints.clear();
        }
        faceRightPoints = new ArrayList<>();
        for (int i = halfPoints; i < totalPoints; i++) {
            faceRightPoints.add(faceContour.getPoints().get(i));
        }
        // Shape 2's bounding box gives the face edges and faceCenter.
        MLFaceShape faceShapeAll = detectedFace.getFaceShape(2);
        faceLeft = faceShapeAll.getPoints().get(0).getX();
        faceTop = faceShapeAll.getPoints().get(0).getY();
        faceRight = faceShapeAll.getPoints().get(0).getX();
        faceBottom = faceShapeAll.getPoints().get(0).getY();
        for (int i = 0; i < faceShapeAll.getPoints().size(); ++i) {
            if (faceShapeAll.getPoints().get(i).getX() < faceLeft) {
                faceLeft = faceShapeAll.getPoints().get(i).getX();
            }
            if (faceShapeAll.getPoints().get(i).getX() > faceRight) {
                faceRight = faceShapeAll.getPoints().get(i).getX();
            }
            if (faceShapeAll.getPoints().get(i).getY() < faceTop) {
                faceTop = faceShapeAll.getPoints().get(i).getY();
            }
            if (faceShapeAll.getPoints().get(i).getY() > faceBottom) {
                faceBottom = faceShapeAll.getPoints().get(i).getY();
            }
        }
        int centerX = (int) ((faceLeft + faceRight) / 2.0F);
        int centerY = (int) ((faceTop + faceBottom) / 2.0F);
        faceCenter = new Point(centerX, centerY);
        // Shape 3's bounding box gives the eye edges and eyeCenter.
        MLFaceShape eyesShape = detectedFace.getFaceShape(3);
        eyeLeft = eyesShape.getPoints().get(0).getX();
        eyeTop = eyesShape.getPoints().get(0).getY();
        eyeRight = eyesShape.getPoints().get(0).getX();
        eyeBottom = eyesShape.getPoints().get(0).getY();
        for (int i = 0; i < eyesShape.getPoints().size(); ++i) {
            if (eyesShape.getPoints().get(i).getX() < eyeLeft) {
                eyeLeft = eyesShape.getPoints().get(i).getX();
            }
            if (eyesShape.getPoints().get(i).getX() > eyeRight) {
                eyeRight = eyesShape.getPoints().get(i).getX();
            }
            if (eyesShape.getPoints().get(i).getY() < eyeTop) {
                eyeTop = eyesShape.getPoints().get(i).getY();
            }
            if (eyesShape.getPoints().get(i).getY() > eyeBottom) {
                eyeBottom = eyesShape.getPoints().get(i).getY();
            }
        }
        int eyeCenterX = (int) ((eyeLeft + eyeRight) / 2.0F);
        int eyeCenterY = (int) ((eyeTop + eyeBottom) / 2.0F);
        eyeCenter = new Point(eyeCenterX, eyeCenterY);
    }

    @Override
    public void onClick(View view) {
        // Fixed controls return from the switch; any other view is treated as a color item by its
        // tag.
        switch (view.getId()) {
            case R.id.whitenTab:
                // Tapping a tab whose panel is already shown does nothing.
                if (adjustPanel.getVisibility() == View.VISIBLE) {
                    return;
                }
                switchTab(whitenLabel, adjustPanel);
                return;
            case R.id.sizeTab:
                if (sizeTabPanel.getVisibility() == View.VISIBLE) {
                    return;
                }
                // Switching to this tab shows the tool buttons and hides any open slider.
                toolPanel.setVisibility(View.VISIBLE);
                sizePanel.setVisibility(View.GONE);
                switchTab(sizeLabel, sizeTabPanel);
                return;
            case R.id.closePanel:
                sizePanel.setVisibility(View.GONE);
                toolPanel.setVisibility(View.VISIBLE);
                return;
            case R.id.returnButton:
                // Reset needs a loaded photo. It drops both effect bitmaps and what a pass still
                // running would bring, restores the original and zeroes the tags. saveImages then
                // deletes the saved effect files and writes none.
                if (workingBitmap == null) {
                    return;
                }
                resetRun = ++effectRuns;
                beautyBitmap = null;
                wBeautyBitmap = null;
                photoView.setImageBitmap(originalBitmap);
                resetToolTags();
                saveImages(false);
                return;
            case R.id.whitenButton:
                showAdjustPanel(getString(R.string.idphoto_meibai), 100, 10001, whitenButton.getTag());
                return;
            case R.id.slimButton:
                showAdjustPanel(getString(R.string.idphoto_shouxian), 8, 10002, slimButton.getTag());
                return;
            case R.id.smoothButton:
                showAdjustPanel(getString(R.string.idphoto_mopi), 100, 10003, smoothButton.getTag());
                return;
            case R.id.eyeButton:
                showAdjustPanel(getString(R.string.idphoto_dayan), 100, 10004, eyeButton.getTag());
                return;
        }
        // Only color items reach here; their tag "color:idx" yields the new index.
        String colorTag = (String) view.getTag();
        if (StringUtils.isEmpty(colorTag)) return;
        String[] colorParts = colorTag.split(":");
        if (colorParts != null && colorParts.length == 2 && colorParts[0].equals("color")) {
            selectedColorIndex = Integer.valueOf(colorParts[1]);
            selectColorItem();
        }
    }

    @Override
    public void onFaceAnalyzed(List<MLFace> faces, boolean isSuccess, String failReason) {
        // Only exactly one detected face updates geometry; otherwise earlier values stay, and the
        // face-based effects are skipped if none were ever set.
        if(isSuccess && faces != null && faces.size() == 1){
            detectedFace = faces.get(0);
            if(detectedFace != null){
                // Example: a photo 600 pixels high with a face at y 150 that is 300 high gives
                // bottomOffset 150.
                bottomOffset = (int) (workingBitmap.getHeight()- detectedFace.getCoordinatePoint().y - detectedFace.getHeight());
                computeFaceGeometry();
            }
        }
    }

    @Override
    public void onSegmented(MLImageSegmentation result, boolean isSuccess, String failReason) {

    }

    @Override
    public void onCropped(Bitmap original, Bitmap processed, int width, int height, int faceBottomToCropBottom, int flag, boolean isSuccess, String failReason) {

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only the first back event of a press is handled here; repeats go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBack(){
        // The dialog can't be dismissed by back or an outside touch; only confirming deletes the
        // files and leaves the screen.
        new ConfirmDialog.DialogBuilder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).autoDismiss(false).asConfirm("操作提醒", "您确定要放弃当前证件照吗？", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                deleteTempFilesAndFinish();
            }
        }).show();
    }
}
