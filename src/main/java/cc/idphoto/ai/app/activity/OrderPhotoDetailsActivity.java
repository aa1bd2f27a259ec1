/*
 * Shows one saved photo order with its picture, size, price and status, and lets the user cancel,
 * pay, switch multi-background pricing, share or save the order's photos. initData loads the
 * order, its spec, print template and colour list from the local database by the "id" extra, and
 * setViews binds them to the views. For orders that are not yet paid, setViews also asks the
 * server for fresh details. handleResponse turns each network answer into a Message for uiHandler,
 * which syncs status, stores the order type, launches the mini program or hides the loading popup.
 * Sharing and saving run in order: permission request, SavePhotoView choice,
 * generatePhotosIfMissing, exporter callback, then message 20001. Order numbers beginning with "T"
 * use signed device requests, and those beginning with "U" use token requests.
 */
package cc.idphoto.ai.app.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import cc.idphoto.ai.app.view.MiniLanuchView;
import cc.idphoto.ai.app.view.MultiIdphotoView;
import cc.idphoto.ai.app.view.SavePhotoView;
import cc.idphoto.ai.app.view.shareColorView;

import com.lxj.xpopup.core.BasePopupView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.CloudOrderInfoBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.OrderPrintInfoBean;
import com.telririx.lib.bean.UpdateOrderStatusBean;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.SendUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.TencentConfig;
import com.telririx.lib.utils.UserContact;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.database.Idphoto;
import app.database.IdphotoColor;
import app.database.IdphotoOrder;
import app.database.IdphotoOrderInfo;
import app.database.IdphotoPrint;

import config.PathConfig;

import io.OrderImageExporter;
import io.OssUploader;

import event.EventMessage;

import callback.ExportCallback;
import callback.PayView;

import org.greenrobot.eventbus.EventBus;

import image.BitmapUtils;

