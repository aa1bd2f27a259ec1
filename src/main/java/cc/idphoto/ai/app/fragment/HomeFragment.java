/*
 * Home screen that lists records read from the local database in a ListView, under an inflated
 * header of tool entries and a search entry. Tapping crop, matting or background sets photoType
 * and opens a source dialog. The chosen option sets pickMode and asks for camera or storage
 * permission, and a granted permission reaches openPicker through resetRequestGuard. Camera
 * results arrive in MediaSelectCallback and gallery results in onActivityResult. Both copy the
 * image to photoPath and call startEditActivity, which moves it into PATH_ORIGINAL and opens the
 * editor that photoType selects. Network list responses are synced into the database on a worker
 * thread.
 */
package cc.idphoto.ai.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.activity.IdphotoCropEditActivity;
import cc.idphoto.ai.app.activity.IdphotoDetailsActivity;
import cc.idphoto.ai.app.activity.IdphotoListsActivity;
import cc.idphoto.ai.app.activity.IdphotoMattingActivity;
import cc.idphoto.ai.app.activity.IdphotoRefootActivity;
import cc.idphoto.ai.app.activity.SearchActivity;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.view.OpenFileView;
import cc.idphoto.ai.app.view.PermissionView;

import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.app.PictureAppMaster;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.utils.SdkVersionUtils;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.IdphotoListsBean;
import com.telririx.lib.fragment.BaseFragment;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UriUtils;

import adapter.IdphotoAdapter;

import org.greenrobot.eventbus.EventBus;

import config.MediaEngineFactory;
import config.PathConfig;

import app.database.Idphoto;

import event.EventMessage;

import popup.listener.ConfirmCallback;
import popup.listener.OnCancelListener;

import dialog.ConfirmDialog;

