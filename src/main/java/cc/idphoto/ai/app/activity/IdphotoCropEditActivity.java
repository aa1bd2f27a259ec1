/*
 * Runs a screen where the user picks a photo size spec and a background colour, and the photo goes
 * through face detection, person matting and cropping before it is handed to a save screen.
 * PhotoProcessing does that work asynchronously and reports back through onFaceAnalyzed,
 * onSegmented (which hands off to saveForeground) and onCropped. Each step's result is kept in
 * fields (face, mattingBitmap, croppedBitmap), so later selections reuse them instead of repeating
 * earlier steps. The flags processing, isSaving, hasEdits and editMode are shared between the UI
 * thread and worker threads and decide whether a result moves on to the next step, a save, or just
 * a preview refresh. UI changes from workers go through the Handler as numbered messages, and
 * intermediate files are named by photoKey under the PathConfig folders, which are deleted when
 * the screen is left through onBack or an error dialog.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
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

import config.PathConfig;


import app.database.Idphoto;
import app.database.IdphotoColor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import callback.EditCallback;

import image.BitmapUtils;

import retrofit2.Response;

import dialog.ConfirmDialog;

/**
 * Editor for cropping a photo to an ID-photo size and optionally replacing its background. Face
 * detection, matting and cropping run asynchronously through PhotoProcessing and report back
 * through the EditCallback methods. Index 0 in specList and colorList is a placeholder for
 * "keep the original", and index 1 in colorList means matting with no fill color.
 */
public class IdphotoCropEditActivity extends IdphotoBaseActivity implements EditCallback {

    public LinearLayout inchContainer, mainPanel, editPanel, colorContainer;
    public HorizontalScrollView colorScrollView;
    public RelativeLayout adjustButtonLayout;
    public ImageView previewImage, colorMarker;
    public RelativeLayout previewLayout;
    public TextView resetText, editText, infoText1, infoText2;

    /**
     * photoKey is generated in initPaths and names every intermediate file (face JSON, matting
     * PNG, crop PNGs); photoPath is the source image passed in the intent extra.
     */
    public String photoKey, photoPath;
    /**
     * Parallel to specList: inchViews.get(i) is the item whose tile is tagged "inch:i", so an
     * index read from a tag selects both the view and its spec.
     */
    public List<InchItemView> inchViews;
    /**
     * Derived from screen size in initData; previewWidth sizes the size-spec tiles, maxHeight caps
     * the preview height in layoutPreview.
     */
    public int previewWidth, maxHeight;
    /**
     * The single detected face, or null until onFaceAnalyzed succeeds; while null, every
     * processing path starts again from face detection.
     */
    public MLFace face;
    /**
     * originalBitmap is the decoded source, mattingBitmap the segmented foreground, displayBitmap
     * whatever the preview shows, and croppedBitmap the last crop, which saveResult needs for its
     * direct path to the save screen.
     */
    public Bitmap originalBitmap, mattingBitmap, displayBitmap, croppedBitmap;
    /**
     * Indexes into specList and colorList; 0 in both means the original, and in colorList 1 means
     * matting without a fill colour.
     */
    public int selectedInch = 0, selectedColor = 0;
    public List<Idphoto> specList;
    public List<IdphotoColor> colorList;
    public List<RelativeLayout> colorLayouts;
    /**
     * processing lets a matting result carry on into a crop and lets failures show messages;
     * isSaving marks a save waiting for a crop; hasEdits is set once crop files are on disk;
     * editMode is set by the edit button and changes how a size click is processed.
     */
    public boolean processing = false, hasEdits = false, isSaving = false, editMode = false;
    public IdphotoDatabaseManager database;
    public int colorTileWidth, frameWidth;
    public PhotoProcessing processor;
    /**
     * Colour index to restore after the colour list is rebuilt; buildColorViews copies it into
     * selectedColor and resets it to 0.
     */
    public int pendingColorIndex = 0;
    public Message pendingMessage;
    public IdphotoColorListsBean colorListsBean;