import dialog.ConfirmDialog;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class OrderPhotoDetailsActivity extends IdphotoBaseActivity implements SavePhotoView.OnSavePhotoListener, ExportCallback, PayView {

    public TextView titleText;//标题

    public RelativeLayout photoContainer;//放照片的容器

    public ImageView photoImage;//照片
    public RelativeLayout previewLayout;//预览参数

    public ImageView sideImage;//侧面图
    public TextView sizeText;//尺寸
    public TextView priceText;//单张价格
    public TextView totalPriceText;//总价
    public TextView colorCountText;//底色数量
    public LinearLayout colorLayout;//多底色布局

    public TextView multiTotalText;//多底色总金额
    public TextView multiPriceText;//多底色每张价格
    public ImageView multiToggleImage;//多底色开关
    public TextView multiButton;//点击多底色

    public TextView statusText;//状态
    public TextView orderNoText;//订单号
    public TextView orderDateText;//日期

    public TextView primaryButton;//分享和取消订单
    public TextView secondaryButton;//保存和去支付

    /**
     * Shared by handleResponse and showDelayedToast. Each builds a new Message before sending, so
     * this only ever holds the most recent one.
     */
    public Message pendingMessage;

    /**
     * Comes from the "id" extra and is 0 when that extra is missing. In that case nothing is
     * loaded and orderInfo stays null, which every action method checks for.
     */
    public long orderId;
    /**
     * Chooses the screen that onBack returns to.
     */
    public int entryType;
    /**
     * Looked up by the order's expressId. When it is null the order holds an original-size photo,
     * and prices then come from originalSpec instead.
     */
    public Idphoto sizeSpec;//证件特征

    public Idphoto originalSpec;//原图尺寸
    /**
     * The order's own background colour, looked up with the first item's payTime used as a cloud
     * id. It stays null when that payTime is 0.
     */
    public IdphotoColor colorOption;//底色
    public IdphotoPrint typeBean;//底板
    /**
     * Filled from the spec's comma-separated cover ids, or with all colours when there is no spec.
     */
    public List<IdphotoColor> colorOptions;//所有底色的集合

    public MultiIdphotoView multiPhotoView;
    public SavePhotoView savePhotoView;
    public MiniLanuchView miniLaunchView;
    public shareColorView shareColorView;

    public IdphotoOrder orderInfo;
    /**
     * photoPath prefers orderPhoto over orderWphoto, thumbPath prefers the reverse, and finalPath
     * prefers orderCrop over orderWcrop. All three are built from the first order item's name plus
     * ".png".
     */
    public String photoPath;
    public String thumbPath;
    public String finalPath;

    /**
     * The screen width minus 36dp of margin on each side. layoutPhotoPreview takes its preview
     * width from this value.
     */
    public int screenWidth;

    public List<IdphotoOrderInfo> orderInfoItems;
    public BasePopupView popupView;//取消订单提醒

    public OrderPrintInfoBean printInfoBean;

    /**
     * Holds the multi-background choice as the UI currently shows it. payOrSave compares it with
     * orderInfo.getType() and syncs the server first when the two differ.
     */
    public int exType = 0;//是否开启多底色

    public boolean needRefresh = false;//是否需要刷新

    /**
     * Set once the uploaded image URL has been sent. Message 2 launches the mini program only
     * while this is true, and launchMiniProgram clears it again.
     */
    public boolean uploadPending = false;//是否上传中

    /**
     * A per-order folder under PathConfig.orderPhoto, created in initData. Inch photos are
     * counted, shared and saved from here.
     */
    public String inchDir;//存放寸图

    /**
     * A per-order folder under PathConfig.orderOrigin, used the same way for original photos.
     */
    public String origDir;//存放原图
    /**
     * Reset to 0 after message 20001 is handled and after an export fails.
     */
    public int photoSourceType = 0;//原图还是寸图（0：未选 1：寸图 2：原图）

    /**
     * Also reset to 0 when message 20001 has been handled.
     */
    public int progressType = 0;//保存还是加载（0：未选 1：加载 2：保存）

    public IdphotoDatabaseManager orderDao;
    public OrderDetailsBean orderDetails;

    public IWXAPI wxApi;

    public UpdateOrderStatusBean updateStatusBean;

    /**
     * Back navigation depends on entryType. Types 1 to 3 go to HomeActivity and clear the
     * activities above it. Type 0 reopens IdphotoDetailsActivity with the spec id when the spec is
     * known. Any other value simply finishes.
     */
    @Override
    public void onBack() {
        switch (entryType) {
            case 1:
            case 2:
            case 3:
                intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent(intent);
                break;
            case 0:
                intent = new Intent(this, IdphotoDetailsActivity.class);
                if (sizeSpec != null) {
                    intent.putExtra("id", sizeSpec.getId());
                }
                startIntent(intent);
                break;
            default:
                break;
        }
        finish();
    }

    /**
     * Installs a StrictMode VM policy from a new builder before inflating the layout. Any
     * exception is swallowed so the layout is still set.
     */
    @Override
    public void setContentLayout() {
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        } catch (Exception ignored) {
        }

        setContentView(R.layout.activity_order_photo_details);
    }

    /**
     * Writes to multiToggleImage and colorLayout, so those views must already be bound when this
     * runs.
     */
    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.order_details));

        // The registered API object is kept for launchMiniProgram, which sends the mini-program
        // request through it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        orderId = getIntent().getLongExtra("id", 0);
        // A missing type defaults to 4, which onBack treats as a plain finish.
        entryType = getIntent().getIntExtra("type", 4);
        orderDao = IdphotoDatabaseManager.getInstance(this);

        // The cloud settings are read from shared preferences only while the static field is still
        // empty.
        if (TencentConfig.tencentCloudBean == null) {
            TencentConfig.tencentCloudBean = SharedUtils.getTencentCloud(this);
        }

        if (orderId > 0) {
            orderInfo = orderDao.getOrderById(orderId);
            if (orderInfo != null) {
                sizeSpec = orderDao.getIdphotoByCloudId(orderInfo.getExpressId());
                orderInfoItems = orderInfo.getOrderInfos();
                Log.e("initDatas: ", orderInfo.getType().toString());
                // Status 1 is the paid state, in which updateActionButtons turns the buttons into
                // save and share. For a paid multi-background order, the toggle and its total are
                // hidden.
                if (orderInfo.getStatus() == 1) {
                    if (orderInfo.getType() == 1) {
                        multiToggleImage.setVisibility(View.GONE);
                        multiTotalText.setVisibility(View.GONE);
                    }
                } else {
                    // For orders in any other status, the toggle's tag and icon mirror the stored
                    // type, because toggleMultiColor reads the tag back as 0 or 1. For "U" orders,
                    // while getUserInfoQuit is true, the toggle (multi order) or the colour row
                    // (single order) is hidden instead.
                    String orderNo = orderInfo.getOrderNo();
                    if (orderInfo.getType() == 1) {
                        multiToggleImage.setTag(1);
                        multiToggleImage.setImageResource(R.drawable.icon_open);
                        exType = 1;
                        if (orderNo.startsWith("U") && SharedUtils.getUserInfoQuit(this)) {
                            multiToggleImage.setVisibility(View.GONE);
                        }
                    } else {
                        multiToggleImage.setTag(0);
                        multiToggleImage.setImageResource(R.drawable.icon_close);
                        exType = 0;
                        if (orderNo.startsWith("U") && SharedUtils.getUserInfoQuit(this)) {
                            colorLayout.setVisibility(View.GONE);
                        }
                    }
                }

                if (sizeSpec != null) {
                    // The print template is found with the spec's status used as a cloud id. The
                    // cover string is split on commas, so "1,2,3" asks for three colours by cloud
                    // id.
                    typeBean = orderDao.getPrintByCloudId(sizeSpec.getStatus());
                    String[] cover = sizeSpec.getCover().split(",");
                    if (cover != null && cover.length > 0) {
                        List<String> items = Arrays.asList(cover);
                        colorOptions = orderDao.getColorsByCloudIds(items);
                    }
                }
            }
        }

        if (orderInfo != null) {
            // For example, order "T9" uses orderPhoto + "T9/" and orderOrigin + "T9/". The folders
            // are created now so that later listFiles calls find a directory.
            inchDir = PathConfig.orderPhoto + orderInfo.getOrderNo() + "/";
            origDir = PathConfig.orderOrigin + orderInfo.getOrderNo() + "/";
            if (!FileUtils.isFolderExist(inchDir)) {
                FileUtils.makeFolders(inchDir);
            }
            if (!FileUtils.isFolderExist(origDir)) {
                FileUtils.makeFolders(origDir);
                Log.e("initData4: ", "");
            }
        }

        // For example, a 1080px screen at density 3 loses 216px of margin, leaving 864.
        screenWidth = BaseApplication.screenWidth - (int) DisplayUtils.dp2px(this, 36 * 2);
    }

    /**
     * 从其他界面返回后重新获取跟新数据
     */
    @Override
    public void onResumeRefresh() {
        // Runs only after payOrSave has opened the pay screen. It reloads the order, refreshes the
        // buttons and recomputes finalPath, since a crop file may exist by now.
        if (needRefresh) {
            if (orderId > 0) {
                orderInfo = orderDao.getOrderById(orderId);
            }
            updateActionButtons();
            needRefresh = false;

            if (orderInfoItems != null && orderInfoItems.size() > 0) {
                if (FileUtils.isFileExist(PathConfig.orderCrop + orderInfoItems.get(0).getName() + ".png")) {
                    finalPath = PathConfig.orderCrop + orderInfoItems.get(0).getName() + ".png";
                } else {
                    finalPath = PathConfig.orderWcrop + orderInfoItems.get(0).getName() + ".png";
                }
            }

        }
    }

    /**
     * 初始化视图
     */
    @Override
    public void initViews() {
        // The four popup views are built once here and reused each time a dialog shows them.
        super.initViews();
        titleText = findViewById(R.id.id_tv_title);//标题

        photoContainer = (RelativeLayout) findViewById(R.id.id_rl_img);//放照片的容器
        photoImage = (ImageView) findViewById(R.id.id_img_idphoto);//照片
        previewLayout = (RelativeLayout) findViewById(R.id.id_ll_preview);//预览参数
        sideImage = (ImageView) findViewById(R.id.id_img_side);//侧面图
        sizeText = (TextView) findViewById(R.id.id_tv_size);//尺寸
        priceText = (TextView) findViewById(R.id.id_tv_price);//单张价格
        totalPriceText = (TextView) findViewById(R.id.id_tv_total_price);//总价
        colorCountText = (TextView) findViewById(R.id.id_tv_bg_num);//底色数量

        colorLayout = (LinearLayout) findViewById(R.id.id_ll_bg);//多底色布局
        multiTotalText = (TextView) findViewById(R.id.id_tv_all_price);//多底色总金额
        multiPriceText = (TextView) findViewById(R.id.id_tv_one_price);//多底色每张价格
        multiToggleImage = (ImageView) findViewById(R.id.id_img_multi);//多底色开关
        multiButton = (TextView) findViewById(R.id.id_tv_multi);//点击多底色

        statusText = (TextView) findViewById(R.id.id_tv_status);//状态
        orderNoText = (TextView) findViewById(R.id.id_tv_orderid);//订单号
        orderDateText = (TextView) findViewById(R.id.id_tv_date);//日期

        primaryButton = (TextView) findViewById(R.id.id_tv_share);//分享和取消订单
        secondaryButton = (TextView) findViewById(R.id.id_tv_save);//保存和去支付

        multiPhotoView = new MultiIdphotoView(this);
        savePhotoView = new SavePhotoView(this);
        miniLaunchView = new MiniLanuchView(this);
        shareColorView = new shareColorView(this);
    }


    @Override
    public void setListeners() {
        multiToggleImage.setOnClickListener(this);
        multiButton.setOnClickListener(this);
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        savePhotoView.setOnSavePhotoListener(this);
        // The uploader keeps this activity as a static listener. onDestroy clears it again.
        OssUploader.setOnAliOssUploadListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setViews() {
        // Local data is bound first. fetchOrderDetails then asks the server only for unpaid
        // orders, and its answer returns as message 3.
        setBoldText(statusText);
        bindOrderInfo();
        fetchOrderDetails();
    }

    @Override
    public void handleResponse(Response response, int source) {
        super.handleResponse(response, source);
        // The body type picks the message code: UpdateOrderStatusBean gives 1, OrderPrintInfoBean
        // gives 2 and OrderDetailsBean gives 3. Any other body keeps what 0, which uiHandler
        // ignores. Handling moves to uiHandler so that view changes happen on its looper.
        pendingMessage = new Message();
        if (response.body() instanceof UpdateOrderStatusBean) {
            pendingMessage.what = 1;
        } else if (response.body() instanceof OrderPrintInfoBean) {
            pendingMessage.what = 2;
        } else if (response.body() instanceof OrderDetailsBean) {
            pendingMessage.what = 3;
        }
        pendingMessage.obj = response.body();
        uiHandler.sendMessage(pendingMessage);
    }

    /**
     * 把上传后的图片地址同步到云端订单
     */
    public final void sendCloudOrderInfo(List<CloudOrderInfoBean> datas) {
        //列表有数据再传多底色，0个或无图时不需要请求

        if (datas == null || datas.size() == 0 || orderInfo == null) {
            return;
        }

        // Only the first bean of the list is sent.
        requestHeaders = new HashMap<>();
        CloudOrderInfoBean bean = datas.get(0);

        // orderInfo.getUpdateTime() serves as the server-side order id in every request this class
        // makes.
        requestHeaders.put("id", "" + orderInfo.getUpdateTime());
        requestHeaders.put("exImgUrl", bean.getExImgUrl());
        String orderNo = orderInfo.getOrderNo();
        // "T" orders are signed with a timestamp in whole seconds, for example 12345678 ms becomes
        // "12345". The state value is derived from the photo id and that timestamp.
        if (orderNo.startsWith("T")) {
            long timeStamp = System.currentTimeMillis();
            String time = "" + timeStamp / 1000;

            String state = com.telririx.lib.utils.NativeUtils.getProjectState(com.telririx.lib.utils.SharedUtils.getPhotoID(this), time);

            requestHeaders.put("sys", "android");
            requestHeaders.put("timestamp", time);
            requestHeaders.put("state", state);
            requestHeaders.put("codeId", com.telririx.lib.utils.SharedUtils.getPhotoID(this));
            Log.e("params", requestHeaders.toString());
            handleCallState(apiService.updateOrderInfo("cc.idphoto.ai.app", requestHeaders), 0);
        } else if (orderNo.startsWith("U")) {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", UserContact.userBean == null ? "" : UserContact.userBean.getToken());
            handleCallState(apiService.updateUserOrderInfo(requestHeaders, headers), 0);
        }

        // With this set, message 2 stores the returned image URL and opens the mini program.
        uploadPending = true;

        // Hides the loading popup one second later, whatever the request returns.
        uiHandler.sendEmptyMessageDelayed(1002, 1000);
    }

    /**
     * 更新订单多底色信息
     */
    public final void uploadOrderInfo() {

        if (orderInfo == null) {
            return;
        }

        requestHeaders = new HashMap<>();
        String orderNo = orderInfo.getOrderNo();

        requestHeaders.put("exType", exType);
        requestHeaders.put("id", orderInfo.getUpdateTime());

        if (orderNo.startsWith("T")) {
            long timeStamp = System.currentTimeMillis();
            String time = "" + timeStamp / 1000;

            String state = com.telririx.lib.utils.NativeUtils.getProjectState(com.telririx.lib.utils.SharedUtils.getPhotoID(this), time);

            requestHeaders.put("sys", "android");
            requestHeaders.put("timestamp", time);
            requestHeaders.put("state", state);
            requestHeaders.put("codeId", com.telririx.lib.utils.SharedUtils.getPhotoID(this));

            handleCallState(apiService.updateOrderInfo("cc.idphoto.ai.app", requestHeaders), 1);
        } else if (orderNo.startsWith("U")) {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", UserContact.userBean == null ? "" : UserContact.userBean.getToken());
            handleCallState(apiService.updateUserOrderInfo(requestHeaders, headers), 1);
        }
    }

    /**
     * 显示订单信息
     */
    @SuppressLint("SetTextI18n")
    public final void bindOrderInfo() {
        // Both guards also keep layoutPhotoIfReady from running without an order and at least one
        // item.
        if (orderInfo == null) {
            return;
        }

        if (orderInfoItems == null || orderInfoItems.size() <= 0) {
            return;
        }

        exType = orderInfo.getType();

        // Each path takes its first candidate when that file exists and otherwise falls back to
        // the other folder, whether or not that file exists.
        if (FileUtils.isFileExist(PathConfig.orderPhoto + orderInfoItems.get(0).getName() + ".png")) {
            photoPath = PathConfig.orderPhoto + orderInfoItems.get(0).getName() + ".png";
        } else {
            photoPath = PathConfig.orderWphoto + orderInfoItems.get(0).getName() + ".png";
        }
        if (FileUtils.isFileExist(PathConfig.orderWphoto + orderInfoItems.get(0).getName() + ".png")) {
            thumbPath = PathConfig.orderWphoto + orderInfoItems.get(0).getName() + ".png";
        } else {
            thumbPath = PathConfig.orderPhoto + orderInfoItems.get(0).getName() + ".png";
        }
        if (FileUtils.isFileExist(PathConfig.orderCrop + orderInfoItems.get(0).getName() + ".png")) {
            finalPath = PathConfig.orderCrop + orderInfoItems.get(0).getName() + ".png";
        } else {
            finalPath = PathConfig.orderWcrop + orderInfoItems.get(0).getName() + ".png";
        }

        // The item list is reread from the order only after the paths have been built from the old
        // list.
        orderInfoItems = orderInfo.getOrderInfos();

        Log.e("setOrder: ", photoPath + "\n" + thumbPath + "\n" + finalPath);
        // The first item's payTime holds the cloud id of its background colour. A value of 0
        // leaves colorOption as it was.
        if (orderInfoItems.get(0).getPayTime() > 0) {
            colorOption = orderDao.getColorByCloudId(orderInfoItems.get(0).getPayTime());
        }
        // All view binding shares one try block. An exception skips the rest of the binding, but
        // layoutPhotoIfReady still runs below.
        try {
            updateActionButtons();
            orderNoText.setText(orderInfo.getOrderNo());
            orderDateText.setText(DateUtils.orderStampToDate(orderInfo.getCreateTime() * 1000));
            if (orderInfo.getStatus() == 1) {
                if (orderInfo.getType() == 1) {
                    //多底色订单付款之后，不显示多底色
                    multiToggleImage.setVisibility(View.GONE);
                    multiTotalText.setVisibility(View.GONE);
                }

            } else {
                // An unpaid multi order starts with the toggle tagged on, so the next tap turns it
                // off.
                if (orderInfo.getType() == 1) {
                    multiToggleImage.setTag(1);
                    exType = 1;
                }
            }

            if (sizeSpec != null) {

                if (!StringUtils.isBlank(sizeSpec.getName()))
                    titleText.setText(sizeSpec.getName());

                // The colour row is hidden when there is no colour list, or when expressType is
                // not 1 and at most one colour exists.
                if (colorOptions == null || (orderInfo.getExpressType() != 1 && colorOptions.size() <= 1)) {
                    colorLayout.setVisibility(View.GONE);
                }
                // Count 1, or count 3 with no own colour, needs the cropped file. If that file is
                // missing, the colour row is hidden.
                if (orderInfo.getCount() == 1 || (orderInfo.getCount() == 3 && colorOption == null)) {
                    if (!FileUtils.isFileExist(finalPath)) {
                        colorLayout.setVisibility(View.GONE);
                    }
                }

                // dpi and printType are shown as pixel width and height. For example, dpi 300,
                // printType 400 and 25×35mm give "300×400px | 25×35mm".
                sizeText.setText(sizeSpec.getDpi() + "×" + sizeSpec.getPrintType() + "px | " + sizeSpec.getWidth() + "×" + sizeSpec.getHeight() + "mm");//尺寸
                priceText.setText("¥" + sizeSpec.getRatio());//单张价格

                if (colorOptions != null) {
                    colorCountText.setText(colorOptions.size() + "种底色");//底色数量
                    // For example, 3 colours at a ratio of 10.5 give 31.5, shown as "¥31.50". The
                    // float's binary value is rounded half-up to two places.
                    float total = colorOptions.size() * sizeSpec.getRatio();
                    BigDecimal f = new BigDecimal(total).setScale(2, RoundingMode.HALF_UP);//底色总金额
                    multiTotalText.setText("¥" + f.toString());//底色总金额
                }


            } else {

                // Without a spec, all colours are listed and the spec with cloud id 1 supplies the
                // original-size price; without that one too, 2.88 stands in, as in toggleMultiColor.
                colorOptions = orderDao.getColorsByIds(null);
                originalSpec = orderDao.getIdphotoByCloudId(1L);

                titleText.setText("原图尺寸");
                if (originalSpec != null) {
                    priceText.setText("¥" + originalSpec.getRatio());//单张价格
                }

                if (colorOptions == null || (orderInfo.getExpressType() != 1 && colorOptions.size() <= 1)) {
                    colorLayout.setVisibility(View.GONE);
                }

                if (colorOptions != null) {
                    colorCountText.setText(colorOptions.size() + "种底色");//底色数量
                    // This mirrors the spec branch, but uses the original-size price.
                    float total = colorOptions.size() * (originalSpec == null ? 2.88f : originalSpec.getRatio());
                    BigDecimal f = new BigDecimal(total).setScale(2, RoundingMode.HALF_UP);//底色总金额
                    multiTotalText.setText("¥" + f.toString());//底色总金额
                }

            }

            // The stored total is shown rounded half-up to two decimals. The per-photo multi price
            // comes from preferences.
            BigDecimal f = new BigDecimal(orderInfo.getTotalPrice()).setScale(2, RoundingMode.HALF_UP);
            totalPriceText.setText("¥" + f.toString());
            multiPriceText.setText("¥" + SharedUtils.getBaseMultiPrice(this));//每张价格

        } catch (Exception ignored) {
        }

        layoutPhotoIfReady();
    }

    /**
     * 更新底部按钮状态
     */
    public final void updateActionButtons() {
        // Status 0 shows the cancel button and "去支付" (go to pay). Status 2 hides the primary
        // button and shows "重新提交" (resubmit). Status 1 turns the buttons into share and save, and
        // hides the toggle, plus the colour row for type 0 orders. Other statuses change nothing,
        // and exceptions such as a null order are swallowed.
        try {
            if (orderInfo.getStatus() == 0) {
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText("去支付");
            } else if (orderInfo.getStatus() == 2) {
                secondaryButton.setText("重新提交");
                primaryButton.setVisibility(View.GONE);
            } else if (orderInfo.getStatus() == 1) {
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setText("保存");
                primaryButton.setText("分享");
                primaryButton.setBackgroundResource(R.drawable.shape_btn5);
                primaryButton.setTextColor(Color.parseColor("#ffffff"));

                multiToggleImage.setVisibility(View.GONE);
                multiTotalText.setVisibility(View.GONE);
                if (orderInfo.getType() == 0) {
                    colorLayout.setVisibility(View.GONE);
                }

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 切换多底色/只要原底色
     */
    public final void toggleMultiColor() {
        // Does nothing without a colour list. The tag flips between 0 and 1 and sets exType, but
        // the server only hears of the change when payOrSave runs.
        try {
            if (colorOptions != null) {
                int isToggle = Integer.valueOf(multiToggleImage.getTag().toString());
                float total;
                if (sizeSpec == null) {
                    if (originalSpec == null) {
                        total = 2.88f;
                    } else {
                        total = originalSpec.getRatio();
                    }
                } else {
                    // The base unit price comes from the spec, otherwise from originalSpec,
                    // otherwise from the fixed fallback.
                    total = sizeSpec.getRatio();
                }
                if (isToggle == 0) {
                    exType = 1;
                    multiToggleImage.setImageResource(R.drawable.icon_open);//开
                    multiToggleImage.setTag(1);//开

                    // With the toggle on, the total adds the multi price. For example, a ratio of
                    // 10 plus 5 shows "¥15.00".
                    BigDecimal f = new BigDecimal(total + SharedUtils.getBaseMultiPrice(this)).setScale(2, RoundingMode.HALF_UP);//底色总金额
                    totalPriceText.setText("¥" + f.toString());//总金额

                } else {
                    exType = 0;
                    multiToggleImage.setImageResource(R.drawable.icon_close);
                    multiToggleImage.setTag(0);

                    // With the toggle off, the float is printed unrounded, so 10 shows as "¥10.0".
                    totalPriceText.setText("¥" + total);

                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * The message code that uiHandler treats as "photos are ready to share or save".
     */
    final int MSG_WHAT20001_STEP_COMPLETE = 20001;


    /**
     * 创建图片并加载loading
     */
    @SuppressLint("SetTextI18n")
    public final void generatePhotosIfMissing() {

        if (orderInfo == null) {
            return;
        }
        // The loading text follows progressType: 2 means saving and 1 means loading for a share.
        if (progressType == 2) {
            showLoading("保存中...");
        } else if (progressType == 1) {
            showLoading("加载中...");
        }

        // The exporter reports how many photos the order needs. The files already present in the
        // matching folder are counted against that number.
        int photoCount = OrderImageExporter.checkOrderSpecs(orderInfo, orderDao);

        int existingPhotos = 0;
        if (photoSourceType == 1) {
            if (FileUtils.isFolderExist(inchDir)) {
                File file = new File(inchDir);
                File[] files = file.listFiles();
                existingPhotos = files.length;
            }
        } else if (photoSourceType == 2) {
            if (FileUtils.isFolderExist(origDir)) {
                File file = new File(origDir);
                File[] files = file.listFiles();
                existingPhotos = files.length;
            }
        }

        //图片数量不足，需要生成图片
        if (existingPhotos < photoCount) {
            Log.e("testingPhoto:2 ", String.valueOf(sizeSpec == null));
            if (photoSourceType == 1) {
                if (sizeSpec != null) {//寸图
                    OrderImageExporter.exportOrderPhotos(orderInfo, this, this);
                } else {//原图
                    OrderImageExporter.saveOrderPhotos(orderInfo, 1, this, this);
                }
            } else if (photoSourceType == 2) {
                if (sizeSpec != null) {
                    OrderImageExporter.exportOrderPhotosDouble(orderInfo, this, this);
                } else {//原图
                    OrderImageExporter.saveOrderPhotos(orderInfo, 2, this, this);
                }
            }
        } else {
            // Enough files skips the export. For example, needing 3 and finding 3 goes straight to
            // message 20001 after 800ms.
            uiHandler.sendEmptyMessageDelayed(MSG_WHAT20001_STEP_COMPLETE, 800);
        }
    }


    @Override
    public void onShare() {
        // SavePhotoView's second choice selects the original photos.
        photoSourceType = 2;
        generatePhotosIfMissing();
    }

    @Override
    public void onExportSuccess() {
        // The export finished, so the share or save step follows a second later.
        uiHandler.sendEmptyMessageDelayed(MSG_WHAT20001_STEP_COMPLETE, 1000);
    }

    @Override
    public void onStatusCallback(String path, String url) {
        Log.e("onPrintUploadSuccess: ", "213");
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Maps each clickable view to its handler: toggle, share or cancel, multi-photo preview,
        // and save or pay.
        switch (v.getId()) {
            case R.id.id_img_multi:
                toggleMultiColor();
                break;
            case R.id.id_tv_share:
                onPrimaryAction();
                break;
            case R.id.id_tv_multi:
                shareMultiPhotos();
                break;
            case R.id.id_tv_save:
                payOrSave();
                break;
            default:
                break;
        }
    }

    /**
     * Unpaid and cancelled orders (status 0 or 2) get a cancel confirmation. Paid orders share,
     * going through the mini-program chooser when getIsMp returns "1".
     */
    public final void onPrimaryAction() {
        if (orderInfo == null) {
            return;
        }

        if (orderInfo.getStatus() == 2 || orderInfo.getStatus() == 0) {
            // The popup is kept in a field so that the confirm callback can dismiss it after
            // cancelling.
            popupView = new ConfirmDialog.DialogBuilder(this)
                    .dismissOnTouchOutside(false)
                    .setHasShadow(false)
                    .dismissOnBackPressed(false)
                    .asConfirm("操作提醒", "您确定要取消当前订单吗？", new ConfirmCallback() {
                        @Override
                        public void onConfirm() {
                            cancelOrder();
                            if (popupView != null) {
                                popupView.dismiss();
                            }
                        }
                    }).show();
        } else if (orderInfo.getStatus() == 1) {
            if (SharedUtils.getIsMp(this).equals("1")) {
                miniLaunchView.setType(2);
                miniLaunchView.setOnMiniLanchListener(new MiniLanuchView.MiniLanuchListener() {
                    @Override
                    public void onFirstAction() {
                        // A non-null note means message 2 has already stored the uploaded URL, so
                        // the mini program opens at once. Otherwise the photo is uploaded first.
                        if (orderInfo.getNote() != null) {
                            launchMiniProgram();
                        } else {
                            uploadPhotoToOss();
                        }

                    }

                    @Override
                    public void onSecondAction() {
                        // clickCount 1 lets onPermissionAllowed continue, and progressType 1 marks
                        // the flow as a share.
                        clickCount = 1;
                        progressType = 1;
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                    }
                });
                new ConfirmDialog.DialogBuilder(this)
                        .dismissOnTouchOutside(true).setHasShadow(false).asCustom(miniLaunchView).show();
            } else {
                //直接分享

                clickCount = 1;
                progressType = 1;
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }


    }

    /**
     * Needs orderInfoItems to hold at least one item, because paths are rebuilt from its first
     * entry.
     */
    public final void shareMultiPhotos() {
        if (colorOptions == null || orderInfo == null) {
            return;
        }

        if (FileUtils.isFileExist(PathConfig.orderPhoto + orderInfoItems.get(0).getName() + ".png")) {
            photoPath = PathConfig.orderPhoto + orderInfoItems.get(0).getName() + ".png";
        } else {
            photoPath = PathConfig.orderWphoto + orderInfoItems.get(0).getName() + ".png";
        }
        if (FileUtils.isFileExist(PathConfig.orderWphoto + orderInfoItems.get(0).getName() + ".png")) {
            thumbPath = PathConfig.orderWphoto + orderInfoItems.get(0).getName() + ".png";
        } else {
            thumbPath = PathConfig.orderPhoto + orderInfoItems.get(0).getName() + ".png";
        }
        if (FileUtils.isFileExist(PathConfig.orderCrop + orderInfoItems.get(0).getName() + ".png")) {
            finalPath = PathConfig.orderCrop + orderInfoItems.get(0).getName() + ".png";
        } else {
            finalPath = PathConfig.orderWcrop + orderInfoItems.get(0).getName() + ".png";
        }


        // Counts 0 and 2, and count 3 with an own colour, preview the plain photo. All other
        // counts preview the cropped finalPath.
        if (orderInfo.getCount() == 0 || orderInfo.getCount() == 2 || (orderInfo.getCount() == 3 && colorOption != null)) {
            multiPhotoView.updateData(photoPath, colorOptions, sizeSpec);
        } else {
            multiPhotoView.updateData(finalPath, colorOptions, sizeSpec);
        }

        new ConfirmDialog.DialogBuilder(this)
                .dismissOnTouchOutside(false).setHasShadow(false).asCustom(multiPhotoView).show();

    }


    /**
     * For unpaid or cancelled orders, a toggle that differs from the stored type is synced first
     * and this returns. Message 2 then calls back here with matching types.
     */
    public final void payOrSave() {
        if (orderInfo == null) {
            return;
        }
        if (orderInfo.getStatus() == 2 || orderInfo.getStatus() == 0) {
            if (orderInfo.getType() != exType) {
                uploadOrderInfo();
                return;
            }
            // The pay screen gets the local id with type 4 and oriType 1. needRefresh makes
            // onResumeRefresh reload the order on return.
            intent = new Intent(this, OrderPayActivity.class);
            intent.putExtra("orderId", orderInfo.getId());
            intent.putExtra("type", 4);
            intent.putExtra("oriType",1);
            startIntent(intent);
            needRefresh = true;
        } else if (orderInfo.getStatus() == 1) {
            // Paid orders follow the same chooser as sharing, but with progressType 2, which means
            // saving.
            if (SharedUtils.getIsMp(this).equals("1")) {
                Log.e("goPayAndSave: ", String.valueOf(miniLaunchView.isShow()));
                miniLaunchView.setType(1);
                miniLaunchView.setOnMiniLanchListener(new MiniLanuchView.MiniLanuchListener() {
                    @Override
                    public void onFirstAction() {
                        if (orderInfo.getNote() != null) {
                            launchMiniProgram();
                        } else {
                            uploadPhotoToOss();
                        }

                    }

                    @Override
                    public void onSecondAction() {
                        clickCount = 1;
                        progressType = 2;
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                    }
                });
                new ConfirmDialog.DialogBuilder(this)
                        .dismissOnTouchOutside(true).setHasShadow(false).asCustom(miniLaunchView).show();
            } else {
                clickCount = 1;
                progressType = 2;
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

    }

    /**
     * 获取订单详情
     */
    public final void fetchOrderDetails() {
        // Paid orders are not refetched. "T" orders query by server id alone, while "U" orders add
        // the order number.
        if (orderInfo == null || orderInfo.getStatus() == 1) {
            return;
        }

        String orderNo = orderInfo.getOrderNo();
        if (orderNo.startsWith("T")) {
            handleCallState(apiService.orderDetails(orderInfo.getUpdateTime()), 0);
        } else if (orderNo.startsWith("U")) {
            handleCallState(apiService.orderUserDetails(orderInfo.getUpdateTime(), orderNo), 0);
        }
    }

    /**
     * 取消订单
     */
    public final void cancelOrder() {
        // Cancels locally only. It writes status 2 by server id, updates the in-memory order,
        // hides the cancel button and posts event 40001.
        if (orderInfo == null) {
            return;
        }
        orderInfo.getOrderNo();
        ToastUtils.show(this, "取消订单成功");
        orderDao.updateOrderState(orderInfo.getUpdateTime(), 2);
        orderInfo.setStatus(2);
        primaryButton.setVisibility(View.GONE);
        if (orderInfo.getStatus() == 2) {
            secondaryButton.setText("重新提交");
        }

        postOrderEvent(40001);

    }


    /**
     * With more files than colours, the labels are "透明" (transparent) followed by each colour code
     * in list order.
     */
    public final void shareInchPhotos() {
        File dirFile = new File(inchDir);
        File[] dirFiles = dirFile.listFiles();
        if (dirFiles != null && dirFiles.length > 0) {
            if (dirFiles.length > 1) {
                ArrayList<String> colors = new ArrayList<>();
                if (dirFiles.length > colorOptions.size()) {
                    colors.add("透明");
                    for (int j = 0; j < colorOptions.size(); j++) {
                        colors.add(colorOptions.get(j).getCode());
                    }
                } else {
                    // Otherwise pos treats the own colour's id minus one as its index in
                    // colorOptions. The own colour's code goes first, colours before pos move up
                    // one slot, and later ones keep their index. For example, colours A, B, C with
                    // B own (id 2, pos 1) give labels B, A, C.
                    int pos = Math.toIntExact(colorOption.getId()) - 1;
                    for (int j = 0; j < colorOptions.size(); j++) {
                        colors.add("");
                    }
                    for (int k = 0; k < colorOptions.size(); k++) {
                        if (colorOptions.get(k).getName().equals(colorOption.getName())) {
                            colors.set(0, colorOptions.get(k).getCode());
                        } else {
                            if (k < pos) {
                                colors.set(k + 1, colorOptions.get(k).getCode());
                            } else {
                                colors.set(k, colorOptions.get(k).getCode());
                            }
                        }
                    }
                    sortByLabels(dirFiles);
                }

                // No more labels than files: an export cut short leaves the last colours out.
                String[] strings = colors.subList(0, Math.min(colors.size(), dirFiles.length)).toArray(new String[0]);

                shareColorView.setDatas(strings);
                shareColorView.setOnShareColorListener(new cc.idphoto.ai.app.view.shareColorView.OnShareColorListener() {
                    @Override
                    public void onColorSelected(int position) {
                        // The chosen label index picks the file at the same index in dirFiles.
                        SendUtils.shareMulti(new File[]{dirFiles[position]}, OrderPhotoDetailsActivity.this);
                    }

                    @Override
                    public void onConfirm() {

                    }
                });


                new ConfirmDialog.DialogBuilder(OrderPhotoDetailsActivity.this)
                        .dismissOnTouchOutside(false).setHasShadow(true).asCustom(shareColorView).show();
            } else {
                SendUtils.shareMulti(dirFiles, OrderPhotoDetailsActivity.this);
            }
        }

        // The loading popup is hidden whether or not anything was shared.
        uiHandler.sendEmptyMessage(1002);
    }


    /**
     * Puts the files in the order of the colour chooser's labels: the order's own colour
     * (<name>.png) first, then the others (<name>-<cloud id>.jpeg) as colorOptions lists them.
     */
    public final void sortByLabels(File[] files) {
        // A comparator subtracts label indexes, so a file named <name>.png, which has no '-'
        // suffix, gets -1 and sorts first. For example, "x-3.jpeg" takes the index of "-3.jpeg" in
        // the suffix list.
        List<String> suffixes = new ArrayList<>();
        for (IdphotoColor color : colorOptions) {
            suffixes.add("-" + color.getSort() + ".jpeg");
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return label(a) - label(b);
            }

            // -1 for <name>.png
            int label(File file) {
                String name = file.getName();
                return suffixes.indexOf(name.substring(Math.max(0, name.lastIndexOf('-'))));
            }
        });
    }

    /**
     * Copies each file to picturesPath/<orderNo>/inch/. Copies that already exist are skipped but
     * still scanned.
     */
    public final void saveInchPhotos() {

        if (FileUtils.isFolderExist(inchDir)) {

            try {
                File dirFile = new File(inchDir);
                File[] dirFiles = dirFile.listFiles();
                for (int i = 0; i < dirFiles.length; i++) {
                    if (dirFiles[i].isFile()) {
                        String secondFileName = "";
                        String filePathName = dirFiles[i].getAbsolutePath();
                        secondFileName = filePathName.substring(filePathName.lastIndexOf("/") + 1);

                        secondFileName = "inch/" + secondFileName;

                        if (!FileUtils.isFileExist(PathConfig.picturesPath + orderInfo.getOrderNo() + "/" + secondFileName)) {
                            FileUtils.copyFile(filePathName, PathConfig.picturesPath + orderInfo.getOrderNo() + "/" + secondFileName);
                        }
                        // Asks the media scanner to index each copy so it shows in the gallery.
                        Uri uri = Uri.fromFile(new File(PathConfig.picturesPath + orderInfo.getOrderNo() + "/" + secondFileName));
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(intent);
                    }
                }

                // Hides the loading popup after 100ms and shows the save notice after 500ms. Any
                // exception instead hides the popup and toasts "保存失败" (save failed).
                uiHandler.sendEmptyMessageDelayed(1002, 100);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSaveTipDialog();
                    }
                }, 500);
            } catch (Exception ex) {
                uiHandler.sendEmptyMessageDelayed(1002, 100);
                showDelayedToast("保存失败", 500);
            }
        }
    }

    /**
     * Works like shareInchPhotos, but reads the original photos from origDir.
     */
    public final void shareOrigPhotos() {
        File dirFile = new File(origDir);
        File[] dirFiles = dirFile.listFiles();
        if (dirFiles != null && dirFiles.length > 0) {
            if (dirFiles.length > 1) {
                ArrayList<String> colors = new ArrayList<>();
                if (dirFiles.length > colorOptions.size()) {
                    colors.add("透明");
                    for (int j = 0; j < colorOptions.size(); j++) {
                        colors.add(colorOptions.get(j).getCode());
                    }
                } else {
                    int pos = Math.toIntExact(colorOption.getId()) - 1;
                    for (int j = 0; j < colorOptions.size(); j++) {
                        colors.add("");
                    }
                    for (int k = 0; k < colorOptions.size(); k++) {
                        if (colorOptions.get(k).getName().equals(colorOption.getName())) {
                            colors.set(0, colorOptions.get(k).getCode());
                        } else {
                            if (k < pos) {
                                colors.set(k + 1, colorOptions.get(k).getCode());
                            } else {
                                colors.set(k, colorOptions.get(k).getCode());
                            }
                        }
                    }
                    sortByLabels(dirFiles);
                }

                String[] strings = colors.subList(0, Math.min(colors.size(), dirFiles.length)).toArray(new String[0]);

                shareColorView.setDatas(strings);
                shareColorView.setOnShareColorListener(new cc.idphoto.ai.app.view.shareColorView.OnShareColorListener() {
                    @Override
                    public void onColorSelected(int position) {
                        SendUtils.shareMulti(new File[]{dirFiles[position]}, OrderPhotoDetailsActivity.this);
                    }

                    @Override
                    public void onConfirm() {

                    }
                });


                new ConfirmDialog.DialogBuilder(this)
                        .dismissOnTouchOutside(false).setHasShadow(true).asCustom(shareColorView).show();
            } else {
                SendUtils.shareMulti(dirFiles, this);
            }
        }

        uiHandler.sendEmptyMessage(1002);
    }


    /**
     * Works like saveInchPhotos, but copies into the "orig/" subfolder.
     */
    public final void saveOrigPhotos() {

        if (FileUtils.isFolderExist(origDir)) {

            try {
                File dirFile = new File(origDir);
                File[] dirFiles = dirFile.listFiles();
                for (int i = 0; i < dirFiles.length; i++) {
                    if (dirFiles[i].isFile()) {
                        String secondFileName = "";
                        String filePathName = dirFiles[i].getAbsolutePath();
                        secondFileName = filePathName.substring(filePathName.lastIndexOf("/") + 1);

                        secondFileName = "orig/" + secondFileName;

                        if (!FileUtils.isFileExist(PathConfig.picturesPath + orderInfo.getOrderNo() + "/" + secondFileName)) {
                            FileUtils.copyFile(filePathName, PathConfig.picturesPath + orderInfo.getOrderNo() + "/" + secondFileName);
                        }
                        Uri uri = Uri.fromFile(new File(PathConfig.picturesPath + orderInfo.getOrderNo() + "/" + secondFileName));
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(intent);
                    }
                }

                uiHandler.sendEmptyMessageDelayed(1002, 100);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSaveTipDialog();
                    }
                }, 500);
            } catch (Exception ex) {
                uiHandler.sendEmptyMessageDelayed(1002, 100);
                showDelayedToast("保存失败", 500);
            }

        }

    }

    public final void showSaveTipDialog() {
        // Tells the user that the photos are in the public Pictures directory.
        String info = "已保存本地" + Environment.DIRECTORY_PICTURES + "文件下";
        new ConfirmDialog.DialogBuilder(OrderPhotoDetailsActivity.this)
                .asConfirm("保存提醒", info, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                    }
                }, true).show();
    }

    @Override
    public void onCloudImageUploaded(String orderUrl) {
        Log.e("onPrintUploadSuccess: ", "213");
        // A null or blank URL goes to resetPaymentState, which deletes the local order rows and
        // hides the loading popup.
        if (orderInfo == null || orderUrl == null || StringUtils.isBlank(orderUrl)) {
            resetPaymentState();
            return;
        }


        CloudOrderInfoBean bean = new CloudOrderInfoBean();

        // The bean carries the URL, the spec id, the order's print count as exType, the first
        // item's paper type, and the own colour's sort value when a colour is known.
        bean.setExImgUrl(orderUrl);
        bean.setKeyId(orderInfo.getExpressId());
        bean.setExType(orderInfo.getPrintCount());
        bean.setBuyNum(orderInfo.getOrderInfos().get(0).getPaperType());

        Log.e("onPrintUploadSuccess: ", String.valueOf(orderInfo.getOrderInfos().get(0).getPayTime()));
        // Refreshes colorOption from the first item's payTime before reading its sort value.
        if (orderInfo.getOrderInfos().get(0).getPayTime() > 0) {
            colorOption = orderDao.getColorByCloudId(orderInfo.getOrderInfos().get(0).getPayTime());
        }
        if (colorOption != null) {
            bean.setExId(colorOption.getSort());
        }
        Log.e("onPrintUploadSuccess: ", orderUrl);
        List<CloudOrderInfoBean> lists = new ArrayList<>();
        lists.add(bean);
        sendCloudOrderInfo(lists);
    }


    @Override
    public void onPrintUpload(String url) {
        Log.e("onPrintUploadSuccess: ", "213");
    }


    public final void launchMiniProgram() {
        // Cleared so that a later message 2 does not open the mini program a second time.
        uploadPending = false;

        String miniPath = String.valueOf(SharedUtils.getMpID(this));
        // For example, server id 42 with no user logged in gives
        // "pages/index/index?type=order&id=42&code=1".
        String path = "pages/index/index?type=order&id=" + orderInfo.getUpdateTime() + (UserContact.userBean == null ? "&code=1" : "");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniPath;
        req.path = path;                                                    // 拉资源路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版

        wxApi.sendReq(req);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static upload listener so the uploader no longer points at this activity.
        OssUploader.setOnAliOssUploadListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, goes to onBack and is consumed. Repeats
        // from a held key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPermissionAllowed() {
        // Continues only the flows that set clickCount to 1. It makes sure the pictures folder
        // exists, then shows the chooser whose callbacks are onSave and onShare.
        if (clickCount == 1) {
            if (!FileUtils.isFolderExist(PathConfig.picturesPath)) {
                FileUtils.makeFolders(PathConfig.picturesPath);
            }
            //显示保存提示
            new ConfirmDialog.DialogBuilder(this)
                    .asCustom(savePhotoView).show();
            // The view's second choice here is the large picture, not a share.
            savePhotoView.saveText.setText("标准尺寸");
            savePhotoView.shareText.setText("高清大图");

        }
    }

    @Override
    public void resetPaymentState() {
        // Deletes the order and its item rows by local id, then hides the loading popup. Errors
        // are swallowed.
        try {
            if (orderInfo != null) {
                orderDao.deleteOrderById(orderInfo.getId());
                orderDao.deleteOrderInfoByOrderId(orderInfo.getId());
            }
            uiHandler.sendEmptyMessage(1002);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSave() {
        // Saving starts with inch photos. Originals follow through onShare.
        photoSourceType = 1;
        generatePhotosIfMissing();
    }

    @Override
    public void onExportFailed() {
        // Hides the loading popup, toasts after 500ms and clears photoSourceType, so a later
        // message 20001 neither shares nor saves.
        uiHandler.sendEmptyMessage(1002);
        showDelayedToast("保存失败，请重试！", 500);
        photoSourceType = 0;
    }

    /**
     * 同步订单的状态
     */
    public final void syncOrderStatus() {
        // 先检查orderInfo是否为null
        if (orderInfo == null) {
            return;
        }

        // Called only from message 3 once orderDetails has data. Only a server status of 1 is
        // written locally. Any other mismatch keeps the local status, but still reloads the type
        // from the database, refreshes the buttons and posts event 40002.
        if (orderInfo.getStatus() != orderDetails.getData().getStatus()) {
            if (orderDetails.getData().getStatus() == 1) {
                orderDao.updateOrderState(orderDetails.getData().getId(), orderDetails.getData().getStatus());
                orderInfo.setStatus(orderDetails.getData().getStatus());
            }
            orderInfo.setType(orderDao.getOrderById(orderInfo.getId()).getType());
            updateActionButtons();
            postOrderEvent(40002);
        }
    }

    public final void showDelayedToast(String message, long delayMillis) {
        // A blank message is ignored. Anything else becomes message 1001 after the delay.
        if (StringUtils.isBlank(message)) {
            return;
        }
        pendingMessage = new Message();
        pendingMessage.what = 1001;
        pendingMessage.obj = message;
        uiHandler.sendMessageDelayed(pendingMessage, delayMillis);
    }

    public final void postOrderEvent(int eventType) {
        // Event 40001 follows a cancel and 40002 follows a status sync.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setCode(eventType);
        EventBus.getDefault().post(eventMessage);
    }

    // 1：取消订单结果 2：打印信息 3：订单详情 1001：提示 1002：隐藏loading 20001：图片生成完成
    public Handler uiHandler = new Handler(Looper.myLooper()) {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1001:
                    ToastUtils.show(OrderPhotoDetailsActivity.this, msg.obj.toString());
                    break;
                case 1:

                    // A zero state code marks the returned order as status 2, hides the cancel
                    // button and posts event 40001. Any other code only toasts that cancelling
                    // failed.
                    updateStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (updateStatusBean != null) {
                        if (updateStatusBean.getStateCode() == 0) {
                            ToastUtils.show(OrderPhotoDetailsActivity.this, "取消订单成功");
                            if (updateStatusBean.getData() != null) {
                                orderDao.updateOrderState(updateStatusBean.getData().getId(), 2);
                                primaryButton.setVisibility(View.GONE);
                                postOrderEvent(40001);
                            }
                        } else {
                            ToastUtils.show(OrderPhotoDetailsActivity.this, "取消订单失败");
                        }
                    }
                    break;

                case 2:
                    // When the answer holds an image URL and an upload is pending, the URL is
                    // stored as the order note and the mini program opens, so later taps can
                    // launch it directly.
                    printInfoBean = (OrderPrintInfoBean) msg.obj;
                    Log.e("handleMessage: ", "2");
                    if (printInfoBean != null) {
                        if (printInfoBean.getStateCode() == 0) {
                            if (printInfoBean.getData() != null) {
                                if (printInfoBean.getData().getInfo().getExImgUrl() != null) {
                                    if (uploadPending) {
                                        orderDao.updateOrderNote(printInfoBean.getData().getId(), printInfoBean.getData().getInfo().getExImgUrl());

                                        launchMiniProgram();
                                    }

                                }
                                // The stored total is the unit price, plus the multi price when
                                // the returned exType is 1. For example, 10 plus 5 is stored as
                                // 15.
                                float total;
                                if (sizeSpec != null) {
                                    total = sizeSpec.getRatio();
                                } else {

                                    if (originalSpec == null) {
                                        total = 2.88f;
                                    } else {
                                        total = originalSpec.getRatio();
                                    }
                                }

                                if (printInfoBean.getData().getInfo().getExType() == 1) {
                                    total += SharedUtils.getBaseMultiPrice(OrderPhotoDetailsActivity.this);
                                }
                                orderDao.updateOrderType(printInfoBean.getData().getId(), printInfoBean.getData().getInfo().getExType(), total);
                                if (orderInfo != null) {
                                    orderInfo.setType(printInfoBean.getData().getInfo().getExType());
                                    // For unpaid orders, payOrSave runs again, and since the types
                                    // now match it opens payment.
                                    if (orderInfo.getStatus() != 1) {
                                        payOrSave();
                                    }

                                    // After one second, a paid multi order hides its toggle and
                                    // total.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (orderInfo.getStatus() == 1 && orderInfo.getType() == 1) {
                                                multiToggleImage.setVisibility(View.GONE);
                                                multiTotalText.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    orderDetails = (OrderDetailsBean) msg.obj;

                    if (orderDetails != null && orderDetails.getStateCode() == 0) {
                        if (orderDetails.getData() != null)
                            syncOrderStatus();
                    }
                    break;
                case MSG_WHAT20001_STEP_COMPLETE:
                    // Dispatches on both flags. For example, progressType 2 with photoSourceType 1
                    // saves the inch photos. Both flags are reset afterwards in every case.
                    if (progressType == 1) {
                        if (photoSourceType == 1) {
                            shareInchPhotos();
                        } else if (photoSourceType == 2) {
                            shareOrigPhotos();
                        }
                    } else if (progressType == 2) {
                        if (photoSourceType == 1) {
                            saveInchPhotos();
                        } else if (photoSourceType == 2) {
                            saveOrigPhotos();
                        }
                    }

                    photoSourceType = 0;
                    progressType = 0;

                    break;
                case 1002:
                    dismissLoadingPopupIfVisible();
                    break;
            }
        }
    };

    /**
     * 压缩订单图片并上传到OSS
     */
    public final void uploadPhotoToOss() {
        // Reattaches the listener in case it has been cleared.
        showLoading("加载中...");
        OssUploader.setOnAliOssUploadListener(this);
        //默认路径的订单图路径
        if (FileUtils.isFileExist(PathConfig.orderPhoto + orderInfoItems.get(0).getName() + ".png")) {
            photoPath = PathConfig.orderPhoto + orderInfoItems.get(0).getName() + ".png";
        } else {
            photoPath = PathConfig.orderWphoto + orderInfoItems.get(0).getName() + ".png";
        }
        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);

        // For count 1, the background is redrawn with a fully transparent colour. The size used is
        // the spec's pixel size when a spec is known, otherwise the bitmap's own size.
        if (orderInfo.getCount() == 1) {//底板
            if (sizeSpec != null) {
                bitmap = BitmapUtils.changeBackground(bitmap, sizeSpec.getDpi(), sizeSpec.getPrintType(), Color.parseColor("#00000000"));
            } else {
                bitmap = BitmapUtils.changeBackground(bitmap, bitmap.getWidth(), bitmap.getHeight(), Color.parseColor("#00000000"));
            }
        }

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        Matrix matrix = new Matrix();

        float scaleWidth = 1.0f;
        float scaleHeight = 1.0f;
        // Widths above 600 are halved and widths below 500 grow by 1.5; 500 to 600 stays as is.
        // For example, an 800×1000 photo becomes 400×500, and a 400-wide one becomes 600 wide.
        if (width > 600) {
            scaleWidth = 0.5f;
            scaleHeight = 0.5f;
        } else if (width < 500) {
            scaleWidth = 1.5f;
            scaleHeight = 1.5f;
        }

        matrix.postScale(scaleWidth, scaleHeight);

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
        if (bitmap != null) {
            Log.e("run: ", "2");
            // The scaled bitmap goes to its own "img" file, so the order photo keeps its size.
            BitmapUtils.saveBitmap(PathConfig.orderPhoto + "img" + orderInfoItems.get(0).getName() + ".png", bitmap);

            // The loading popup stays up until the upload callback reaches onCloudImageUploaded or
            // resetPaymentState.
            OssUploader.uploadFile(this, PathConfig.orderPhoto + "img" + orderInfoItems.get(0).getName() + ".png", "orig/" + DateUtils.today() + "/" + orderInfo.getOrderInfos().get(0).getName() + ".png");

        }
    }

    /**
     * 根据是否存在寸图设置布局
     */
    public final void layoutPhotoIfReady() {
        // The preview is laid out when expressId is 0, or when count is 2 with no own colour.
        // Otherwise it needs a known spec.
        if (orderInfo.getExpressId() != 0 && !(orderInfo.getCount() == 2 && orderInfoItems.get(0).getPayTime() == 0)) {
            if (sizeSpec != null) {//有规格（寸图）
                layoutPhotoPreview();
            }
        } else {
            layoutPhotoPreview();
        }

    }

    /**
     * 调整预览图
     */
    public final void layoutPhotoPreview() {
        int previewHeight;
        previewLayout.setVisibility(View.GONE);
        // The preview width is 63/140 of screenWidth, so 864 gives 388 after integer division.
        int previewWidth = screenWidth * 63 / 140;

        Bitmap photoBitmap;
        if (FileUtils.isFileExist(photoPath)) {
            photoBitmap = BitmapFactory.decodeFile(photoPath);
        } else {
            photoBitmap = null;
        }


        if (sizeSpec != null) {//有sizeSpec 按照实际大小设置宽高比
            // The height follows the spec's printType/dpi ratio. For example, 388 × 400 / 300
            // gives 517.
            previewHeight = previewWidth * sizeSpec.getPrintType() / sizeSpec.getDpi();
        } else {//没有sizeSpec按照原图设置宽高比
            // Without a spec, the photo's own ratio is used and its pixel size replaces the size
            // text. With no photo file the height is 0.
            if (photoBitmap != null) {
                previewHeight = previewWidth * photoBitmap.getHeight() / photoBitmap.getWidth();
                sizeText.setText(photoBitmap.getWidth() + "×" + photoBitmap.getHeight() + "px");
            } else {
                previewHeight = 0;
            }
        }
        RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(previewWidth, previewHeight);
        photoParams.setMargins(0, 0, 0, 0);//4个参数按顺序分别是左上右下
        photoParams.addRule(RelativeLayout.CENTER_IN_PARENT);//此处设置照片居中显示
        photoContainer.setLayoutParams(photoParams);//将父容器大小固定为完整照片的大小

        if (colorOption != null) {//有底色
            // The colour's name is parsed as a colour string and fills the container behind the
            // photo.
            photoContainer.setBackgroundColor(Color.parseColor(colorOption.getName()));
        } else {
            photoContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }

        if (photoBitmap != null) {
            // The image keeps the photo's aspect ratio and sits at the bottom centre of the
            // container. The tx string is drawn onto it as a watermark before it is shown.
            int imageHeight = previewWidth * photoBitmap.getHeight() / photoBitmap.getWidth();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(previewWidth, imageHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);

            photoBitmap = BitmapUtils.addWatermark(photoBitmap, getString(R.string.tx));
            photoImage.setLayoutParams(params);
            photoImage.setImageBitmap(photoBitmap);
        }
    }


}
