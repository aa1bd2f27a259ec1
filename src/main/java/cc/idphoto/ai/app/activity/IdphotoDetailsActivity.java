/*
 * Shows one ID-photo spec loaded from the local database by the "id" extra, and lets the user take
 * or pick a photo for it. The spec fields and colour swatches are filled in, and a banner of
 * strategies is shown. Colours and strategies come from local or shared caches, or else from
 * network calls whose responses are routed through a main-looper Handler. Camera and album clicks
 * first pass a permission step; the result flows end in handleCapturedPhoto. That method copies
 * the image into PathConfig.photoOriginal and opens DetectionScanActivity with the spec id and new
 * path.
 */
package cc.idphoto.ai.app.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.adapter.StrategyAdapter;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.indicator.StrategyIndicator;
import cc.idphoto.ai.app.view.PermissionView;
import cc.idphoto.ai.app.view.RadisView;

import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.bean.IdphotoStrategyBean;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UriUtils;
import com.telririx.lib.utils.UserContact;
import com.youth.banner.Banner;
import com.youth.banner.util.BannerUtils;

import app.database.Idphoto;
import app.database.IdphotoColor;

import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.permissions.PermissionConfig;

import config.MediaEngineFactory;
import config.PathConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

import dialog.ConfirmDialog;

public class IdphotoDetailsActivity extends IdphotoBaseActivity implements IApp, OnPermissionDeniedListener {
    TextView nameText, sizeText, widthText, pixelText, heightText, dpiText, priceText;
    ImageView maleIcon;
    ImageView femaleIcon;
    LinearLayout colorContainer;
    TextView descriptionText;
    TextView usageText;
    TextView sourceText;
    TextView tipText;
    Banner bannerView;
    StrategyIndicator bannerIndicator;
    TextView titleText;
    TextView subtitleText;
    RelativeLayout cameraLayout;
    RelativeLayout albumLayout;
    PermissionView permissionView;
    StrategyAdapter strategyAdapter;
    private IdphotoColorListsBean colorListsBean;
    private IdphotoStrategyBean strategyBean;
    private Idphoto photoSpec;
    private List<IdphotoColor> colorList;
    private long photoId;
    private IdphotoDatabaseManager photoDao;
    /**
     * Not read by any method in this class.
     */
    private int permissionRequestCode = 0;
    ImageEngine imageEngine;
    private ValueCallback fileCallback;
    /**
     * Replaced with the picker's result list on each 30001 result; handlePickedMedia reads it.
     */
    private List<LocalMedia> selectedMedia = new ArrayList<>();
    /**
     * Holds the camera's "cameraPath" extra, then the copied path that is passed on to
     * DetectionScanActivity.
     */
    String cameraPhotoPath;
    /**
     * Set in initData to a single timestamped file under filesPath/album/. Every album pick in
     * this activity instance reuses that path.
     */
    String albumPhotoPath;
    /**
     * Only logs the position; taps on the banner have no other effect.
     */
    private static void onBannerClick(Object data, int position) {
        Log.e("setOnBannerListener：", "" + position);
    }

    @Override
    public void initViews() {
        super.initViews();
        nameText = findViewById(2131231446);
        sizeText = findViewById(2131231451);
        widthText = findViewById(2131231485);
        pixelText = findViewById(R.id.id_photo_pixel_text);
        heightText = findViewById(R.id.id_photo_height_text);
        dpiText = findViewById(2131231427);
        priceText = findViewById(2131231430);
        maleIcon = findViewById(R.id.id_photo_male_icon);
        femaleIcon = findViewById(R.id.id_photo_female_color);
        colorContainer = findViewById(R.id.id_photo_color_container);
        descriptionText = findViewById(R.id.id_photo_description_text);
        usageText = findViewById(R.id.id_photo_usage_text);
        sourceText = findViewById(R.id.id_photo_source_text);
        tipText = findViewById(R.id.id_photo_tips_text);
        bannerView = findViewById(R.id.shadow_banner_view);
        bannerIndicator = findViewById(R.id.shadow_banner_indicator);
        titleText = findViewById(R.id.strategy_adapter_title_text);
        subtitleText = findViewById(R.id.strategy_adapter_subtitle_text);
        cameraLayout = findViewById(R.id.camera_photo_layout);
        albumLayout = findViewById(R.id.album_photo_layout);
        permissionView = new PermissionView(this);
    }