    /**
     * Bound to the looper of the thread constructing the activity, so posts from worker threads
     * run on the UI thread. Codes: 1 colour list response, 1001 toast, 1002 dismiss loading, 20001
     * dismiss loading and redraw the preview.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    colorListsBean = (IdphotoColorListsBean) msg.obj;
                    // Only a successful response with data is stored; it is synced into the
                    // database and the list is then reloaded from there, so what is shown always
                    // comes through the database.
                    if (colorListsBean != null && colorListsBean.getStateCode() == 0 && colorListsBean.getData() != null) {
                        database.syncColors(colorListsBean.getData());
                        loadColorList();
                    }
                    break;
                case 1001:
                    // The text comes from showDelayedMessage, which posts it here 50 ms after the
                    // call.
                    ToastUtils.show(IdphotoCropEditActivity.this, msg.obj.toString());
                    break;
                case 1002:
                    dismissLoadingPopupIfVisible();
                    break;
                case 20001:
                    dismissLoadingPopupIfVisible();
                    layoutPreview();
                    break;
            }
        }
    };

    @Override
    public void setListeners() {
        resetText.setOnClickListener(this);
        editText.setOnClickListener(this);
        adjustButtonLayout.setOnClickListener(this);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.idphoto_crop_edit_layout);
    }

    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.idphoto_crop_edit));
        setHeaderRightText(getString(R.string.save));
        photoPath = getIntent().getStringExtra("photoPath");
        database = IdphotoDatabaseManager.getInstance(this);
        // Example at 1080 px width and density 3: previewWidth = 1080 - 192 = 888 and frameWidth =
        // 1080 - 96 = 984.
        previewWidth = BaseApplication.screenWidth - (int) DisplayUtils.dp2px(this, 64);
        frameWidth = BaseApplication.screenWidth - (int) DisplayUtils.dp2px(this, 32);
        // Leaves room for the tiles and controls around the preview. With a 2340 px screen height
        // and the numbers above: 2340 - 888*3/16 (166) - 1080*264/1125 (253) - 215 dp (645) = 1276
        // px.
        maxHeight = BaseApplication.screenHeight - (previewWidth * 3 / 16) - (BaseApplication.screenWidth * 264 / 1125) - (int) DisplayUtils.dp2px(this, 215);
        processor = PhotoProcessing.getInstance(this);
        // Reset stays disabled until a size or colour other than the originals is picked.
        resetText.setTextColor(ContextCompat.getColor(this, R.color.grey_8c));
        resetText.setEnabled(false);
        // Sets photoKey and the PathConfig folders that every later file write uses.
        initPaths();
    }

    @Override
    public void handleResponse(Response response, int reqCode) {
        super.handleResponse(response, reqCode);
        // Every response body is posted; what is set to 1 only for a colour list, otherwise it
        // stays at Message's default 0, which handleMessage ignores.
        pendingMessage = new Message();
        if (response.body() instanceof IdphotoColorListsBean) pendingMessage.what = 1;
        pendingMessage.obj = response.body();
        handler.sendMessage(pendingMessage);
    }

    /**
     * Whatever isValid is, this ends a pending save and shows the creation error.
     */
    @Override
    public void onCropValidated(boolean isValid) {
        if (isSaving) {
            isSaving = false;
            handler.sendEmptyMessage(1002);
        }
        showDelayedMessage(getString(R.string.idphoto_create_err));
    }

    @Override
    public void onSegmented(MLImageSegmentation segmentation, boolean success, String msg) {
        // Failures only produce a message while processing is set, so matting started in the
        // background after face detection fails silently.
        if (!success) {
            if (processing) showDelayedMessage(msg);
            return;
        }

        if (segmentation == null) {
            if (processing) showDelayedMessage(getString(R.string.idphoto_create_err2));
            return;
        }

        if (segmentation.getForeground() == null) {
            if (processing) showDelayedMessage(getString(R.string.idphoto_create_err2));
            return;
        }

        // saveForeground caches the foreground and, if processing is set, continues straight into
        // the crop.
        saveForeground(segmentation.getForeground());
    }