import screen.ScreenUtils;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Home tab: a list of stored records under a header of tool entries. As the picker's IApp it registers
 * itself so the picker (PictureSelector) can reach its host context.
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener, IApp, OnPermissionDeniedListener {
    // 获取按钮和布局元素的变量声明
    public TextView historyText, cameraText, cropText, mattingText, refootText, picturesText;
    /**
     * The search entry in the header scrolls away with the list, while searchBarLayout sits in the
     * fixed root layout; both open the same search screen.
     */
    public RelativeLayout searchLayout, searchBarLayout, backToTopLayout;
    /**
     * Set once in initPhotoPaths. Every picker result is copied to this path before
     * startEditActivity moves it out.
     */
    public String photoPath;
    public ListView listView;
    public View headerView;
    public PermissionView permissionView;
    public IdphotoAdapter adapter;
    public List<Idphoto> items;
    public View headerChild, spacer;
    public int photoType = 0; // 照片类型，0：无操作，1：裁剪，2：抠图，3：换底
    public IdphotoDatabaseManager database;
    public OpenFileView openFileView;
    public ImageEngine mediaEngine; // 相册选择器
    /**
     * Replaced by the list returned from the gallery in onActivityResult and then read by
     * copySelectedAndStart.
     */
    public List<LocalMedia> selectedMedia = new ArrayList<>();
    public MediaSelectCallback mediaCallback;
    public IdphotoListsBean idphotoListBean;
    /**
     * Bound to the looper of the thread that constructs the fragment, so the delayed loadRecords
     * in initData runs on that thread.
     */
    public Handler loadHandler = new Handler(Looper.myLooper());
    public Message message;
    /**
     * Updated on every scroll from the listener's own firstVisibleItem argument, which shadows
     * this field.
     */
    public int firstVisibleItem = 0;
    /**
     * Set in initData to the status bar height plus 40dp. Half of it is the scroll distance at
     * which the back-to-top button appears.
     */
    public int scrollThreshold;
    private final static int REQUEST_CODE_FILE = 20001;
    public ValueCallback filePathCallback;
    /**
     * Set by the source dialog: 1 opens the camera in openPicker, and any other value opens the
     * gallery.
     */
    public int pickMode = 1;

    // 设置布局资源
    @Override
    public void initLayout() {
        layoutResId = R.layout.fragment_home;
    }

    /**
     * The header is added here, before initData sets the adapter, so it takes list position 0,
     * which onItemClick skips. It is inflated with no parent, so its root layout params in the XML
     * are not applied.
     */
    @Override
    public void initView() {
        // 查找视图
        listView = rootView.findViewById(R.id.recordListView); // 列表视图
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_idphoto_header, null);
        headerChild = headerView.findViewById(R.id.contentLayout);
        cameraText = headerView.findViewById(R.id.textCamera);
        cropText = headerView.findViewById(R.id.textCrop);
        mattingText = headerView.findViewById(R.id.textMatting);
        refootText = headerView.findViewById(R.id.textRemakeBg);
        picturesText = headerView.findViewById(R.id.textGet6PhotoId);
        historyText = headerView.findViewById(R.id.textHistory);
        searchLayout = headerView.findViewById(R.id.searchLayout);

        spacer = rootView.findViewById(R.id.spacer);
        backToTopLayout = rootView.findViewById(R.id.backToTopLayout);
        searchBarLayout = rootView.findViewById(R.id.searchBarLayout);
        listView.addHeaderView(headerView);

        permissionView = new PermissionView(getActivity());
        openFileView = new OpenFileView(getActivity());
    }

    @Override
    public void afterInit() {
        // Only the tool-entry labels are bolded; the history label keeps its style.
        setBoldText(cameraText);
        setBoldText(cropText);
        setBoldText(mattingText);
        setBoldText(refootText);
        setBoldText(picturesText);

        // 初始化照片路径
        initPhotoPaths();
    }

    @Override
    public void onPageResume() {

    }

    // 权限被拒绝时提示用户
    @Override
    public void onDenied(Fragment fragment, String[] permissions, int requestCode, OnCallbackListener<Boolean> callback) {
        // Picks the label by the first requested permission only, with the storage label as the
        // default. permissions must not be empty, because element 0 is read. After the dialog, the
        // pending file callback gets null.
        String permissionType = "\u6587\u4ef6\u8bfb\u5199\u6743\u9650";
        if (TextUtils.equals(permissions[0], PermissionConfig.CAMERA[0])) {
            permissionType = "\u76f8\u673a\u6743\u9650";
        } else if (TextUtils.equals(permissions[0], Manifest.permission.RECORD_AUDIO)) {
            permissionType = "\u5f55\u97f3\u6743\u9650";
        } else if (TextUtils.equals(permissions[0], Manifest.permission.READ_MEDIA_VIDEO)) {
            permissionType = "\u5f55\u9891\u6743\u9650";
        }
        showPermissionDialog(permissionType);
        sendFileCallback(null);
    }

    // 初始化适配器和数据集
    @Override
    public void initData() {
        // The list shares the items list with its adapter, so loadRecords changes that list in
        // place and notifies the adapter instead of replacing it.
        database = IdphotoDatabaseManager.getInstance(getActivity());
        items = new ArrayList<>();
        adapter = new IdphotoAdapter(items);
        listView.setAdapter(adapter);

        // Both views are sized to the status bar height, so the header content and the fixed
        // search bar start below the status bar.
        setTopSpacing(headerChild);
        setTopSpacing(spacer);

        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        // For example, with a 72px status bar and 40dp equal to 120px, the threshold is 192, so
        // the back-to-top button shows once the list has scrolled past 96px.
        scrollThreshold = statusBarHeight + (int) DisplayUtils.dp2px(getActivity(), 40);
        // The picker engine and callback are prepared here so that the first tap can open a
        // picker. Loading is posted with a 10ms delay instead of running inline.
        mediaCallback = new MediaSelectCallback();
        initPictureEngine();
        loadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRecords();
            }
        }, 10);
    }

    @Override
    public void onSuccess(Response response, int type) {
        // The base handling runs first. Only a list response with state code 0 and non-null data
        // starts a database sync; any other body is ignored.
        super.onSuccess(response, type);
        message = new Message();
        if (response.body() instanceof IdphotoListsBean) {
            idphotoListBean = (IdphotoListsBean) response.body();
            if (idphotoListBean != null && idphotoListBean.getStateCode() == 0 && idphotoListBean.getData() != null) {
                saveRecordsAsync();
            }
        }
    }

    // 加载记录
    public final void loadRecords() {
        // When the query returns nothing, the list is hidden and an EventBus message with code
        // 10001 is posted for other components. refreshRecords is what makes the list visible
        // again.
        List<Idphoto> recordList = database.queryIdphotos(true, null);
        if (recordList == null || recordList.size() == 0) {
            listView.setVisibility(View.GONE);
            Log.e("list1", listView.toString());
            EventMessage eventMessage = new EventMessage();
            eventMessage.setCode(10001);
            Log.e("list34", eventMessage.toString());
            EventBus.getDefault().post(eventMessage);
            return;
        }
        Log.e("list2", recordList.toString());
        // Clears and refills the shared list so the adapter, which holds the same list, shows
        // exactly the query result.
        items.clear();
        items.addAll(recordList); // 添加到列表中
        adapter.notifyDataSetChanged(); // 列表更新
    }

    // 获取滚动距离
    public int getScrollDistance() {
        // Assumes every row is as tall as the first visible one. For example, first visible
        // position 2, row height 100 and a top of -30 give 2*100 + 30 = 230.
        View c = listView.getChildAt(0); // this is the first visible row
        if (c == null) return 0;
        int scrollY = -c.getTop();
        int pos = listView.getFirstVisiblePosition();
        int rows = pos * c.getHeight();
        return rows + scrollY;
    }

    // 点击事件监听
    @Override
    public void onClick(View v) {
        // Each tool entry stores its photoType before the dialog opens, and startEditActivity
        // reads that value later to choose the editor.
        switch (v.getId()) {
            case R.id.textCrop:
                photoType = 1;
                showOpenFileDialog(1000);
                break;
            case R.id.textMatting:
                photoType = 2;
                showOpenFileDialog(1000);
                break;
            case R.id.textRemakeBg:
                photoType = 3;
                showOpenFileDialog(1000);
                break;
            case R.id.textHistory:
                openActivity(IdphotoListsActivity.class);
                break;
            case R.id.searchLayout:
                openActivity(SearchActivity.class);
                break;
            case R.id.searchBarLayout:
                openActivity(SearchActivity.class);
                break;
        }
    }

    // 项目点击事件监听
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, so item i sits at list position i+1; position 3 maps to
        // items.get(2). Positions past the last item are ignored.
        if (position == 0 || position > items.size()) return;
        intent = new Intent(getActivity(), IdphotoDetailsActivity.class);
        intent.putExtra("id", items.get(position - 1).getId());
        openIntent(intent);
    }

    // 以下是自定义方法
    // 启动编辑 Activity
    public final void startEditActivity(String src) {
        // The source must exist. It is copied into PATH_ORIGINAL under a time-based name and
        // deleted only after a successful copy; if the copy fails the editor gets the source.
        if (StringUtils.isEmpty(src) || !FileUtils.isFileExist(src)) {
            ToastUtils.show(getActivity(), "\u7167\u7247\u5df2\u635f\u574f\uff01");
            return;
        }
        String oldSrc = src;
        String fileName = "IMG_" + DateUtils.getCurrentTime();
        src = PathConfig.PATH_ORIGINAL + fileName + ".jpeg";

        // Deleting the source after the copy leaves photoPath free for the next pick;
        // copySelectedAndStart also deletes it before copying.
        if (FileUtils.copyFile(oldSrc, src)) {
            // delete file
            FileUtils.deleteFile(oldSrc);
        } else {
            src = oldSrc;
        }
        // photoType chooses the editor. Any other value leaves intent as it was.
        if (photoType == 1) {
            intent = new Intent(getActivity(), IdphotoCropEditActivity.class);
        } else if (photoType == 2) {
            intent = new Intent(getActivity(), IdphotoMattingActivity.class);
        } else if (photoType == 3) {
            intent = new Intent(getActivity(), IdphotoRefootActivity.class);
        }
        if (intent != null) {
            intent.putExtra("photoPath", src);
            openIntent(intent);
        }
    }

    // 自定义媒体选择器回调类
    public class MediaSelectCallback implements OnResultCallbackListener<LocalMedia> {
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // A null or empty result does nothing. For each item, the first non-empty value of the
            // compressed, real and given paths, in that order, is used as the path.
            if (result == null || result.size() <= 0) return;
            // Each usable item is copied onto the same photoPath and sent on to startEditActivity,
            // which moves the file away, so every item is handled in turn.
            for (LocalMedia media : result) {
                String src = "";
                if (media != null) {
                    if (!TextUtils.isEmpty(media.getCompressPath())) {
                        src = media.getCompressPath();
                    } else if (!TextUtils.isEmpty(media.getRealPath())) {
                        src = media.getRealPath();
                    } else if (!TextUtils.isEmpty(media.getPath())) {
                        src = media.getPath();
                    }
                }
                if (!TextUtils.isEmpty(src)) {
                    if (!StringUtils.isEmpty(src)) {
                        FileUtils.copyFile(src, photoPath);
                    }
                    startEditActivity(photoPath);
                }
            }
        }

        @Override
        public void onCancel() {

        }
    }

    // 打开图片选择器
    public final void openPicker(int mode) {
        // The branch follows the pickMode field set by the dialog option. The camera path delivers
        // its result to mediaCallback.
        if (pickMode == 1) {
            PictureSelector.create(getActivity())
                    .openCamera(SelectMimeType.ofImage()) // 照片格式类型
                    .setPermissionDeniedListener(this)
                    .forResult(mediaCallback); // 监听回调
        } else {
            // In-app gallery limited to a single image. The result comes back to
            // onActivityResult under REQUEST_CODE_FILE.
            PictureSelector.create(this)
                    .openGallery(SelectMimeType.ofImage()) // 照片格式类型
                    .setImageEngine(mediaEngine) // 图片选择器引擎
                    .setPermissionDeniedListener(this)
                    .setSelectionMode(SelectModeConfig.SINGLE)
                    .isPreviewImage(true)
                    .isDisplayCamera(true)
                    .isPreviewVideo(true)
                    .setMaxSelectNum(1)
                    .setMinSelectNum(1)
                    .forResult(REQUEST_CODE_FILE); // request code
        }
    }

    // 显示打开文件对话框
    public final void showOpenFileDialog(int fileType) {
        // The listener is replaced on each call. The first option asks for camera permission and
        // selects the camera; the second asks for storage permission and selects the gallery.
        openFileView.setType(fileType);
        openFileView.setOnOPenFileListener(new OpenFileView.OpenFileListener() {
            @Override
            public void onFirstOption(int selType) {
                requestPermission(2);
                pickMode = 1;
            }

            @Override
            public void onSecondOption(int selType) {
                requestPermission(1);
                pickMode = 2;
            }
        });
        new ConfirmDialog.DialogBuilder(getActivity())
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(true)
                .asCustom(openFileView)
                .show();
    }

    // 初始化图片引擎
    public final void initPictureEngine() {
        // Must run before any picker opens, so the picker can call getAppContext on this
        // fragment.
        PictureAppMaster.getInstance().setApp(this);

        // Built from the host activity, so initData must run while the fragment is attached.
        mediaEngine = MediaEngineFactory.create(getActivity());
    }

    // 发送文件回调
    public final void sendFileCallback(Uri[] result) {
        // Any exception thrown by the callback is swallowed, so a failing receiver cannot break
        // the denial handling in onDenied.
        try {
            if (filePathCallback != null)
                filePathCallback.onReceiveValue(result);
        } catch (Exception ignored) {
        }
    }

    public final void copySelectedAndStart() {
        // The old file is removed first, so if no item can be copied startEditActivity finds no
        // file and shows its error toast.
        if (FileUtils.isFileExist(photoPath)) {
            // delete old photo
            FileUtils.deleteFile(photoPath);
        }
        if (selectedMedia != null && selectedMedia.size() > 0) {
            for (LocalMedia media : selectedMedia) {
                String path = media.getPath();
                if (StringUtils.isEmpty(path)) continue;
                if (path.startsWith("content://")) {
                    path = UriUtils.getFileAbsolutePath(getActivity(), Uri.parse(path));
                }
                if (StringUtils.isEmpty(path)) continue;
                FileUtils.copyFile(path, photoPath);
            }
        }
        startEditActivity(photoPath);
    }

    public final void saveRecordsAsync() {
        // This thread is not tied to the fragment's lifecycle and ignores failures. It syncs the
        // response taken now, so a later one cannot replace the data before the sync starts.
        final IdphotoListsBean listBean = idphotoListBean;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    database.syncIdphotos(listBean.getData());
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public final void initPhotoPaths() {
        // photoPath becomes filesPath/album/IMG_<time>.jpeg once per fragment. PATH_ORIGINAL is a
        // shared static set here, so startEditActivity relies on afterInit having run first.
        photoPath = BaseApplication.filesPath + "/album/";
        // Both folders are created when they are missing, so later copies into them have a target
        // directory.
        if (!FileUtils.isFolderExist(photoPath)) {
            FileUtils.makeFolders(photoPath);
        }
        String fileName = "IMG_" + DateUtils.getCurrentTime();
        photoPath += fileName + ".jpeg";
        PathConfig.PATH_ORIGINAL = BaseApplication.filesPath + "/photo/original/";
        if (!FileUtils.isFolderExist(PathConfig.PATH_ORIGINAL)) {
            FileUtils.makeFolders(PathConfig.PATH_ORIGINAL);
        }
    }

    /**
     * Replaces the view's layout params with LinearLayout params of full width and status-bar
     * height, so the view's parent must be a LinearLayout.
     */
    public final void setTopSpacing(View v) {
        int statusBarHeight = ScreenUtils.getStatusBarHeight();
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
    }

    public final void requestPermission(int sdFileType) {
        String[] sdPermissions;
        // From API 33 on, READ_MEDIA_IMAGES is added to the legacy storage permissions.
        if (SdkVersionUtils.isTIRAMISU()) {
            sdPermissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
            sdPermissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
        // sdFileType 1 means storage and any other value means camera. Once the user has confirmed
        // the explanation for that kind, later calls skip it and request the permissions directly.
        if (SharedUtils.getPermission(getActivity(), sdFileType == 1 ? "file" : "camera")) {
            requestPermissions(sdFileType == 1 ? sdPermissions : new String[]{
                    Manifest.permission.CAMERA
            });
        } else {
            permissionView.setData("\u83b7\u53d6\u6743\u9650\u63d0\u9192", sdFileType == 1 ? R.mipmap.ic_file : R.mipmap.ic_camera,
                    sdFileType == 1 ? "\u5b58\u50a8\u6743\u9650" : "\u76f8\u673a\u6743\u9650",
                    sdFileType == 1 ? "\u5728\u9009\u62e9\u76f8\u518c\u65f6\u9700\u8981\u7528\u5230\u5b58\u50a8\u7a7a\u95f4" :
                            "\u5728\u62cd\u7167\u65f6\u9700\u8981\u7528\u5230\u76f8\u673a\u529f\u80fd");
            // Confirming stores the flag and then requests the permissions. Cancelling does
            // nothing, so no request is made.
            permissionView.setOnPermissionListener(new PermissionView.PermissionListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    SharedUtils.setPermission(getActivity(), sdFileType == 1 ? "file" : "camera", true);
                    requestPermissions(sdFileType == 1 ? sdPermissions : new String[]{
                            Manifest.permission.CAMERA
                    });
                }
            });
            new ConfirmDialog.DialogBuilder(getActivity())
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(true)
                    .asCustom(permissionView)
                    .show();
        }
    }

    public void refreshRecords() {
        listView.setVisibility(View.VISIBLE);
        loadRecords();
    }

    @Override
    public void initListener() {
        searchLayout.setOnClickListener(this);
        searchBarLayout.setOnClickListener(this);
        historyText.setOnClickListener(this);
        cropText.setOnClickListener(this);
        mattingText.setOnClickListener(this);
        refootText.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The back-to-top button is toggled on every scroll event by comparing getScrollDistance
        // with half of scrollThreshold.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                HomeFragment.this.firstVisibleItem = firstVisibleItem;

                View child = view.getChildAt(0);
                if (child != null) {
                    int scrollDistance = getScrollDistance();
                    if (scrollDistance > (scrollThreshold / 2)) {
                        backToTopLayout.setVisibility(View.VISIBLE);
                    } else {
                        backToTopLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }


    @Override
    public Context getAppContext() {
        return this.getActivity();
    }

    @Override
    public void resetRequestGuard(Boolean granted) {
        Log.e("onPermission: ", String.valueOf(granted));
        if (granted) {
            openPicker(1);
        }
        super.resetRequestGuard(granted);
    }

    @Override
    public PictureSelectorEngine getPictureSelectorEngine() {
        // The picker asks for it only to rebuild engines it lost; the gallery is given its own.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_FILE) {
                // onResult Callback
                Log.e("onResult", "onResult");
                selectedMedia = PictureSelector.obtainSelectorList(data);
                copySelectedAndStart();
            } else {
                // For other request codes, only the first item's compressed path is used.
                List<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                if (selectList != null && selectList.size() > 0) {
                    String src = selectList.get(0).getCompressPath();
                    if (!StringUtils.isEmpty(src)) {
                        FileUtils.copyFile(src, photoPath);
                    }
                }
                // Called even when nothing was copied; startEditActivity then shows its error
                // toast unless a file is already at photoPath.
                startEditActivity(photoPath);
            }
        }
    }

    @Override
    public void showPermissionDialog(String permissionType) {
        // An empty permission label shows no dialog.
        if (TextUtils.isEmpty(permissionType)) return;
        new ConfirmDialog.DialogBuilder(getActivity())
                .asConfirm("\u6388\u6743\u63d0\u9192", "\u6388\u6743\u5931\u8d25\uff0c\u8bf7\u6388\u4e88" + permissionType, "\u53d6\u6d88", "\u524d\u5f80\u6388\u6743", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Opens this app's details page in system settings. The package is a
                        // string literal rather than a value read from the context, so it has to
                        // match the application id.
                        intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", "cc.idphoto.ai.app", null));
                        openIntent(intent);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false)
                .show();
    }
}
