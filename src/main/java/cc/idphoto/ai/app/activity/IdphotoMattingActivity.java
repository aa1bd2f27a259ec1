/*
 * Drives the matting screen: the photo named by the photoPath extra is decoded, face analysis runs
 * on it, a single detected face leads to people matting, and the foreground is saved. Once a size
 * tile is chosen, the foreground is cropped to that size's ratio, or composed whole for the
 * original-size entry. PhotoProcessing reports back through the EditCallback methods
 * onFaceAnalyzed, onSegmented and onCropped, and these can run off the main thread, so UI changes
 * go through uiHandler message codes. Size and color tiles are built from the database, tagged
 * "inch:i" or "color:i", and dispatched by onItemSelected. The flags processing, resultSaved and
 * waitingSave coordinate cropping, writing files and handing the result to
 * IdphotoSavePrintActivity.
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

import config.PathConfig;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.EditCallback;

import popup.listener.ConfirmCallback;

import image.BitmapUtils;

import retrofit2.Response;

import dialog.ConfirmDialog;

public class IdphotoMattingActivity extends IdphotoBaseActivity implements EditCallback {
    //重置选择按钮、颜色选择按钮、预览容器、预览图片、顶部指示器布局、颜色选项容器、颜色面板、尺寸面板、尺寸选择ScrollView
    public TextView resetButton, colorTabButton, saveHint, printHint;
    public RelativeLayout previewContainer,tabIndicator;
    public ImageView previewImage;
    public LinearLayout inchContainer,colorContainer,colorPanel,sizePanel;
    public HorizontalScrollView inchScrollView;

    public String photoPath;//照片文件路径
    public String photoName;//照片文件名
    public PhotoProcessing photoProcessing;//照片处理业务类
    public IdphotoDatabaseManager idphotoDao;//照片表数据库业务类
    /**
     * Index 0 is the original-size entry that buildInchList inserts before the database rows, so
     * tile tags and inchItemViews share these indices.
     */
    public List<Idphoto> inchSpecs;//尺寸数据集合
    /**
     * Index 0 is the transparent entry added by buildColorList, so color tile tags and
     * colorItemLayouts share these indices.
     */
    public List<IdphotoColor> colorItems;//颜色数据集合
    public List<InchItemView> inchItemViews;//尺寸自定义视图项，用于再重新布局后回复尺寸默认边框颜色
    public List<RelativeLayout> colorItemLayouts;//颜色项布局，用于操作底层布局的颜色标记图标显示
    public MLFace detectedFace;//人脸检测结果对象，用于裁图时定位人像

    /**
     * Created on the looper of the constructing thread, which for an activity is the main thread,
     * so each message below is handled there. Codes: 1 carries a color list response, 1001 a toast
     * text, 1002 dismisses the loading popup, and 20001 dismisses it and redraws the preview;
     * other codes, including the 0 left by handleResponse, fall through.
     */
    public Handler uiHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    colorListsBean = (IdphotoColorListsBean) msg.obj;
                    // Only a response with state code 0 and non-null data is stored through
                    // syncColors; loadColorItems then re-reads the database, so the tiles come
                    // from stored rows rather than from the response itself.
                    if (colorListsBean != null && colorListsBean.getStateCode()==0 && colorListsBean.getData() != null) {                        idphotoDao.syncColors(colorListsBean.getData());
                        loadColorItems();
                    }
                    break;
                case 1001:
                    ToastUtils.show(IdphotoMattingActivity.this, msg.obj.toString());
                    break;
                case 1002:
                    dismissLoadingPopupIfVisible();
                    break;
                case 20001:
                    dismissLoadingPopupIfVisible();
                    // Redrawing happens here on the main thread because onCropped may have set
                    // previewBitmap from a worker thread.
                    updatePreview();
                    break;
            }
        }
    };

    @Override//activity_idphoto_matting布局
    public void setContentLayout() {
        setContentView(R.layout.activity_idphoto_matting);
    }

    @Override//加载各布局控件对象
    public void initViews() {
        super.initViews();
        inchContainer = findViewById(R.id.lyt_inch);
        resetButton = findViewById(R.id.btn_reset);
        colorTabButton = findViewById(R.id.btn_color);
        previewContainer = findViewById(R.id.lyt_preview);
        previewImage = findViewById(R.id.img_preview);
        tabIndicator = findViewById(R.id.lyt_indicator);
        colorContainer=findViewById(R.id.lyt_bg);
        colorPanel = findViewById(R.id.lyt_color_items);
        sizePanel = findViewById(R.id.lyt_inch_items);
        inchScrollView = findViewById(R.id.sv_inch_size);
        // The color panel stays hidden until the color tab is opened, and the save and print hints
        // stay hidden until onItemSelected picks a size.
        colorPanel.setVisibility(View.GONE);
        saveHint = findViewById(R.id.btn_save);
        printHint = findViewById(R.id.btn_print);
        saveHint.setVisibility(View.GONE);
        printHint.setVisibility(View.GONE);
    }

    @Override//为控件绑定点击事件监听器
    public void setListeners() {
        resetButton.setOnClickListener(this);
        colorTabButton.setOnClickListener(this);
        tabIndicator.setOnClickListener(this);
    }

    @Override//初始化页面数据，包括裁剪宽度、预览尺寸等
    public void initData() {
        setHeaderTitle(getString(R.string.matting_title));
        setHeaderRightText(getString(R.string.next_step));
        photoPath=getIntent().getStringExtra("photoPath");
        idphotoDao = IdphotoDatabaseManager.getInstance(this);
        //计算尺寸项区域宽度及预览区域的最大宽高
        contentWidth = (BaseApplication.screenWidth - (int) DisplayUtils.dp2px(this, 64));
        previewMaxWidth = (BaseApplication.screenWidth - (int) DisplayUtils.dp2px(this, 32));
        // The contentWidth * 3 / 16 term equals one size tile's height in buildInchList (a quarter
        // of contentWidth, times 3/4), so the preview leaves room for that row. Example on a 1080
        // x 2340 screen at 3 px per dp: contentWidth 1080-192=888, previewMaxWidth 984,
        // previewMaxHeight 2340-166-253-645=1276.
        previewMaxHeight = (BaseApplication.screenHeight - (contentWidth * 3 / 16) - (BaseApplication.screenWidth * 264 / 1125) - (int) DisplayUtils.dp2px(this, 215));
        photoProcessing = PhotoProcessing.getInstance(this);
        // Reset and color tabs start disabled; onItemSelected enables them when a size tile is
        // picked and resetSelection disables them again.
        resetButton.setTextColor(ContextCompat.getColor(this, R.color.text_tab_disable));
        resetButton.setEnabled(false);
        colorTabButton.setTextColor(ContextCompat.getColor(this, R.color.text_tab_disable));
        colorTabButton.setEnabled(false);
        // Must run before any matting result is written, because it sets photoName and the
        // PathConfig folders that the file writers use.
        initDirectories();
    }

    @Override//加载照片布局的初始数据
    public void setViews() {
        // buildInchList reads contentWidth, so initData has to have run first; the face analysis
        // started by loadOriginalPhoto then continues in the background while the color tiles
        // load.
        buildInchList(true);
        loadOriginalPhoto(photoPath);
        loadColorItems();
    }

    @Override//下一步按钮的点击处理函数，未选择尺寸时提示，否则进入保存流程
    public void onRightClick() {
        // -1 means no size tile is chosen; index 0, the original-size entry, is accepted.
        if (selectedInchIndex < 0) {
            showMessage("请选择抠图尺寸");
        } else {
            saveIdphoto();
        }
    }

    @Override//处理应用后台返回的服务端数据，并通过Handler通知主线程处理
    public void handleResponse(Response response, int code) {
        super.handleResponse(response,code);
        // A fresh Message is built per response because a Message already queued in uiHandler
        // cannot be sent again.
        pendingMessage = new Message();
        if (response.body() instanceof IdphotoColorListsBean) {
            // Other response types keep what 0, which uiHandler ignores.
            pendingMessage.what = 1;
        }
        pendingMessage.obj = response.body();
        uiHandler.sendMessage(pendingMessage);
    }

    @Override//后台下载请求失败事件回调函数
    public void onCropValidated(boolean isValid) {
        // Only a save in progress has its loading popup dismissed; the request-failed text is
        // shown in both cases.
        if(waitingSave) {
            waitingSave=false;
            uiHandler.sendEmptyMessage(1002);
        }
        showMessage(getString(R.string.server_request_failed));
    }

    @Override//分割检测成功事件回调函数
    public void onSegmented(MLImageSegmentation imageSegmentation, boolean isdetected, String msg) {
        // Failures are reported only while processing is set, that is while a crop has been asked
        // for; a matting run started only by the initial face analysis fails without a message.
        if (isdetected) {
            if (imageSegmentation != null && imageSegmentation.getForeground() != null) {
                applyForeground(imageSegmentation.getForeground());
            } else if (processing) {
                showMessage(getString(R.string.people_matting_failed));
            }
        } else if (processing) {
            showMessage(msg);
        }
    }

    //保存抠图前景到本地，需要时继续执行裁图
    public final void applyForeground(Bitmap foreground) {
        // Runs on a new thread so the PNG write does not block the caller. The foreground replaces
        // originalDir/photoName.png, and only when processing is set does it go on to crop, so a
        // size picked while matting was still running gets its crop here.
        new Thread(new Runnable() {
            public void run() {
                try {
                    foregroundBitmap = foreground;
                    if (FileUtils.isFileExist(PathConfig.originalDir + photoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.originalDir + photoName + ".png");
                    }
                    BitmapUtils.saveBitmap(PathConfig.originalDir + photoName + ".png", foregroundBitmap);
                    if (processing) {
                        // An index above 0 crops to the chosen size through cropBitmap, whose
                        // result arrives in onCropped; otherwise the whole foreground is kept and
                        // onCropped is called directly on this worker thread.
                        if (selectedInchIndex > 0) {
                            if (detectedFace != null) {
                                photoProcessing.cropBitmap(foregroundBitmap, detectedFace, inchSpecs.get(selectedInchIndex).getDpi(), inchSpecs.get(selectedInchIndex).getPrintType(), getString(R.string.idphoto_default_cover_color), false);
                            }
                        } else if (detectedFace != null) {
                            // cropY is the distance from the bottom of the face box to the bottom
                            // of the image: a 1200 px high foreground with the face at y 300 and
                            // 400 px tall gives 1200-300-400=500. The same value is computed in
                            // onItemSelected and saveIdphoto.
                            cropY = (int) (foregroundBitmap.getHeight() - detectedFace.getCoordinatePoint().y - detectedFace.getHeight());
                            onCropped(foregroundBitmap, BitmapUtils.composeBitmap(foregroundBitmap, getString(R.string.idphoto_default_cover_color), cropY), foregroundBitmap.getWidth(), foregroundBitmap.getHeight(), cropY, 0, true, "");
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    @Override//裁图成功事件回调函数
    public void onCropped(Bitmap crop, Bitmap marked, int width, int height, int faceBottomToCropBottom, int flag, boolean isCropped, String msg) {
        if (isCropped) {
            if (crop != null) {
                // The crop becomes resultBitmap for saving, while previewBitmap shows the marked
                // image when there is one, otherwise a separate mutable copy of the crop.
                cropY = faceBottomToCropBottom;
                previewBitmap = marked != null ? marked : crop.copy(crop.getConfig(), true);
                resultBitmap = crop;
                // During a pending save the refresh is sent after saving instead. This method can
                // run on applyForeground's worker thread, so UI work goes through uiHandler.
                if (!waitingSave) {
                    uiHandler.sendEmptyMessage(20001);
                }
                // Clearing processing means a later matting result reaching applyForeground does
                // not crop again for this selection.
                processing = false;
                //创建并启动一个新线程，将裁图保存到本地目录中
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            if (FileUtils.isFileExist(PathConfig.idphotoDir + photoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.idphotoDir + photoName + ".png");
                            }
                            if (FileUtils.isFileExist(PathConfig.widphotoDir + photoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.widphotoDir + photoName + ".png");
                            }
                            if (marked != null) {
                                BitmapUtils.saveBitmap(PathConfig.widphotoDir + photoName + ".png", marked);
                            }
                            BitmapUtils.saveBitmap(PathConfig.idphotoDir + photoName + ".png", crop);
                            resultSaved = true;
                            // The delayed runnable runs on the main thread 400 ms later;
                            // waitingSave is cleared before saveIdphoto so that call takes its
                            // hand-over branch, now allowed by resultSaved, and the preview
                            // refresh held back above is then sent.
                            if (waitingSave) {
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        waitingSave=false;
                                        saveIdphoto();
                                        uiHandler.sendEmptyMessage(20001);
                                    }
                                },400);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }).start();
            } else {
                showMessage(getString(R.string.people_matting_failed));
            }
        } else {
            // A failed crop passes its own text to showMessage, which also ends any pending save.
            showMessage(msg);
        }
    }

    @Override//人脸检测成功事件回调函数
    public void onFaceAnalyzed(List<MLFace> mlFaces, boolean isdetected, String msg) {
        if (isdetected) {
            if (mlFaces != null) {
                // More than one face, or a null list, ends in a dialog whose confirmation deletes
                // the cache and closes the page; no retry is offered here.
                if (mlFaces.size() > 1) {
                    showErrorDialog(getString(R.string.face_detected_multiple));
                } else {
                    //创建并启动一个新线程，保存人脸数据并执行人像抠图操作
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // Only a single-face list reaches this thread, so the first face
                                // is stored and serialised with Gson to faceDir/photoName.json,
                                // replacing an older file of the same name.
                                detectedFace = mlFaces.get(0);
                                if (FileUtils.isFileExist(PathConfig.faceDir + photoName + ".json")) {
                                    FileUtils.deleteFile(PathConfig.faceDir + photoName + ".json");
                                }
                                FileUtils.writeFile(PathConfig.faceDir + photoName + ".json", new Gson().toJson(detectedFace), false);
                                if (sourceBitmap != null) {
                                    // Matting runs on a mutable copy so sourceBitmap stays intact
                                    // for reset and the preview. The result arrives in
                                    // onSegmented.
                                    photoProcessing.mattingPeople(sourceBitmap.copy(sourceBitmap.getConfig(), true));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }).start();
                }
            } else {
                showErrorDialog(getString(R.string.face_not_detected));
            }
        } else {
            showMessage(msg);
        }
    }

    //弹出错误提示框，确认后清理缓存目录并关闭页面
    public final void showErrorDialog(String message) {
        // The pending save is cancelled first so its loading popup is dismissed before the dialog
        // opens.
        if (waitingSave) {
            waitingSave = false;
            uiHandler.sendEmptyMessage(1002);
        }
        // Back and outside taps are disabled, leaving the confirm button as the way out of the
        // dialog.
        new ConfirmDialog.DialogBuilder(this).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .asConfirm(null, message, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        deleteCacheAndFinish();
                    }
                }, true).show();
    }

    //通过Handler延迟显示提示信息
    public final void showMessage(String text) {
        // Showing any message also ends a pending save, so reporting a failure clears waitingSave
        // and dismisses the loading popup.
        if (waitingSave) {
            waitingSave = false;
            uiHandler.sendEmptyMessage(1002);
        }
        Message message = new Message();
        pendingMessage = message;
        message.what = 1001;
        message.obj = text;
        // Sent through uiHandler so it can be called from worker threads. The 50 ms delay lets a
        // dismiss queued just before run first.
        uiHandler.sendMessageDelayed(message, 50L);
    }

    @Override//页面返回事件回调函数，已选择尺寸时询问用户是否放弃当前操作，放弃则清理缓存目录并关闭页面
    public void onBack() {
        // Confirmation is asked only once a size tile has been chosen; with nothing selected the
        // cache is cleared and the page closed at once.
        if (selectedInchIndex >= 0) {
            new ConfirmDialog.DialogBuilder(this).dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asConfirm("操作提醒", "您确定要放弃当前操作吗？", new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            deleteCacheAndFinish();
                        }
                    }).show();
        } else {
            deleteCacheAndFinish();
        }
    }

    @Override//页面按键回调函数，用于执行手机左下角触屏返回操作事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 handles only the first press of a held key, so the dialog is not
        // opened repeatedly; returning true keeps the event from super, leaving onBack to decide
        // whether the page closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override//页面点击事件回调函数，判断控件类型，分别执行对应的点击事件
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_reset) {
            resetSelection();
        } else if (viewId == R.id.btn_color) {
            // Opening the color panel needs a chosen size, the same check onRightClick makes; the
            // color tab is dimmed while its panel is open and highlighted again when the size
            // panel returns.
            if (selectedInchIndex < 0) {
                showMessage("请选择抠图尺寸");
                return;
            }
            colorPanel.setVisibility(View.VISIBLE);
            sizePanel.setVisibility(View.GONE);
            colorTabButton.setTextColor(ContextCompat.getColor(this, R.color.text_tab_disable));
        } else if (viewId == R.id.lyt_indicator) {
            colorPanel.setVisibility(View.GONE);
            sizePanel.setVisibility(View.VISIBLE);
            colorTabButton.setTextColor(ContextCompat.getColor(this, R.color.text_tab_selected));
        } else {
            // Other clicked views are the size and color tiles, which register this activity as
            // listener and carry the tag read by onItemSelected.
            onItemSelected(view);
        }
    }

    //点击事件的具体操作方法，根据点击的尺寸项或颜色项，分别执行裁图或切换底色操作
    public final void onItemSelected(View view) {
        if (view == null) {
            return;
        }
        // Tags have the form type:index, e.g. "inch:3" splits into ["inch", "3"]; anything without
        // exactly two parts is ignored.
        String itemType = view.getTag().toString();
        if (StringUtils.isEmpty(itemType)) {
            return;
        }
        String[] parts = itemType.split(":");
        if (parts == null || parts.length != 2) {
            return;
        }
        if (parts[0].equals("inch")) {
            // The previous tile's text colors and background are restored before the new one is
            // highlighted; selectedInchView remembers the layout whose background needs resetting.
            if (selectedInchIndex >= 0) {
                inchItemViews.get(selectedInchIndex).applyDefaultColors();
            }
            if (selectedInchView != null) {
                selectedInchView.setBackgroundResource(R.drawable.bg_inch_selector);
            }
            boolean needRebuildColor = false;
            // The color list is rebuilt only when a different size is chosen; clicking the same
            // tile again still reruns the crop below.
            if (Integer.valueOf(parts[1]) != selectedInchIndex) {
                needRebuildColor = true;
            }
            selectedInchIndex = Integer.valueOf(parts[1]);
            view.setBackgroundResource(R.drawable.bg_inch_selected);
            inchItemViews.get(selectedInchIndex).setColor(ContextCompat.getColor(this, R.color.white));
            selectedInchView = view;
            resetButton.setTextColor(ContextCompat.getColor(this, R.color.text_tab_selected));
            resetButton.setEnabled(true);
            colorTabButton.setTextColor(ContextCompat.getColor(this, R.color.text_tab_selected));
            colorTabButton.setEnabled(true);
            saveHint.setVisibility(View.VISIBLE);
            printHint.setVisibility(View.VISIBLE);
            if (needRebuildColor) {
                String[] sources;
                // Each size lists its allowed colors as a comma-separated cover string of cloud
                // ids; the original-size entry uses ids 1 to 5.
                if (selectedInchIndex > 0) {
                    sources = inchSpecs.get(selectedInchIndex).getCover().split(",");
                } else {
                    sources = new String[]{"1", "2", "3", "4", "5"};
                }
                if (sources != null && sources.length > 0) {
                    List<String> ids = Arrays.asList(sources);
                    // Keeps the current color across the rebuild by matching its name; the +1
                    // accounts for the transparent entry buildColorList puts at index 0. Example:
                    // red selected and new list [blue, red] gives pendingColorIndex 2; with no
                    // match it stays 0, and when the condition is false it keeps its value, which
                    // buildColorList resets to 0 after each use.
                    if (selectedColorIndex != 0 && selectedColorIndex != -1) {
                        String selectedColorName = colorItems.get(selectedColorIndex).getName();
                        List<IdphotoColor> availableColors = idphotoDao.getColorsByCloudIds(ids);
                        pendingColorIndex = 0;
                        int colorCount = availableColors.size();
                        for (int colorIndex = 0; colorIndex < colorCount; colorIndex++) {
                            if (availableColors.get(colorIndex).getName().equals(selectedColorName)) {
                                pendingColorIndex = colorIndex + 1;
                            }
                        }
                    }
                    // The old tiles are removed before buildColorList adds the new set, so tile
                    // indices match colorItems again.
                    colorItems=new ArrayList<>();
                    colorItems=idphotoDao.getColorsByCloudIds(ids);
                    colorItemLayouts=new ArrayList<>();
                    colorContainer.removeAllViews();
                    buildColorList();
                }
            }
            // With a photo loaded, a selection discards the saved result and asks for a new crop.
            // With face and foreground ready the crop starts at once; with only a face, matting
            // reruns and applyForeground crops; with no face, analysis restarts and
            // onFaceAnalyzed, onSegmented and applyForeground finish the chain.
            if (sourceBitmap != null) {
                processing = true;
                resultSaved = false;
                if (detectedFace != null) {
                    /*
                    已检测到人脸时执行离线裁图
                     */
                    if (foregroundBitmap != null) {
                        if (selectedInchIndex > 0) {
                            photoProcessing.cropBitmap(foregroundBitmap, detectedFace, inchSpecs.get(selectedInchIndex).getDpi(), inchSpecs.get(selectedInchIndex).getPrintType(), getString(R.string.idphoto_default_cover_color), false);
                        } else {
                            cropY = (int) (foregroundBitmap.getHeight() - detectedFace.getCoordinatePoint().y - detectedFace.getHeight());
                            onCropped(foregroundBitmap, BitmapUtils.composeBitmap(foregroundBitmap, getString(R.string.idphoto_default_cover_color), cropY), foregroundBitmap.getWidth(), foregroundBitmap.getHeight(), cropY, 0, true, "");
                        }
                    } else {
                        showLoading("制作中...");
                        photoProcessing.mattingPeople(sourceBitmap.copy(sourceBitmap.getConfig(), true));
                    }
                } else {
                    showLoading("制作中...");
                    photoProcessing.analyzerFace(sourceBitmap);
                }
            }
        } else if (parts[0].equals("color")) {
            // The tick on the previous color tile is removed before updateColorSelection adds a
            // fresh one to the new tile; the size check skips indices beyond the current list.
            if (selectedColorIndex >= 0) {
                if (selectedColorMark != null && selectedColorIndex < colorItems.size()) {
                    colorItemLayouts.get(selectedColorIndex).removeView(selectedColorMark);
                }
            }
            selectedColorIndex = Integer.valueOf(parts[1]);
            updateColorSelection();
        }
    }

    //生成照片文件名并创建页面所需的本地目录
    public final void initDirectories(){
        // photoName comes from KeyUtils.getKey and names each file this page writes: the
        // original/, idphoto/ and widphoto/ PNGs and the face/ JSON.
        photoName= KeyUtils.getKey();
        // These PathConfig fields are read by the file writers in this class, and
        // deleteCacheAndFinish removes the same folders when the page closes.
        PathConfig.originalDir = BaseApplication.filesPath + "/matting/original/";
        if (!FileUtils.isFolderExist(PathConfig.originalDir)) {
            FileUtils.makeFolders(PathConfig.originalDir);
        }
        PathConfig.idphotoDir = BaseApplication.filesPath + "/matting/idphoto/";
        if (!FileUtils.isFolderExist(PathConfig.idphotoDir)) {
            FileUtils.makeFolders(PathConfig.idphotoDir);
        }
        PathConfig.widphotoDir = BaseApplication.filesPath + "/matting/widphoto/";
        if (!FileUtils.isFolderExist(PathConfig.widphotoDir)) {
            FileUtils.makeFolders(PathConfig.widphotoDir);
        }
        PathConfig.faceDir = BaseApplication.filesPath + "/matting/face/";
        if (!FileUtils.isFolderExist(PathConfig.faceDir)) {
            FileUtils.makeFolders(PathConfig.faceDir);
        }
    }

    //从数据库加载颜色项数据，如果包含数据则初始化颜色项列表，否则通过应用接口从后台同步颜色项数据
    public final void loadColorItems() {
        // An empty result starts a server request whose response, through handleResponse and
        // uiHandler code 1, syncs the database and calls this method again.
        colorItems = idphotoDao.getColorsByIds(null);
        if (colorItems == null || colorItems.size() == 0) {
            requestColorLists();
            return;
        }
        buildColorList();
    }

    //以异步方式通过应用请求服务端获取颜色项数据
    public final void requestColorLists() {
        // The response arrives in handleResponse, which forwards a color list to uiHandler as code
        // 1.
        handleCallState(apiService.idphotoColorLists(), 1);
    }

    //裁图结果已保存时跳转到保存打印页面，否则先执行裁图并等待保存完成
    public final void saveIdphoto() {
        // The result can be handed over only after onCropped's thread has written both files.
        if (resultSaved && resultBitmap != null) {
            // The extras pass the size id, the source path and photoName, so the next page can
            // locate the files onCropped wrote; the loading popup is dismissed through uiHandler
            // 3000 ms after the start.
            intent = new Intent(this, IdphotoSavePrintActivity.class);
            intent.putExtra("id", inchSpecs.get(selectedInchIndex).getId());
            intent.putExtra("photoPath", photoPath);
            intent.putExtra("idphotoName", photoName);
            // && binds tighter than ||, so isMatting is 1 when the color index is 0, or when the
            // original size is chosen with color index -1. Example: size 0 and color -1 give 1;
            // size 2 and color 3 give 0. type is the exact complement: 3 when isMatting is 0,
            // otherwise 2.
            intent.putExtra("isMatting", selectedColorIndex == 0 || selectedInchIndex == 0 && selectedColorIndex < 1 ? 1 : 0);
            if (selectedColorIndex > 0) {
                intent.putExtra("colorId", colorItems.get(selectedColorIndex).getId());
            }
            intent.putExtra("type", selectedColorIndex != 0 && (selectedInchIndex != 0 || selectedColorIndex >= 1) ? 3 : 2);
            startIntent(intent);
            uiHandler.sendEmptyMessageDelayed(1002, 3000L);
            return;
        }
        // From here the save finishes in onCropped, or is cancelled by showMessage,
        // showErrorDialog or a failed request.
        waitingSave = true;
        showLoading("保存中...");
        // Resetting resultSaved and setting processing runs the same pipeline as onItemSelected to
        // produce and write a fresh crop; onCropped's delayed runnable then calls this method
        // again, which takes the hand-over branch.
        resultSaved = false;
        processing = true;
        if (detectedFace != null) {
            if (foregroundBitmap != null) {
                if (selectedInchIndex > 0) {
                    photoProcessing.cropBitmap(foregroundBitmap, detectedFace, inchSpecs.get(selectedInchIndex).getDpi(), inchSpecs.get(selectedInchIndex).getPrintType(), getString(R.string.idphoto_default_cover_color), false);
                } else {
                    cropY = (int) (foregroundBitmap.getHeight() - detectedFace.getCoordinatePoint().y - detectedFace.getHeight());
                    onCropped(foregroundBitmap, BitmapUtils.composeBitmap(foregroundBitmap, getString(R.string.idphoto_default_cover_color), cropY), foregroundBitmap.getWidth(), foregroundBitmap.getHeight(), cropY, 0, true, "");
                }
            } else {
                photoProcessing.mattingPeople(sourceBitmap.copy(sourceBitmap.getConfig(), true));
            }
        } else {
            photoProcessing.analyzerFace(sourceBitmap);
        }
    }

    //重置预览容器、预览图片、底色、选择状态、底色标记及按钮状态
    public final void resetSelection() {
        // Returns the screen to its starting state: no size, transparent color, original photo
        // shown.
        resetButton.setTextColor(ContextCompat.getColor(this, R.color.text_tab_disable));
        resetButton.setEnabled(false);
        colorTabButton.setTextColor(ContextCompat.getColor(this, R.color.text_tab_disable));
        colorTabButton.setEnabled(false);
        saveHint.setVisibility(View.GONE);
        printHint.setVisibility(View.GONE);
        if (selectedInchIndex >= 0) {
            inchItemViews.get(selectedInchIndex).applyDefaultColors();
        }
        if (selectedInchView != null) {
            selectedInchView.setBackgroundResource(R.drawable.bg_inch_selector);
        }
        colorPanel.setVisibility(View.GONE);
        sizePanel.setVisibility(View.VISIBLE);
        processing = false;
        resultSaved = false;
        waitingSave=false;
        // -1 makes updatePreview use its fit-to-bitmap branch and lets onBack close without
        // asking.
        selectedInchIndex = -1;
        resultBitmap = null;
        // The preview returns to the decoded original; foregroundBitmap and detectedFace are kept,
        // so a new selection can crop without matting again.
        previewBitmap = sourceBitmap;
        if (selectedColorIndex >= 0) {
            if (selectedColorMark != null && selectedColorIndex < colorItems.size()) {
                colorItemLayouts.get(selectedColorIndex).removeView(selectedColorMark);
            }
        }
        // Index 0 is the transparent entry, so updateColorSelection puts the tick on it and sets
        // the grey background.
        selectedColorIndex = 0;
        updateColorSelection();
        previewContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.greyF8));
        inchScrollView.scrollTo(0, 0);
        updatePreview();
    }

    //清理缓存目录并关闭页面，目录清理以异步方式执行
    public final void deleteCacheAndFinish() {
        // Folder deletion runs on a worker thread while finish() is called right away, so the page
        // closes without waiting; exceptions during deletion are ignored.
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.photoOriginal)) {
                        FileUtils.deleteFile(PathConfig.photoOriginal);
                    }
                    if (FileUtils.isFolderExist(PathConfig.idphotoDir)) {
                        FileUtils.deleteFile(PathConfig.idphotoDir);
                    }
                    if (FileUtils.isFolderExist(PathConfig.widphotoDir)) {
                        FileUtils.deleteFile(PathConfig.widphotoDir);
                    }
                    if (FileUtils.isFolderExist(PathConfig.faceDir)) {
                        FileUtils.deleteFile(PathConfig.faceDir);
                    }
                    if (FileUtils.isFolderExist(PathConfig.originalDir)) {
                        FileUtils.deleteFile(PathConfig.originalDir);
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
        finish();
    }

    //在选中的颜色项上显示勾选标记，并更新预览容器背景色
    public final void updateColorSelection() {
        try {
            // An index past the end of the list leaves all tiles unmarked.
            if (selectedColorIndex >= colorItems.size()) {
                return;
            }
            // A new tick view is made on each call, so callers remove the old selectedColorMark
            // from its tile first, as onItemSelected and resetSelection do.
            selectedColorMark = new ImageView(this);
            selectedColorMark.setImageResource(R.mipmap.ic_img_ok);
            long colorSort = colorItems.get(selectedColorIndex).getSort();
            // Sort values 0, used by the transparent entry, and 2 get the text_enable tint; other
            // colors get a white tick.
            int tintColor = (colorSort == 2 || colorSort == 0) ? ContextCompat.getColor(IdphotoMattingActivity.this, R.color.text_enable) : Color.WHITE;
            selectedColorMark.setImageTintList(ColorStateList.valueOf(tintColor));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(IdphotoMattingActivity.this, 20), (int) DisplayUtils.dp2px(IdphotoMattingActivity.this, 20));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            selectedColorMark.setLayoutParams(layoutParams);
            colorItemLayouts.get(selectedColorIndex).addView(selectedColorMark);
            if (selectedColorIndex == 0) {
                previewContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.greyF8));
            } else {
                // The color name is parsed with Color.parseColor, e.g. "#f8f8f8"; an unparsable
                // name throws IllegalArgumentException, which the catch swallows, leaving the tick
                // added and the background unchanged.
                previewContainer.setBackgroundColor(Color.parseColor(colorItems.get(selectedColorIndex).getName()));
            }
        } catch (Exception ignored){
        }
    }

    //预览尺寸参数；原图、抠图前景、裁图结果、预览位图
    public int contentWidth;
    /**
     * Set once in initData; previewMaxWidth and previewMaxHeight bound the preview box in
     * updatePreview, while contentWidth sizes the size tiles.
     */
    public int previewMaxWidth;
    public int previewMaxHeight;
    /**
     * sourceBitmap is the decoded photo, and matting receives copies of it; foregroundBitmap is
     * the matting output; resultBitmap is the last crop and must be non-null for a hand-over;
     * previewBitmap is what updatePreview shows.
     */
    public Bitmap sourceBitmap, foregroundBitmap, resultBitmap, previewBitmap;
    //控制裁图和保存状态变量
    public boolean processing = false, resultSaved = false, waitingSave = false;
    public Message pendingMessage;//消息对象，用于通知主线程更新UI
    //裁图偏移、待选颜色序号、尺寸选择序号、颜色选择序号
    public int cropY, pendingColorIndex = 0, selectedInchIndex = -1, selectedColorIndex = -1;
    public View selectedInchView;//当前选择的尺寸视图项
    public IdphotoColorListsBean colorListsBean;//颜色数据集合
    public ImageView selectedColorMark;//当前选择的颜色标记图标

    //执行预览图更新的具体操作方法，根据颜色项或尺寸项变化，动态调整预览图容器及预览图的尺寸
    public final void updatePreview() {
        if (previewBitmap == null){return;}
        RelativeLayout.LayoutParams containerLayoutParams = null;//声明预览图容器及预览图布局控件属性对象
        RelativeLayout.LayoutParams imageLayoutParams = null;
        // With no size or the original-size entry the bitmap is fitted: for previewMaxWidth 984
        // and an 800 x 1200 bitmap the height is 984*1200/800=1476, over a 1276 maximum, so it
        // becomes 1276 high and 1276*800/1200=850 wide.
        if (selectedInchIndex<=0) {
            //尺寸未选时，预览图尺寸对其缩放，高度依比例动态计算
            int previewWidth= previewMaxWidth;
            int previewHeight= previewMaxWidth * previewBitmap.getHeight() / previewBitmap.getWidth();
            if (previewHeight > previewMaxHeight) {
                previewHeight =previewMaxHeight;
                previewWidth =previewMaxHeight * previewBitmap.getWidth() / previewBitmap.getHeight();
            }
            containerLayoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
            containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageLayoutParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
            imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }else {
            //尺寸选择时，预览图容器及预览图宽度与原图比例不一致，需动态计算处理
            int imageHeight = previewMaxWidth * inchSpecs.get(selectedInchIndex).getPrintType() / inchSpecs.get(selectedInchIndex).getDpi();
            int imageWidth = previewMaxWidth;
            // A scaled height past the maximum is clamped, the width following it.
            if (imageHeight > previewMaxHeight) {
                imageHeight = previewMaxHeight;
                imageWidth = previewMaxHeight * inchSpecs.get(selectedInchIndex).getDpi() / inchSpecs.get(selectedInchIndex).getPrintType();
            }
            containerLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            containerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The image keeps the bitmap's own aspect ratio at the box width and is
            // bottom-aligned, so its height can differ from the box height.
            imageLayoutParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth * previewBitmap.getHeight() / previewBitmap.getWidth());
            imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        //给预览容器及预览图布局控件重新设置配置宽高
        if (containerLayoutParams != null) {
            previewContainer.setLayoutParams(containerLayoutParams);
        }
        if (imageLayoutParams != null) {
            previewImage.setLayoutParams(imageLayoutParams);
        }
        previewImage.setImageBitmap(previewBitmap);
    }

    //执行照片初始化加载操作，如果照片合法则加载初始预览图并开始人脸检测
    public final void loadOriginalPhoto(String photoPath) {
        // Nothing happens for an empty path or a missing file; the photo is decoded through
        // BitmapUtils.decodeFile with the screen size, and face analysis starts at once, its
        // result arriving in onFaceAnalyzed.
        if (!StringUtils.isEmpty(photoPath) && FileUtils.isFileExist(photoPath)) {
            Bitmap originalBitmap = BitmapUtils.decodeFile(photoPath, BaseApplication.screenWidth, BaseApplication.screenHeight);
            if (originalBitmap != null) {
                sourceBitmap = originalBitmap;
                photoProcessing.analyzerFace(sourceBitmap);
                previewBitmap = sourceBitmap;
                updatePreview();
            }
        }
    }

    //颜色项视图的宽度
    public int colorItemWidth;

    //加载尺寸数据集合，遍历集合循环添加尺寸项布局
    public final void buildInchList(boolean isUpdated) {
        inchSpecs = idphotoDao.queryIdphotos(!isUpdated, null);
        // An empty query leaves the size row without tiles, not even the original-size entry.
        if (inchSpecs == null || inchSpecs.size()==0) {
            return;
        }
        // An unsaved Idphoto named 原图 is inserted at index 0 for the original-size choice, so tag
        // "inch:i" and inchItemViews index i match inchSpecs index i.
        Idphoto original=new Idphoto();
        original.setName("原图");
        inchSpecs.add(0,original);
        int inchCount = inchSpecs.size();
        // Example: contentWidth 888 gives tiles 222 px wide and 166 px high with 9 dp between
        // them.
        int itemWidth = contentWidth / 4;
        int itemInterval = (int) DisplayUtils.dp2px(this, 9);//尺寸项的右间距
        int itemHeight = itemWidth * 3 / 4;
        LinearLayout.LayoutParams inchLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);//尺寸项布局参数，高度为宽度的3/4
        inchLayoutParams.setMargins(0, 0, itemInterval, 0);
        RelativeLayout.LayoutParams inchItemParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        inchItemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        inchItemViews = new ArrayList<>();
        //循环数据项集合对象，首项为原图，其余项显示尺寸像素
        for (int i = 0; i < inchCount; i++) {
            RelativeLayout inchLayout = new RelativeLayout(this);
            inchLayout.setBackgroundResource(R.drawable.bg_inch_selector);
            if (i == inchCount-1) {
                // The last tile gets its own params with a 17 dp right margin, because the shared
                // params object is already set on earlier tiles and changing its margin would move
                // them too.
                inchLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                inchLayoutParams.setMargins(0, 0, (int) DisplayUtils.dp2px(this, 17), 0);
            }
            inchLayout.setLayoutParams(inchLayoutParams);
            InchItemView inchItemView = new InchItemView(this);
            inchItemView.setName(inchSpecs.get(i).getName());
            if (i > 0){
                inchItemView.setDesc(inchSpecs.get(i).getDpi() + "×" + inchSpecs.get(i).getPrintType() + "px");
            }else {
                inchItemView.setDesc("原照片大小");
            }
            inchItemView.setLayoutParams(inchItemParams);
            inchLayout.addView(inchItemView);
            inchItemViews.add(inchItemView);
            inchLayout.setTag("inch:" + i);
            inchLayout.setOnClickListener(this);
            inchContainer.addView(inchLayout);
        }
        // The indicator and both panels are sized from the tile height, so the size and color
        // panels have the same height when switching tabs.
        int margin = (int) DisplayUtils.dp2px(this, 7);
        int width = (int) DisplayUtils.dp2px(this, 24);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(width, itemHeight + margin);
        tabIndicator.setLayoutParams(indicatorParams);
        int itemsHeight = itemHeight + (int) DisplayUtils.dp2px(this, 58);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemsHeight);
        sizePanel.setLayoutParams(layoutParams);
        colorPanel.setLayoutParams(layoutParams);
    }

    //加载颜色数据集合，遍历集合循环添加底色容器布局
    public final void buildColorList() {
        if (colorItems != null) {
            // This entry with id 0 and sort 0 goes to index 0; updateColorSelection tints its tick
            // with text_enable and shows it as the grey preview background.
            IdphotoColor transparent=new IdphotoColor();
            transparent.setName("#f8f8f8");
            transparent.setId(0L);
            transparent.setSort(0L);
            colorItemLayouts = new ArrayList<>();
            // colorCount is taken before the insert, so the loop bound colorCount+1 covers each
            // item including the new first one.
            int colorCount = colorItems.size();
            // Example: a 1080 px screen at 3 px per dp gives (1080-342)/5=147 px square tiles.
            colorItemWidth = (int) ((BaseApplication.screenWidth - DisplayUtils.dp2px(this, 114)) / 5);
            colorItems.add(0,transparent);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            LinearLayout.LayoutParams colorItemParams = new LinearLayout.LayoutParams(colorItemWidth, colorItemWidth);
            colorItemParams.setMargins((int) DisplayUtils.dp2px(this, 10), 0, 0, 0);
            for (int i = 0; i < colorCount+1; i++) {
                RelativeLayout colorLayout = new RelativeLayout(this);
                if (i == colorCount) {
                    // As in buildInchList, the last tile gets its own params, here with a 16 dp
                    // right margin.
                    colorItemParams = new LinearLayout.LayoutParams(colorItemWidth, colorItemWidth);
                    colorItemParams.setMargins((int) DisplayUtils.dp2px(this, 10), 0, (int) DisplayUtils.dp2px(this, 16), 0);
                }
                colorLayout.setLayoutParams(colorItemParams);
                colorLayout.setBackgroundResource(R.drawable.bg_theme_left_selector);
                RadisBorderView colorLineView = new RadisBorderView(this);
                colorLineView.setLayoutParams(layoutParams);
                // Tile 0 shows a transparency pattern; the others are filled with their parsed
                // color name.
                if (i==0){
                    colorLineView.setBackgroundResource(R.mipmap.line_transparent_bg);
                }else {
                    colorLineView.setBackgroundColor(Color.parseColor(colorItems.get(i).getName()));
                }
                colorLineView.setRadis(5);
                colorLayout.addView(colorLineView);
                colorLayout.setTag("color:" + i);
                colorLayout.setOnClickListener(this);
                colorItemLayouts.add(colorLayout);
                colorContainer.addView(colorLayout);
            }
            // The selection comes from pendingColorIndex, set by onItemSelected before a rebuild,
            // and is then reset to 0 so a later build starts at the transparent entry.
            selectedColorIndex = pendingColorIndex;
            pendingColorIndex=0;
            updateColorSelection();
        }
    }
}