    @Override
    public void setViews() {
        // Filled before the banner setup. fillPhotoInfo may already start the colour request or
        // draw swatches.
        fillPhotoInfo();
        setBoldText(nameText);
        setBoldText(widthText);
        setBoldText(heightText);
        setBoldText(priceText);
        setBoldText(descriptionText);
        setBoldText(usageText);
        setBoldText(sourceText);
        setBoldText(tipText);
        setBoldText(titleText);
        setBoldText(subtitleText);

        // For example, a 1080px screen at density 2.625 gives 1080 - 168 = 912px of width. The
        // height is then 912 * 448 / 946 = 431px after integer division, keeping a 946:448 ratio.
        int bannerWidth = BaseApplication.screenWidth - (int) DisplayUtils.dp2px(this,64);
        ViewGroup.MarginLayoutParams adContainerParams = new LinearLayout.LayoutParams(
                bannerWidth,
                bannerWidth * 448 / 946
        );
        adContainerParams.setMargins((int) DisplayUtils.dp2px(this,16),0,(int) DisplayUtils.dp2px(this,16),0);
        bannerView.setLayoutParams(adContainerParams);

        // UserContact.listStrategys is a static cache filled by the 20002 response, so later
        // instances show the banner without a new request.
        if (UserContact.listStrategys == null || UserContact.listStrategys.size() == 0) {
            loadStrategies();
        } else {
            setupBanner();
        }
    }

    @Override
    public void setListeners() {
        cameraLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
    }

    @Override
    public void onDenied(Fragment fragment, String[] permissions, int i, final OnCallbackListener<Boolean> receiver) {
        // The label comes only from the first denied permission; anything not matched falls back
        // to the file read/write label.
        String permissionType = "文件读写权限";

        if (TextUtils.equals(permissions[0], PermissionConfig.CAMERA[0])) {
            permissionType = "相机权限";
        } else if (TextUtils.equals(permissions[0], Manifest.permission.RECORD_AUDIO)) {
            permissionType = "录音权限";
        } else if (TextUtils.equals(permissions[0], Manifest.permission.READ_MEDIA_VIDEO)) {
            permissionType = "录频权限";
        }

        showPermissionDenied(permissionType);
        // Passes null so any waiting file-chooser callback is completed with no selection.
        notifyFileChooser(null);
    }

    @Override
    public void initData() {
        // Defaults to 0 when the extra is missing; getIdphotoById may then yield null, and
        // fillPhotoInfo and showColorSwatches return early on a null spec.
        photoId = getIntent().getLongExtra("id", 0);
        setHeaderTitle(getString(R.string.id_photo_details_page_name));
        photoDao = IdphotoDatabaseManager.getInstance(this);
        photoSpec = photoDao.getIdphotoById(photoId);
        albumPhotoPath = BaseApplication.filesPath + "/album/";
        if (!FileUtils.isFolderExist(albumPhotoPath)) {
            FileUtils.makeFolders(albumPhotoPath);
        }
        // The timestamp is fixed here, once per activity instance.
        albumPhotoPath = albumPhotoPath + "IMG_" + DateUtils.getCurrentTime() + ".jpeg";
        // Must run before openImagePicker, which passes the imageEngine built here.
        initPresenters();
    }