    @Override
    public void onFaceAnalyzed(List<MLFace> faces, boolean success, String msg) {
        // An empty list passes these checks; faces.get(0) then throws inside the worker thread and
        // the catch shows the error only while processing is set.
        if (!success) {
            showDelayedMessage(msg);
            return;
        }

        if (faces == null) {
            // No face or several faces ends the screen: showError's dialog finishes the activity
            // when it is confirmed.
            showError(getString(R.string.idphoto_face_detection_err2));
            return;
        }

        if (faces.size() > 1) {
            showError(getString(R.string.idphoto_face_detection_err4));
            return;
        }

        // Matting starts as soon as a face is known, so mattingBitmap is usually ready before the
        // user picks a colour. The processor gets a mutable copy, and originalBitmap itself is not
        // handed over.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Work in this thread runs off the UI thread, and an exception in it ends an
                    // operation in progress with a message. The face is written to facePath under
                    // photoKey, replacing an earlier file.
                    face = faces.get(0);
                    if (FileUtils.isFileExist(PathConfig.facePath + photoKey + ".json")) {
                        FileUtils.deleteFile(PathConfig.facePath + photoKey + ".json");
                    }
                    FileUtils.writeFile(PathConfig.facePath + photoKey + ".json", new Gson().toJson(face), false);
                    if (originalBitmap != null) {
                        processor.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                    }
                } catch (Exception e) {
                    if (processing) showDelayedMessage(getString(R.string.idphoto_create_err2));
                }
            }
        }).start();
    }

    @Override
    public void onCropped(Bitmap bitmap, Bitmap colorBitmap, int width, int height, int cropTop, int flag, boolean success, String msg) {
        // Apart from msg on failure, only bitmap, colorBitmap and cropTop are used; width, height
        // and flag are not read.
        if (!success) {
            showDelayedMessage(msg);
            return;
        }

        if (bitmap == null) {
            showDelayedMessage(getString(R.string.idphoto_create_err2));
            return;
        }

        this.cropTop = cropTop;
        // The preview shows the background-filled version when the processor supplied one;
        // croppedBitmap keeps the plain crop, which saveResult checks.
        displayBitmap = colorBitmap != null ? colorBitmap : bitmap.copy(bitmap.getConfig(), true);
        croppedBitmap = bitmap;

        // During a save the preview is refreshed by the delayed save runnable below instead, after
        // the files exist.
        if (!isSaving) handler.sendEmptyMessage(20001);
        // Cleared here so a matting result arriving later is cached without starting another crop.
        processing = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Both outputs from any earlier crop are deleted first; the widphoto file is
                    // only rewritten when colorBitmap exists, so no stale coloured version stays
                    // beside a new plain crop.
                    if (FileUtils.isFileExist(PathConfig.idphotoPath + photoKey + ".png")) {
                        FileUtils.deleteFile(PathConfig.idphotoPath + photoKey + ".png");
                    }
                    if (FileUtils.isFileExist(PathConfig.widphotoPath + photoKey + ".png")) {
                        FileUtils.deleteFile(PathConfig.widphotoPath + photoKey + ".png");
                    }
                    if (colorBitmap != null) {
                        BitmapUtils.saveBitmap(PathConfig.widphotoPath + photoKey + ".png", colorBitmap);
                    }
                    BitmapUtils.saveBitmap(PathConfig.idphotoPath + photoKey + ".png", bitmap);
                    // Set only after the PNGs are written, so saveResult's direct path never
                    // starts the save screen before these files exist.
                    hasEdits = true;
                    if (isSaving) {
                        // postDelayed from this worker runs the runnable on the handler's UI
                        // thread after 400 ms. isSaving is cleared first, and since hasEdits and
                        // croppedBitmap are now set, saveResult takes its direct path to the save
                        // screen.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isSaving = false;
                                saveResult();
                                handler.sendEmptyMessage(20001);
                            }
                        }, 400);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    public void onBack() {
        // Confirmation is asked only when crop files exist; the dialog can't be dismissed by back
        // or an outside touch, and both branches delete the folders and finish.
        if (hasEdits) {
            new ConfirmDialog.DialogBuilder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).autoDismiss(false)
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

    @Override
    public void onRightClick() {
        // With both selections on the original there is nothing to produce, so only a prompt is
        // shown.
        if (selectedInch == 0 && selectedColor == 0) {
            showDelayedMessage("请选择抠图尺寸");
            return;
        }

        saveResult();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.resetText:
                resetEdit();
                break;
            case R.id.editText:
                // Entering edit mode makes later size clicks set processing, so an arriving
                // matting result continues into a crop.
                if (selectedInch < 0) {
                    showDelayedMessage("请选择抠图尺寸");
                    return;
                }
                editMode = true;
                editPanel.setVisibility(View.VISIBLE);
                mainPanel.setVisibility(View.GONE);
                editText.setTextColor(ContextCompat.getColor(this, R.color.grey_8c));
                break;
            case R.id.adjustButtonLayout:
                // Switches panels back but leaves editMode set.
                editPanel.setVisibility(View.GONE);
                mainPanel.setVisibility(View.VISIBLE);
                editText.setTextColor(ContextCompat.getColor(this, R.color.orange));
                break;
            default:
                // Tiles built at runtime have no fixed id; their "inch:i" or "color:i" tags are
                // parsed in handleItemClick.
                handleItemClick(view);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat while the key is held, and returning true
        // consumes back so the screen only closes through onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void deleteCacheAndFinish() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Whole folders are removed, not just this photoKey's files; the worker runs
                    // independently, so finish below does not wait for it.
                    if (FileUtils.isFolderExist(PathConfig.photoOriginal)) FileUtils.deleteFile(PathConfig.photoOriginal);
                    if (FileUtils.isFolderExist(PathConfig.idphotoPath)) FileUtils.deleteFile(PathConfig.idphotoPath);
                    if (FileUtils.isFolderExist(PathConfig.widphotoPath)) FileUtils.deleteFile(PathConfig.widphotoPath);
                    if (FileUtils.isFolderExist(PathConfig.facePath)) FileUtils.deleteFile(PathConfig.facePath);
                    if (FileUtils.isFolderExist(PathConfig.originalPath)) FileUtils.deleteFile(PathConfig.originalPath);
                } catch (Exception e) {
                }
            }
        }).start();
        finish();
    }

    public final void saveResult() {
        // Direct path: both are set only after onCropped has written the crop files.
        if (hasEdits && croppedBitmap != null) {
            intent = new Intent(this, IdphotoSavePrintActivity.class);
            intent.putExtra("id", specList.get(selectedInch).getId());
            intent.putExtra("photoPath", photoPath);
            intent.putExtra("idphotoName", photoKey);
            // isMatting is 1 only for matting without colour (index 1).
            intent.putExtra("isMatting", selectedColor == 1 ? 1 : 0);
            Log.e("goSave: ", String.valueOf(selectedColor));
            // Indexes 0 and 1 are the placeholders, so only a real colour sends its colorId.
            if (selectedColor > 1) {
                intent.putExtra("colorId", colorList.get(selectedColor).getId());
            }
            // Maps colour index to type: 0 gives 1, 1 gives 2, anything else 3. Example:
            // selectedColor 4 sends type 3 plus colorList.get(4)'s id.
            intent.putExtra("type", selectedColor == 0 ? 1 : (selectedColor == 1 ? 2 : 3));
            startIntent(intent);
            // The loading popup is dismissed 3 s later, after the save screen has been started.
            handler.sendEmptyMessageDelayed(1002, 3000);
            return;
        }

        // Slow path: mark the save as pending and restart the face, matting and crop chain from
        // whichever step is missing. onCropped then calls saveResult again.
        isSaving = true;
        showLoading("保存中...");
        // Cleared so the direct path can't run until onCropped has written fresh files.
        hasEdits = false;
        processing = true;

        if (face == null) {
            // onFaceAnalyzed then starts matting, and saveForeground crops because processing is
            // set; onCropped then finishes the save.
            processor.analyzerFace(originalBitmap);
        } else if (mattingBitmap != null) {
            if (selectedInch > 0) {
                processor.cropBitmap(mattingBitmap, face,
                        specList.get(selectedInch).getWidth(),
                        specList.get(selectedInch).getHeight(),
                        getString(R.string.jpg), false);
            } else {
                // cropTop is the bitmap height minus (face y + face height). Example: height 1600,
                // y 500, face height 400 gives 1600 - 500 - 400 = 700.
                cropTop = (int) (mattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                onCropped(mattingBitmap, BitmapUtils.composeBitmap(mattingBitmap, getString(R.string.jpg), cropTop),
                        mattingBitmap.getWidth(), mattingBitmap.getHeight(), cropTop, 0, true, "");
            }
        } else {
            // The face is known but no matting exists yet; saveForeground takes over once
            // segmentation returns.
            processor.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
        }
    }

    public final void buildInchViews(boolean syncData) {
        // When the query returns nothing this returns before inchViews is built, leaving it null.
        specList = database.queryIdphotos(!syncData, null);
        if (specList == null || specList.size() == 0) return;
        Idphoto idphoto = new Idphoto();
        idphoto.setName("原图");
        // The placeholder at index 0 shifts every spec up by one, which matches the "inch:i" tags
        // and the checks for selectedInch > 0.
        specList.add(0, idphoto);
        int count = specList.size();
        // Four items per previewWidth with 4:3 tiles. Example: previewWidth 888 gives 222 by 166
        // (666/4 rounds down).
        int itemWidth = previewWidth / 4;
        int itemHeight = itemWidth * 3 / 4;
        int margin = (int) DisplayUtils.dp2px(this, 9);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        itemParams.setMargins(0, 0, margin, 0);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        inchViews = new ArrayList<InchItemView>();

        for (int i = 0; i < count; i++) {
            RelativeLayout itemLayout = new RelativeLayout(this);
            itemLayout.setBackgroundResource(R.drawable.drawable_white_6dp_radis_idphoto);
            // Items before the last all share one params object, so the last one gets a new object
            // with a 17 dp end margin instead of changing the shared 9 dp one.
            if (i == count - 1) {
                itemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                margin = (int) DisplayUtils.dp2px(this, 17);
                itemParams.setMargins(0, 0, margin, 0);
            }
            itemLayout.setLayoutParams(itemParams);
            InchItemView itemView = new InchItemView(this);
            itemView.setName(specList.get(i).getName());
            if (i > 0) {
                // Real specs show getDpi × getPrintType with a px suffix; the placeholder shows
                // its own text.
                itemView.setDesc(specList.get(i).getDpi() + "×" + specList.get(i).getPrintType() + "px");
            } else {
                itemView.setDesc("原照片大小");
            }
            itemView.setLayoutParams(contentParams);
            itemLayout.addView(itemView);
            inchViews.add(itemView);
            itemLayout.setTag("inch:" + i);
            itemLayout.setOnClickListener(this);
            inchContainer.addView(itemLayout);
        }

        margin = (int) DisplayUtils.dp2px(this, 7);
        int buttonHeight = (int) DisplayUtils.dp2px(this, 24);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonHeight, itemHeight + margin);
        adjustButtonLayout.setLayoutParams(buttonParams);
        // Both panels get the same height, so switching between them does not move the preview.
        int panelHeight = itemHeight + (int) DisplayUtils.dp2px(this, 58);
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, panelHeight);
        mainPanel.setLayoutParams(panelParams);
        editPanel.setLayoutParams(panelParams);
        // Highlights the item at selectedInch, which setViews sets to 0 before calling this
        // method.
        inchViews.get(selectedInch).setColor(ContextCompat.getColor(this, R.color.white));
        inchViews.get(selectedInch).setBackgroundResource(R.drawable.drawable_orange_6dp_radis_idphoto);
    }

    public final void showDelayedMessage(String msg) {
        // Any failure ends a pending save: isSaving is cleared and the loading popup dismissed.
        // The method only sends messages, so worker threads can call it.
        if (isSaving) {
            isSaving = false;
            handler.sendEmptyMessage(1002);
        }
        pendingMessage = new Message();
        pendingMessage.what = 1001;
        pendingMessage.obj = msg;
        handler.sendMessageDelayed(pendingMessage, 50);
    }

    public final void showError(String msg) {
        if (isSaving) {
            isSaving = false;
            handler.sendEmptyMessage(1002);
        }
        // Used for face detection failures; confirming deletes the cache folders and closes the
        // screen, so these errors can't be retried.
        new ConfirmDialog.DialogBuilder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).autoDismiss(false)
                .asConfirm(null, msg, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        deleteCacheAndFinish();
                    }
                }, true).show();
    }

    public final void loadOriginal(String path) {
        if (!StringUtils.isEmpty(path) && FileUtils.isFileExist(path)) {
            // Decoded within screen bounds; a missing or empty path leaves originalBitmap null,
            // and size clicks then stop before any processing.
            Bitmap bitmap = BitmapUtils.decodeFile(path, BaseApplication.screenWidth, BaseApplication.screenHeight);
            if (bitmap != null) {
                originalBitmap = bitmap;
                // Face detection starts right away and, through onFaceAnalyzed, matting follows,
                // so both are usually ready before the first selection.
                processor.analyzerFace(originalBitmap);
                displayBitmap = bitmap;
                layoutPreview();
            }
        }
    }

    public final void layoutPreview() {
        if (displayBitmap == null) return;
        RelativeLayout.LayoutParams containerParams = null;
        RelativeLayout.LayoutParams imageParams = null;

        // Original size: the box follows the bitmap's aspect ratio. A spec: the box follows the
        // spec's aspect ratio and the image sits bottom-aligned at the box's width.
        if (selectedInch <= 0) {
            int width = frameWidth;
            // Example: a 1000×1500 bitmap at frameWidth 984 gives height 1476; above maxHeight
            // 1276 it becomes 1276 with width 1276*1000/1500 = 850.
            int height = width * displayBitmap.getHeight() / displayBitmap.getWidth();
            if (height > maxHeight) {
                height = maxHeight;
                width = height * displayBitmap.getWidth() / displayBitmap.getHeight();
            }
            containerParams = new RelativeLayout.LayoutParams(width, height);
            containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageParams = new RelativeLayout.LayoutParams(width, height);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            // Fixed size: the spec's aspect at frameWidth, clamped to maxHeight.
            int height = frameWidth * specList.get(selectedInch).getHeight() / specList.get(selectedInch).getWidth();
            int width = frameWidth;
            // Example: a 295×413 spec at frameWidth 984 gives height 1377; clamped to 1276, the
            // width becomes 1276*295/413 = 911.
            if (height > maxHeight) {
                height = maxHeight;
                width = maxHeight * specList.get(selectedInch).getWidth() / specList.get(selectedInch).getHeight();
            }
            containerParams = new RelativeLayout.LayoutParams(width, height);
            containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The image height comes from displayBitmap's own ratio at the box width, so it may
            // differ from the box height; bottom alignment anchors it to the lower edge.
            imageParams = new RelativeLayout.LayoutParams(width, width * displayBitmap.getHeight() / displayBitmap.getWidth());
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }

        if (containerParams != null) previewLayout.setLayoutParams(containerParams);
        if (imageParams != null) previewImage.setLayoutParams(imageParams);
        previewImage.setImageBitmap(displayBitmap);
    }

    public final void buildColorViews() {
        if (colorList == null) return;
        colorLayouts = new ArrayList<RelativeLayout>();
        // Read before the two placeholders are inserted, which is why it is raised by 2 below.
        int count = colorList.size();
        // Index 0 keeps the original background, index 1 is matting without a color
        IdphotoColor defaultColor = new IdphotoColor();
        BitmapUtils.decodeFile(photoPath, BaseApplication.screenWidth, BaseApplication.screenHeight);
        defaultColor.setName("#f6f6f6");
        defaultColor.setSort(0L);
        defaultColor.setId(0L);
        colorTileWidth = (int) (BaseApplication.screenWidth - DisplayUtils.dp2px(this, 114)) / 5;
        // The placeholders are inserted into colorList itself, so a caller rebuilding from the
        // database must assign a fresh list before calling this, or they would be added twice.
        colorList.add(0, defaultColor);
        IdphotoColor photoColor = new IdphotoColor();
        photoColor.setName("#f8f8f8");
        photoColor.setSort(1L);
        photoColor.setId(1L);
        colorTileWidth = (int) (BaseApplication.screenWidth - DisplayUtils.dp2px(this, 114)) / 5;
        colorList.add(1, photoColor);
        count += 2;
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(colorTileWidth, colorTileWidth);
        int margin = (int) DisplayUtils.dp2px(this, 10);
        tileParams.setMargins(margin, 0, 0, 0);

        for (int i = 0; i < count; i++) {
            RelativeLayout tileLayout = new RelativeLayout(this);
            // Same shared-params approach as the size tiles: only the last tile gets its own
            // object with a 16 dp end margin.
            if (i == count - 1) {
                tileParams = new LinearLayout.LayoutParams(colorTileWidth, colorTileWidth);
                margin = (int) DisplayUtils.dp2px(this, 10);
                int endMargin = (int) DisplayUtils.dp2px(this, 16);
                tileParams.setMargins(margin, 0, endMargin, 0);
            }
            tileLayout.setLayoutParams(tileParams);
            tileLayout.setBackgroundResource(R.drawable.drawable_white_10dp_radis_idphoto);
            RadisBorderView colorView = new RadisBorderView(this);
            colorView.setLayoutParams(containerParams);
            // Tile 1 (matting without colour) shows an image; every other tile is filled by
            // parsing its name as a colour string, which Color.parseColor rejects with an
            // exception if it is not valid.
            if (i == 1) {
                colorView.setBackgroundResource(R.mipmap.border_lateral_color_nodata);
            } else {
                colorView.setBackgroundColor(Color.parseColor(colorList.get(i).getName()));
            }
            colorView.setRadis(5);
            tileLayout.addView(colorView);
            // The tag index equals the position in colorList and colorLayouts, which
            // handleItemClick and updateColorMarker rely on.
            tileLayout.setTag("color:" + i);
            tileLayout.setOnClickListener(this);
            colorLayouts.add(tileLayout);
            colorContainer.addView(tileLayout);
        }

        Log.e("setIdphotoColos: ", String.valueOf(pendingColorIndex));
        // Restores the selection chosen before the rebuild; resetting pendingColorIndex makes the
        // next rebuild default to the original unless it is set again.
        selectedColor = pendingColorIndex;
        pendingColorIndex = 0;
        updateColorMarker();
    }

    public final void updateColorMarker() {
        try {
            if (selectedColor >= colorList.size()) return;
            // A new marker is created on each call and kept in colorMarker so the next selection
            // can remove it from its tile.
            colorMarker = new ImageView(this);
            colorMarker.setImageResource(R.mipmap.ic_idphoto_color_check);
            long colorType = colorList.get(selectedColor).getId();
            // A colour with id 0, 1 or 2 gets the dark tint; any other id gets a white check.
            colorMarker.setImageTintList(ColorStateList.valueOf(
                    (2 != colorType && colorType != 0 && colorType != 1) ? Color.WHITE
                            : ContextCompat.getColor(this, R.color.black_a6)));
            RelativeLayout.LayoutParams markerParams = new RelativeLayout.LayoutParams(
                    (int) DisplayUtils.dp2px(this, 20), (int) DisplayUtils.dp2px(this, 20));
            markerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            colorMarker.setLayoutParams(markerParams);
            colorLayouts.get(selectedColor).addView(colorMarker);

            // The original background leaves the preview's background as it is; index 1 uses the
            // neutral grey.
            if (selectedColor == 0) return;
            if (selectedColor == 1) {
                previewLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_f8));
            } else {
                previewLayout.setBackgroundColor(Color.parseColor(colorList.get(selectedColor).getName()));
            }
        } catch (Exception e) {
        }
    }

    public final void handleItemClick(View view) {
        if (view == null) return;
        String tag = view.getTag().toString();
        if (StringUtils.isEmpty(tag)) return;
        // Tags have the form "inch:i" or "color:i"; anything else is ignored.
        String[] parts = tag.split(":");
        if (parts == null || parts.length != 2) return;

        if (parts[0].equals("inch")) {
            // Clears the highlight from the previous size tile before the new one is marked.
            if (selectedInch >= 0) {
                inchViews.get(selectedInch).applyDefaultColors();
                inchViews.get(selectedInch).setBackgroundResource(R.drawable.drawable_white_6dp_radis_idphoto);
            }

            // selectedInch is an int, so the Integer is unboxed and compared by value.
            boolean changed = Integer.valueOf(parts[1]) != selectedInch;
            selectedInch = Integer.valueOf(parts[1]);
            view.setBackgroundResource(R.drawable.drawable_orange_6dp_radis_idphoto);
            inchViews.get(selectedInch).setColor(ContextCompat.getColor(this, R.color.white));
            inchViews.get(selectedInch).setBackgroundResource(R.drawable.drawable_orange_6dp_radis_idphoto);
            resetText.setTextColor(ContextCompat.getColor(this, R.color.orange));
            resetText.setEnabled(true);
            infoText1.setVisibility(View.VISIBLE);
            infoText2.setVisibility(View.VISIBLE);
            editText.setTextColor(ContextCompat.getColor(this, R.color.orange));
            editText.setEnabled(true);

            // Back at original size and original background the controls return to their initial
            // state.
            if (selectedInch == 0 && selectedColor == 0) {
                resetText.setTextColor(ContextCompat.getColor(this, R.color.grey_8c));
                resetText.setEnabled(false);
                infoText1.setVisibility(View.GONE);
                infoText2.setVisibility(View.GONE);
            }

            if (changed) {
                String[] colorArray;
                // A spec's getCover value split on commas gives the cloud ids of the colours it
                // allows; original size uses ids 1 to 5.
                if (selectedInch > 0) {
                    colorArray = specList.get(selectedInch).getCover().split(",");
                } else {
                    colorArray = new String[]{"1", "2", "3", "4", "5"};
                }

                if (colorArray != null && colorArray.length > 0) {
                    List<String> cloudIds = Arrays.asList(colorArray);
                    // Keeps index 1 (matting without colour) across the rebuild; index 0 needs
                    // nothing since pendingColorIndex already defaults to 0.
                    if (selectedColor == 0 || selectedColor == 1 || selectedColor == -1) {
                        if (selectedColor == 1) {
                            pendingColorIndex = 1;
                        }
                    } else {
                        // Keep the same color selected if the new size offers it
                        String currentColor = colorList.get(selectedColor).getName();
                        List<IdphotoColor> newColors = database.getColorsByCloudIds(cloudIds);
                        pendingColorIndex = 0;
                        for (int i = 0, size = newColors.size(); i < size; i++) {
                            if (newColors.get(i).getName().equals(currentColor)) {
                                // Adds 2 because buildColorViews inserts the two placeholders
                                // ahead of the database colours. Example: a match at position 3
                                // restores index 5. With no match the selection falls back to 1.
                                pendingColorIndex = i + 2;
                            }
                        }
                        if (pendingColorIndex == 0) {
                            pendingColorIndex = 1;
                        }
                    }

                    // buildColorViews adds the placeholders to this fresh list and moves
                    // pendingColorIndex into selectedColor.
                    colorList = new ArrayList<IdphotoColor>();
                    colorList = database.getColorsByCloudIds(cloudIds);
                    colorLayouts = new ArrayList<RelativeLayout>();
                    colorContainer.removeAllViews();
                    buildColorViews();
                }
            }

            if (originalBitmap == null) return;
            // Cleared until onCropped's worker writes new files for this selection.
            hasEdits = false;

            if (editMode) {
                // Set so that a matting result, or a face result followed by matting, continues on
                // its own into a crop for the current selection.
                processing = true;
                if (face != null) {
                    if (selectedColor == 0) {
                        if (selectedInch == 0) {
                            // Original size needs no processor crop: the full bitmap is composited
                            // using cropTop and handed straight to onCropped.
                            cropTop = (int) (originalBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                            onCropped(originalBitmap, BitmapUtils.composeBitmap(originalBitmap, getString(R.string.jpg), cropTop),
                                    originalBitmap.getWidth(), originalBitmap.getHeight(), cropTop, 0, true, "");
                        } else {
                            Log.e("handleClick: 2", "originalBitmap");
                            processor.cropBitmap(originalBitmap, face,
                                    specList.get(selectedInch).getWidth(),
                                    specList.get(selectedInch).getHeight(),
                                    getString(R.string.jpg), true);
                        }
                    } else {
                        if (mattingBitmap != null) {
                            Log.e("handleClick: 4", "originalMattingBitmap");
                            if (selectedInch > 0) {
                                Log.e("handleClick: 2", "originalMattingBitmap");
                                // The matting bitmap is reused, so no new segmentation is needed
                                // for a size change.
                                processor.cropBitmap(mattingBitmap, face,
                                        specList.get(selectedInch).getWidth(),
                                        specList.get(selectedInch).getHeight(),
                                        getString(R.string.jpg), true);
                            } else {
                                cropTop = (int) (mattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                                onCropped(mattingBitmap, BitmapUtils.composeBitmap(mattingBitmap, getString(R.string.jpg), cropTop),
                                        mattingBitmap.getWidth(), mattingBitmap.getHeight(), cropTop, 0, true, "");
                            }
                        } else {
                            Log.e("handleClick: 5", "originalMattingBitmap");
                            processor.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                        }
                    }
                } else {
                    // Loading is dismissed through message 20001 after onCropped, or 1002 when a
                    // step fails.
                    showLoading("制作中...");
                    processor.analyzerFace(originalBitmap);
                }
            } else {
                if (face != null) {
                    // Cleared first, so a matting result arriving later is only cached.
                    processing = false;
                    if (selectedInch == 0) {
                        if (selectedColor == 0) {
                            // Choosing the originals re-decodes the source and clears save state,
                            // dropping any previous crop.
                            originalBitmap = BitmapUtils.decodeFile(photoPath, BaseApplication.screenWidth, BaseApplication.screenHeight);
                            hasEdits = false;
                            isSaving = false;
                            croppedBitmap = null;
                            editMode = false;
                        }
                        Log.e("handleClick: 3", "originalBitmap2");
                        cropTop = (int) (originalBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                        onCropped(originalBitmap, BitmapUtils.composeBitmap(originalBitmap, selectedColor == 0 ? "" : getString(R.string.jpg), cropTop),
                                originalBitmap.getWidth(), originalBitmap.getHeight(), cropTop, 0, true, "");
                    } else {
                        Log.e("handleClick: 2", "originalBitmap2");
                        processor.cropBitmap(originalBitmap, face,
                                specList.get(selectedInch).getWidth(),
                                specList.get(selectedInch).getHeight(),
                                getString(R.string.jpg), selectedColor < 1);
                    }
                } else {
                    showLoading("制作中...");
                    processing = true;
                    processor.analyzerFace(originalBitmap);
                }
            }
        } else if (parts[0].equals("color")) {
            // The bounds check matters because colorList may have been rebuilt since the marker
            // was placed.
            if (selectedColor >= 0 && colorMarker != null && selectedColor < colorList.size()) {
                colorLayouts.get(selectedColor).removeView(colorMarker);
            }
            selectedColor = Integer.valueOf(parts[1]);

            if (selectedColor == 0) {
                if (selectedInch == 0) {
                    // Going back to the original at original size re-decodes the source and runs
                    // face detection again, which also starts a new matting.
                    originalBitmap = BitmapUtils.decodeFile(photoPath, BaseApplication.screenWidth, BaseApplication.screenHeight);
                    displayBitmap = originalBitmap;
                    processor.analyzerFace(originalBitmap);
                    layoutPreview();
                    resetText.setTextColor(ContextCompat.getColor(this, R.color.grey_8c));
                    resetText.setEnabled(false);
                    infoText1.setVisibility(View.GONE);
                    infoText2.setVisibility(View.GONE);
                } else {
                    resetText.setTextColor(ContextCompat.getColor(this, R.color.orange));
                    resetText.setEnabled(true);
                    processor.cropBitmap(originalBitmap, face,
                            specList.get(selectedInch).getWidth(),
                            specList.get(selectedInch).getHeight(),
                            getString(R.string.jpg), true);
                }
            } else {
                if (mattingBitmap != null) {
                    if (selectedInch > 0) {
                        // Matting is reused for both the coloured fill and matting without colour
                        // (index 1).
                        processor.cropBitmap(mattingBitmap, face,
                                specList.get(selectedInch).getWidth(),
                                specList.get(selectedInch).getHeight(),
                                getString(R.string.jpg), false);
                    } else {
                        cropTop = (int) (mattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                        onCropped(mattingBitmap, BitmapUtils.composeBitmap(mattingBitmap, getString(R.string.jpg), cropTop),
                                mattingBitmap.getWidth(), mattingBitmap.getHeight(), cropTop, 0, true, "");
                    }
                } else {
                    // The matting result continues into a crop in saveForeground only while
                    // processing is set, so the colour chosen now is applied once it arrives.
                    processing = true;
                    processor.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                }
                resetText.setTextColor(ContextCompat.getColor(this, R.color.orange));
                resetText.setEnabled(true);
                infoText1.setVisibility(View.VISIBLE);
                infoText2.setVisibility(View.VISIBLE);
            }
            // Adds the marker to the new tile and sets the preview background for the chosen
            // colour.
            updateColorMarker();
        }
    }

    /**
     * Set by onCropped from its argument and computed beforehand wherever a full-size bitmap is
     * composited without the processor.
     */
    public int cropTop;

    public final void resetEdit() {
        resetText.setTextColor(ContextCompat.getColor(this, R.color.grey_8c));
        resetText.setEnabled(false);
        editText.setTextColor(ContextCompat.getColor(this, R.color.orange));
        editText.setEnabled(true);
        if (selectedInch >= 0) {
            inchViews.get(selectedInch).applyDefaultColors();
            inchViews.get(selectedInch).setBackgroundResource(R.drawable.drawable_white_6dp_radis_idphoto);
        }
        editPanel.setVisibility(View.GONE);
        mainPanel.setVisibility(View.VISIBLE);
        infoText1.setVisibility(View.GONE);
        infoText2.setVisibility(View.GONE);
        processing = false;
        hasEdits = false;
        isSaving = false;
        selectedInch = 0;
        croppedBitmap = null;
        editMode = false;
        // Only the bitmaps and selections are reset; face and mattingBitmap are kept for later
        // selections.
        originalBitmap = BitmapUtils.decodeFile(photoPath, BaseApplication.screenWidth, BaseApplication.screenHeight);
        displayBitmap = originalBitmap;

        // The marker is removed before selectedColor is reset, while the index still points at the
        // tile holding it.
        if (selectedColor >= 0 && colorMarker != null && selectedColor < colorList.size()) {
            colorLayouts.get(selectedColor).removeView(colorMarker);
        }
        selectedColor = 0;
        updateColorMarker();
        inchViews.get(selectedInch).setColor(ContextCompat.getColor(this, R.color.white));
        inchViews.get(selectedInch).setBackgroundResource(R.drawable.drawable_orange_6dp_radis_idphoto);
        previewLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_f8));
        colorScrollView.scrollTo(0, 0);
        layoutPreview();
        // The same ids 1 to 5 used for original size, so the colour row matches a fresh
        // original-size selection.
        List<String> cloudIds = Arrays.asList(new String[]{"1", "2", "3", "4", "5"});
        colorList = new ArrayList<IdphotoColor>();
        colorList = database.getColorsByCloudIds(cloudIds);
        colorLayouts = new ArrayList<RelativeLayout>();
        colorContainer.removeAllViews();
        // Rebuilds the tiles and, through pendingColorIndex, adds the marker to tile 0.
        buildColorViews();
    }

    public final void saveForeground(Bitmap foreground) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stored before the file write, so the foreground is cached even if writing
                    // fails.
                    mattingBitmap = foreground;
                    if (FileUtils.isFileExist(PathConfig.originalPath + photoKey + ".png")) {
                        FileUtils.deleteFile(PathConfig.originalPath + photoKey + ".png");
                    }
                    BitmapUtils.saveBitmap(PathConfig.originalPath + photoKey + ".png", mattingBitmap);
                    // Only a pending selection or save continues into a crop; otherwise the
                    // foreground is just cached. With face null nothing further happens and
                    // processing stays set.
                    if (processing) {
                        if (selectedInch > 0) {
                            if (face != null) {
                                processor.cropBitmap(mattingBitmap, face,
                                        specList.get(selectedInch).getWidth(),
                                        specList.get(selectedInch).getHeight(),
                                        getString(R.string.jpg), false);
                            }
                        } else {
                            if (face != null) {
                                cropTop = (int) (mattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                                // At original size the composite is built here and onCropped is
                                // called from this worker thread rather than from the processor.
                                onCropped(mattingBitmap, BitmapUtils.composeBitmap(mattingBitmap, getString(R.string.jpg), cropTop),
                                        mattingBitmap.getWidth(), mattingBitmap.getHeight(), cropTop, 0, true, "");
                            }
                        }
                    }
                } catch (Exception e) {
                    if (processing) showDelayedMessage(getString(R.string.idphoto_create_err2));
                }
            }
        }).start();
    }

    public final void initPaths() {
        // A new key for each screen instance, while the folder paths are static fields in
        // PathConfig.
        photoKey = KeyUtils.getKey();
        PathConfig.originalPath = BaseApplication.filesPath + "/matting/original/";
        if (!FileUtils.isFolderExist(PathConfig.originalPath)) FileUtils.makeFolders(PathConfig.originalPath);
        PathConfig.idphotoPath = BaseApplication.filesPath + "/matting/idphoto/";
        if (!FileUtils.isFolderExist(PathConfig.idphotoPath)) FileUtils.makeFolders(PathConfig.idphotoPath);
        PathConfig.widphotoPath = BaseApplication.filesPath + "/matting/widphoto/";
        if (!FileUtils.isFolderExist(PathConfig.widphotoPath)) FileUtils.makeFolders(PathConfig.widphotoPath);
        PathConfig.facePath = BaseApplication.filesPath + "/matting/face/";
        if (!FileUtils.isFolderExist(PathConfig.facePath)) FileUtils.makeFolders(PathConfig.facePath);
    }

    public final void loadColorList() {
        // Loads all stored colours; an empty result triggers a fetch whose response arrives as
        // message 1, which syncs the database and calls this again.
        colorList = database.getColorsByIds(null);
        // Move the second stored color to the front
        if (colorList.size() > 1) {
            IdphotoColor temp = colorList.get(1);
            colorList.remove(1);
            colorList.add(0, temp);
        }
        if (colorList == null || colorList.size() == 0) {
            fetchColorLists();
        } else {
            buildColorViews();
        }
    }

    public final void fetchColorLists() {
        // Request code 1 is not read back: handleResponse dispatches on the body's type.
        handleCallState(apiService.idphotoColorLists(), 1);
    }

    @Override
    public void initViews() {
        super.initViews();
        inchContainer = (LinearLayout) findViewById(R.id.inchContainer);
        resetText = (TextView) findViewById(R.id.resetText);
        editText = (TextView) findViewById(R.id.editText);
        previewLayout = (RelativeLayout) findViewById(R.id.previewLayout);
        previewImage = (ImageView) findViewById(R.id.previewImage);
        adjustButtonLayout = (RelativeLayout) findViewById(R.id.adjustButtonLayout);
        colorContainer = (LinearLayout) findViewById(R.id.colorContainer);
        editPanel = (LinearLayout) findViewById(R.id.editPanel);
        mainPanel = (LinearLayout) findViewById(R.id.mainPanel);
        colorScrollView = (HorizontalScrollView) findViewById(R.id.colorScrollView);
        // The edit panel and info texts start hidden; the edit button and selections reveal them.
        editPanel.setVisibility(View.GONE);
        infoText1 = (TextView) findViewById(R.id.infoText1);
        infoText2 = (TextView) findViewById(R.id.infoText2);
        infoText1.setVisibility(View.GONE);
        infoText2.setVisibility(View.GONE);
    }

    @Override
    public void setViews() {
        // Set before buildInchViews, which highlights that index; the original then loads and
        // starts face detection before the colour row is built, either right away or after the
        // server responds.
        selectedInch = 0;
        buildInchViews(true);
        loadOriginal(photoPath);
        loadColorList();
    }
}