    private Message responseMessage;
    // 20001: colour list response, 20002: strategy response
    private Handler messageHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20002:
                    strategyBean = (IdphotoStrategyBean) msg.obj;
                    // A state code other than 0, or null data, leaves the caches and views
                    // unchanged.
                    if (strategyBean != null && strategyBean.getStateCode() == 0) {
                        if (strategyBean.getData() != null) {
                            // The strategies are written both to shared preferences as JSON and to
                            // the static list that setupBanner reads.
                            SharedUtils.setStrategy(IdphotoDetailsActivity.this, new Gson().toJson(strategyBean.getData()));
                            UserContact.listStrategys = strategyBean.getData();
                            setupBanner();
                        }
                    }
                    break;
                case 20001:
                    colorListsBean = (IdphotoColorListsBean) msg.obj;
                    if (colorListsBean != null && colorListsBean.getStateCode() == 0) {
                        if (colorListsBean.getData() != null) {
                            // Colours are synced into the database first, because
                            // showColorSwatches looks them up there by cloud id.
                            photoDao.syncColors(colorListsBean.getData());
                            showColorSwatches();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void handleResponse(Response response, int index) {
        super.handleResponse(response, index);
        // A body of any other type leaves what at 0, which matches no case in the handler, so it
        // is dropped.
        responseMessage = new Message();
        if (response.body() instanceof IdphotoColorListsBean) {
            responseMessage.what = 20001;
        } else if (response.body() instanceof IdphotoStrategyBean) {
            responseMessage.what = 20002;
        }
        responseMessage.obj = response.body();
        messageHandler.sendMessage(responseMessage);
    }

    private void loadColorLists() {
        // Only called from fillPhotoInfo when the local colour table is empty.
        handleCallState(apiService.idphotoColorLists(), 0);
    }

    private void loadStrategies() {
        // Requests the "man" strategy list; the reply arrives through handleResponse as a 20002
        // message.
        handleCallState(apiService.idphotoStrategys("man"), 1);
    }

    private void handleCapturedPhoto(String tempPath) {
        // Both the camera and album flows end here. An empty path, missing file or failed copy
        // shows a toast and does not navigate.
        if (StringUtils.isEmpty(tempPath) || !FileUtils.isFileExist(tempPath)) {
            ToastUtils.show(this, "照片已损坏！");
            return;
        }

        // The time-based name gives each accepted photo its own file in the original-photo folder.
        String newPath = PathConfig.photoOriginal + "IMG_" + DateUtils.getCurrentTime() + ".jpeg";
        // The temporary file is deleted only when the copy succeeds; a failed copy is reported as
        // a missing file is.
        if (!FileUtils.copyFile(tempPath, newPath)) {
            ToastUtils.show(this, "照片已损坏！");
            return;
        }
        FileUtils.deleteFile(tempPath);

        cameraPhotoPath = newPath;
        intent = new Intent(this, DetectionScanActivity.class);
        intent.putExtra("id", photoId);
        intent.putExtra("photoPath", cameraPhotoPath);
        startIntent(intent);
    }

    private void openImagePicker() {
        // Returns with request code 30001. Only one still image can be chosen (no GIFs), and a
        // camera entry is shown inside the grid.
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setImageEngine(imageEngine)
                .setPermissionDeniedListener(this)
                .isDisplayCamera(true)
                .setMaxSelectNum(1)
                .isPreviewImage(true)
                .isPreviewFullScreenMode(true)
                .isGif(false)
                .isPreviewZoomEffect(true)
                .isMaxSelectEnabledMask(true)
                .isFastSlidingSelect(true)
                .isAutomaticTitleRecyclerTop(true)
                .isOpenClickSound(false)
                .isOriginalControl(false)
                .forResult(30001);
    }

    private void initPresenters() {
        // Registers this activity as the picker's IApp, which supplies getAppContext and
        // getPictureSelectorEngine.
        PictureAppMaster.getInstance().setApp(this);
        imageEngine = MediaEngineFactory.create(this);
    }

    private void notifyFileChooser(Uri[] uris) {
        // Exceptions thrown by the callback are swallowed so the denied path continues.
        try {
            if (fileCallback != null) fileCallback.onReceiveValue(uris);
        } catch (Exception e) {
        }
    }

    private void handlePickedMedia() {
        // Removes any earlier copy so a previous pick is not mistaken for the new one when nothing
        // is copied this time.
        if (FileUtils.isFileExist(albumPhotoPath)) FileUtils.deleteFile(albumPhotoPath);
        if (selectedMedia != null && selectedMedia.size() > 0) {
            // Each item is copied to the same path, so the last readable one wins; the picker
            // limits this to one item.
            for (LocalMedia media : selectedMedia) {
                String path = media.getPath();
                if (!StringUtils.isEmpty(path)) {
                    if (path.startsWith("content://")) {
                        Uri uri = Uri.parse(path);
                        path = UriUtils.getFileAbsolutePath(this, uri);
                    }
                    if (!StringUtils.isEmpty(path)) FileUtils.copyFile(path, albumPhotoPath);
                }
            }
        }
        handleCapturedPhoto(albumPhotoPath);
    }

    private void handleCameraResult(Intent data) {
        // A null result intent ends the camera flow with no message.
        if (data == null) {
            return;
        }
        cameraPhotoPath = data.getStringExtra("cameraPath");
        Log.e("photoPath", cameraPhotoPath);
        handleCapturedPhoto(cameraPhotoPath);
    }

    private void showColorSwatches() {
        Log.e("su","1");
        // Each exit returns before any view is added, leaving the container as it was.
        if (photoSpec == null) return;
        Log.e("su","2");
        if (StringUtils.isEmpty(photoSpec.getCover())) return;
        Log.e("su","3");
        // The cover field is read as a comma-separated list of the server's colour ids.
        String[] split = photoSpec.getCover().split(",");
        Log.e("colors",split.toString());
        if (split.length <= 0) return;
        Log.e("su","4");
        // The list is backed by the split array; it is only passed to the DAO query.
        List colorIds = Arrays.asList(split);
        if (colorIds != null && colorIds.size() > 0) {
            colorList = photoDao.getColorsByCloudIds(colorIds);
            if (colorList != null) {
                int colorCount = colorList.size();
                // One params object is shared by every swatch: 13dp squares with 3dp side and 1dp
                // top/bottom margins.
                ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams((int) DisplayUtils.dp2px(this,13), (int) DisplayUtils.dp2px(this,13));
                layoutParams.setMargins(
                        (int) DisplayUtils.dp2px(this,3),
                         (int) DisplayUtils.dp2px(this,1),
                        (int) DisplayUtils.dp2px(this,3),
                         (int) DisplayUtils.dp2px(this,1)
                );
                for (int i = 0; i < colorCount; i++) {
                    RadisView colorView = new RadisView(this);
                    colorView.setLayoutParams(layoutParams);
                    // Color.parseColor throws IllegalArgumentException on a name it cannot parse.
                    // When called from fillPhotoInfo, that exception is caught there; from the
                    // handler, it is not.
                    colorView.setBackgroundColor(Color.parseColor(colorList.get(i).getName()));
                    colorView.setRadis(2);
                    colorContainer.addView(colorView);
                }
            }
        }
    }

    /**
     * Writes the spec getters into the labels exactly as mapped below, e.g. width and height as
     * "W×Hmm" and the ratio getter after "¥".
     */
    private void fillPhotoInfo() {
        if (photoSpec == null) return;
        try {
            nameText.setText(photoSpec.getName());
            sizeText.setText(photoSpec.getWidth() + "×" + photoSpec.getHeight() + "mm");
            pixelText.setText(photoSpec.getDpi() + "×" + photoSpec.getPrintType() + "px");
            dpiText.setText(photoSpec.getColorId() + "dpi");
            priceText.setText("¥" + photoSpec.getRatio());
            // Value 0 shows the checked icon and any other value the unchecked one, for each of
            // the two icons.
            maleIcon.setImageResource(photoSpec.getType() == 0 ? R.mipmap.checked_on_yes_icon : R.mipmap.checked_off_yes_icon);
            femaleIcon.setImageResource(photoSpec.getSort() == 0 ? R.mipmap.checked_on_yes_icon : R.mipmap.checked_off_yes_icon);
            // Passing null asks the DAO for colours without an id filter. Only an empty or null
            // result triggers the network load.
            colorList = photoDao.getColorsByIds(null);
            Log.e("colors", String.valueOf(colorList.size()));
            if (colorList == null || colorList.size() == 0) {
                loadColorLists();
            } else {
                showColorSwatches();
            }
            descriptionText.setText(photoSpec.getImageUrl());
            usageText.setText(photoSpec.getThumbUrl());
            sourceText.setText(getString(R.string.id_src));
        } catch (Exception e) {
        }
    }

    private void setupBanner() {
        // Reads the shared static list; a new adapter is built on each call.
        strategyAdapter = new StrategyAdapter(UserContact.listStrategys,this);
        bannerView.setAdapter(strategyAdapter)
                .addBannerLifecycleObserver(this)//添加生命周期观察者
                .setOnBannerListener(( o, i) -> onBannerClick(o, i));
        // The false flag is passed to setIndicator together with the custom strategy indicator.
        bannerView.setIndicator(bannerIndicator,false);
        bannerView.setIndicatorSelectedWidth(BannerUtils.dp2px(15));
    }

    /**
     * Type 1 requests the two storage permissions under the "file" key; any other type requests
     * CAMERA under the "camera" key.
     */
    private void checkPermissionAndOpen(final int type) {
        final String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        // Once the user has confirmed the explanation dialog for this key, the dialog is skipped
        // and the system request starts directly.
        if (SharedUtils.getPermission(this, type == 1 ? "file" : "camera")) {
            launchPermissionRequest(type != 1 ? new String[]{"android.permission.CAMERA"} : permissions);
            return;
        }
        permissionView.setData("获取权限提醒", type == 1 ? R.mipmap.icon_permission_storage : R.mipmap.icon_permission_camera, type == 1 ? "存储权限" : "相机权限", type == 1 ? "在选择相册时需要用到存储空间" : "在拍照时需要用到相机功能");
        permissionView.setOnPermissionListener(new PermissionView.PermissionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                // The flag is stored before the request, so it stays set even if the user then
                // denies the system prompt.
                SharedUtils.setPermission(getAppContext(), type == 1 ? "file" : "camera", true);
                launchPermissionRequest(type == 1 ? permissions : new String[]{"android.permission.CAMERA"});
            }
        });
        // The dialog cannot be closed with the back button, but a touch outside closes it.
        new ConfirmDialog.DialogBuilder(this).dismissOnBackPressed(Boolean.FALSE).dismissOnTouchOutside(Boolean.TRUE).asCustom(permissionView).show();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.idphoto_details_activity);
    }

    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        // The picker asks for it only to rebuild engines it lost; the gallery is given its own.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK is ignored. 30000 comes from the
        // camera activity and 30001 from the picker.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 30000:
                    handleCameraResult(data);
                    break;
                case 30001:
                    selectedMedia = PictureSelector.obtainSelectorList(data);
                    handlePickedMedia();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.camera_photo_layout:
                // The permission step starts first, and clickCount is assigned right after;
                // resetClickCountDelayed reads clickCount once the grant result is known.
                checkPermissionAndOpen(1);
                clickCount = 2;
                break;
            case R.id.album_photo_layout:
                checkPermissionAndOpen(2);
                clickCount = 1;
                break;
            default:
                break;
        }
    }

    @Override
    public void resetClickCountDelayed(Boolean allGranted) {
        Log.e("onPermission: ", String.valueOf(clickCount));
        // An action starts only when allGranted is true. The superclass method runs in every case,
        // after any intent has been launched.
        if (allGranted) {
            // clickCount 1 opens the camera activity with request code 30000, passing the spec
            // name when a spec was found. clickCount 2 opens the picker. Any other value starts
            // nothing.
            if (clickCount == 1) {
                intent = new Intent(this, IdphotoCameraActivity.class);
                if (photoSpec != null)
                    intent.putExtra("name", photoSpec.getName());
                startIntentForResult(intent, 30000);
            } else if (clickCount == 2) {
                openImagePicker();
            }
        }
        super.resetClickCountDelayed(allGranted);
    }

    @Override
    public Context getAppContext() {
        // Returns the activity itself. The picker uses it through IApp, and onConfirm stores the
        // permission flag with it.
        return this;
    }
}
