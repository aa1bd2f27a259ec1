/*
 * Lets the user choose how many print copies of one ID photo to order, shows the price, and
 * submits the order through a chain of network replies. Submitting first creates a remote order,
 * either as a signed-in user with a token or with a timestamp-signed set of fields. handleResponse
 * forwards each reply to uiHandler, which on success stores a local order priced with a copy
 * discount and sends an order update that carries the delivery address. An OrderPrintInfoBean
 * reply with state 0 leads to doPrint, which records the order details, copies the photo files
 * into the order folders and opens the details page (beta mode) or the pay page. The fields
 * photoSpec, sizeInfo, colorInfo, order, takeAddr and copies are read by every one of these steps.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.database.Idphoto;
import app.database.IdphotoColor;
import app.database.IdphotoOrder;
import app.database.IdphotoPrint;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.CityListsBean;
import com.telririx.lib.bean.CloudOrderInfoBean;
import com.telririx.lib.bean.CreateOrderBean;
import com.telririx.lib.bean.OrderPrintInfoBean;
import com.telririx.lib.bean.OrderUpdateInfoBean;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.TencentConfig;
import com.telririx.lib.utils.UserContact;

import config.PathConfig;


import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fills in the hooks of IdphotoBaseActivity; requestHeaders, apiService, customApiService, intent
 * and the loading popup are inherited rather than declared here.
 */
public class IdphotoPrintActivity extends IdphotoBaseActivity {
    /**
     * Local database id of the spec from the "id" extra; 0 means none and skips the spec and print
     * size lookup.
     */
    public long photoId;
    /**
     * Local id of the chosen color from the "colorId" extra; 0 skips the color lookup.
     */
    public long colorId;
    /**
     * Base file name, without .png, used to find every photo file in the PathConfig folders and to
     * build the update image URL.
     */
    public String idphotoName;
    /**
     * Passed to the local order and to the pay and details pages, and decides in copyImageFiles
     * whether crop images are copied (1, or 3 without a color).
     */
    public int printType;
    /**
     * Starts at 1, and the minus button never takes it below 1.
     */
    public int copies = 1;
    /**
     * Only the price shown on screen; the price stored on the order is recomputed in
     * buildCloudOrder.
     */
    public float totalPrice = 0;
    public String photoPath;
    public Idphoto photoSpec;
    /**
     * Holds the unit price and paper type; without it no price is computed and no order is built.
     */
    public IdphotoPrint sizeInfo;
    /**
     * Optional; when present its sort value is sent as exId.
     */
    public IdphotoColor colorInfo;
    /**
     * Local order created after the remote order succeeds; deleted again if the print info reply
     * fails.
     */
    public IdphotoOrder order;
    /**
     * Preview image: the matWInch file if present, else the matInch file.
     */
    public String photoFile;
    public String previewPath;
    public IdphotoDatabaseManager dao;
    public String tempTextOne = "";
    public String tempTextTwo = "";
    /**
     * Usable width in px, split 2:3 between the photo and its container in displayPhoto.
     */
    public int screenWidth;

    public TakeAddrBean takeAddr;
    public CityListsBean cityLists;
    public CreateOrderBean createOrder;
    public OrderUpdateInfoBean updateInfo;
    public OrderPrintInfoBean printInfo;
    /**
     * Each reply gets a new Message, so a message already queued is never changed.
     */
    public Message pendingMessage;

    /**
     * Rebuilds the address block from the JSON saved in SharedUtils; it first shows the no-address
     * layout, so an empty or unparsable entry leaves the address details hidden.
     */
    @Override
    public void onResumeRefresh() {
        layoutNoAddr.setVisibility(View.VISIBLE);
        layoutAddrInfo.setVisibility(View.GONE);
        String str = SharedUtils.getTakeAddr(this);
        if (!StringUtils.isEmpty(str)) {
            // Gson returns null for text such as "null", hence the check below.
            takeAddr = new Gson().fromJson(str, TakeAddrBean.class);
            if (takeAddr != null) {
                layoutNoAddr.setVisibility(View.GONE);
                layoutAddrInfo.setVisibility(View.VISIBLE);
                tvReceiverName.setText(takeAddr.getName());
                if (!StringUtils.isEmpty(takeAddr.getMobile())) {
                    tvReceiverName.append("  " + takeAddr.getMobile());
                }
                tvAddress.setText(takeAddr.getArea());
                if (!StringUtils.isEmpty(takeAddr.getAddr())) {
                    tvAddress.append(" " + takeAddr.getAddr());
                }
            }
        }
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_print);
    }

    /**
     * Binds every view field; the price, address and beta code all use these, so this has to run
     * before any of them touch the views.
     */
    @Override
    public void initViews() {
        super.initViews();
        ivPhoto = findViewById(R.id.iv_photograph);
        tvPhotoName = findViewById(R.id.tv_idphoto_name);
        tvUnitPrice = findViewById(R.id.tv_unit_price);
        tvSizeInfo = findViewById(R.id.tv_size_info);
        tvPageCount = findViewById(R.id.tv_page_count);
        layoutPhoto = findViewById(R.id.layout_photograph);

        btnMinus = findViewById(R.id.btn_minus);
        btnPlus = findViewById(R.id.btn_plus);
        tvCount = findViewById(R.id.tv_count);

        layoutNoAddr = findViewById(R.id.layout_no_addr);
        layoutAddrInfo = findViewById(R.id.layout_addr_info);
        tvReceiverName = findViewById(R.id.tv_address_info);
        tvAddress = findViewById(R.id.tv_address_user_info);

        tvTotalPrice = findViewById(R.id.tv_total_price);
        tvDiscount = findViewById(R.id.tv_discount);
        btnSubmit = findViewById(R.id.btn_submit);
        tvOriginalPrice = findViewById(R.id.tv_original_price);
        tvBetaTag = findViewById(R.id.tv_beta_tag);
    }

    /**
     * Display setup: strike-through on the original price, the price text, the city list cache and
     * the beta labels.
     */
    @Override
    public void setViews() {
        setBoldText(tvPhotoName);
        tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // updatePriceViews does nothing while photoSpec is still null, so the price shows only
        // once initData has loaded the spec.
        updatePriceViews();

        // City data is fetched only when nothing is cached; case 1 of uiHandler stores the reply.
        if (SharedUtils.getCityData(this) == null ) {
            loadCityList();
        }

        // In beta mode the submit label and tag change, and totals elsewhere are shown as zero.
        if (SharedUtils.getBeta(this)) {
            btnSubmit.setText("内测冲印");
            tvBetaTag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the launch extras, loads spec, print size and color from the local database and picks
     * the preview file.
     */
    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.home_title_four));
        photoId = getIntent().getLongExtra("id", 0);
        colorId = getIntent().getLongExtra("colorId", 0);
        idphotoName = getIntent().getStringExtra("idphotoName");
        Log.e("initDatas: ", idphotoName);
        photoPath = getIntent().getStringExtra("photoPath");
        printType = getIntent().getIntExtra("type", 0);

        // 添加冲印规格信息
        dao = IdphotoDatabaseManager.getInstance(this);
        if (photoId > 0) {
            photoSpec = dao.getIdphotoById(photoId);
            if (photoSpec != null) {
                // The print size is looked up by the spec's status value, not by its id.
                sizeInfo = dao.getPrintByCloudId(photoSpec.getStatus());
            }
        }

        // 添加冲印颜色信息
        if (colorId > 0) {
            colorInfo = dao.getColorById(colorId);
        }

        // For example a 1080 px screen at 3x density loses 79dp = 237 px, leaving 843 px.
        screenWidth = BaseApplication.screenWidth - (int) (DisplayUtils.dp2px(this, 79));

        // The matWInch file is preferred over matInch when it exists; previewPath gets the same
        // choice below.
        if (FileUtils.isFileExist(PathConfig.matWInch + idphotoName + ".png")) {
            photoFile = PathConfig.matWInch + idphotoName + ".png";
        } else {
            photoFile = PathConfig.matInch + idphotoName + ".png";
        }
        if (FileUtils.isFileExist(PathConfig.matWInch + idphotoName + ".png")) {
            previewPath = PathConfig.matWInch + idphotoName + ".png";
        } else {
            previewPath = PathConfig.matInch + idphotoName + ".png";
        }

        tvCount.setText("" + copies);

        layoutAddrInfo.setVisibility(View.GONE);

        // Cloud settings are loaded from SharedUtils only if nothing has set them yet.
        if (TencentConfig.tencentCloudBean == null) {
            TencentConfig.tencentCloudBean = SharedUtils.getTencentCloud(this);
        }
    }

    /**
     * Runs for each successful reply, tags the body by its class (1 city list, 2 created order, 3
     * print info) and posts it to uiHandler so the UI work runs on its looper; a body of any other
     * class keeps what 0, which uiHandler ignores.
     */
    @Override
    public void handleResponse(Response response, int type) {
        Log.e("onSuccess0: ", String.valueOf(type));
        super.handleResponse(response, type);
        pendingMessage = new Message();
        Log.e("onSuccess: ", response.body().toString());
        if (response.body() instanceof CityListsBean) {
            pendingMessage.what = 1;
        } else if (response.body() instanceof CreateOrderBean) {
            pendingMessage.what = 2;
        } else if (response.body() instanceof OrderPrintInfoBean) {
            pendingMessage.what = 3;
        }
        pendingMessage.obj = response.body();
        uiHandler.sendMessage(pendingMessage);
    }

    /**
     * Bound to the looper of the thread that constructs the activity, normally the main thread;
     * code 1002 closes the loading popup, both as the delayed timeout and after each failure path.
     */
    public Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            Log.e("handleMessage2: ", String.valueOf(msg.what));
            int what = msg.what;
            switch (what) {
                case 1: {
                    cityLists = (CityListsBean) msg.obj;
                    // Only state 0 with data is cached; any other reply is dropped without a
                    // message.
                    if (cityLists != null && cityLists.getStateCode() == 0) {
                        if (cityLists.getData() != null) {
                            SharedUtils.setCityData(IdphotoPrintActivity.this, new Gson().toJson(cityLists.getData()));
                        }
                    }
                    break;
                }
                case 2: {
                    createOrder = (CreateOrderBean) msg.obj;
                    if (createOrder != null) {
                        // On success no 1002 is sent here, so the popup is left to the later steps
                        // or the 6 second timer.
                        if (createOrder.getStateCode() == 0) {
                            buildCloudOrder();
                        } else {
                            // State 99999 is never shown; 80003 shows a fixed retry message
                            // instead of the server text, and any other code shows the server
                            // message if it has one.
                            if (createOrder.getStateCode() != 99999) {
                                if (!StringUtils.isEmpty(createOrder.getMsg())) {
                                    if (createOrder.getStateCode() == 80003) {
                                        ToastUtils.show(IdphotoPrintActivity.this, "创建失败，请重试");
                                    } else {
                                        ToastUtils.show(IdphotoPrintActivity.this, createOrder.getMsg());
                                    }
                                }
                            }
                            sendEmptyMessage(1002);
                        }
                    } else {
                        sendEmptyMessage(1002);
                    }
                    break;
                }
                case 3: {
                    printInfo = (OrderPrintInfoBean) msg.obj;
                    if (printInfo != null) {
                        Log.e("handleMessage3: ", String.valueOf(printInfo.getMsg()));
                        // State 0 records the order and copies its files through doPrint.
                        if (printInfo.getStateCode() == 0) {
                            doPrint();
                        } else {
                            if (printInfo.getStateCode() != 99999) {
                                if (!StringUtils.isEmpty(printInfo.getMsg())) {
                                    ToastUtils.show(IdphotoPrintActivity.this, printInfo.getMsg());
                                }
                            }
                            // On failure the local order from buildCloudOrder and its detail rows
                            // are deleted so no half-built order stays behind; order is null when
                            // none was built.
                            if (order != null) {
                                dao.deleteOrderInfoByOrderId(order.getId());
                                dao.deleteOrderById(order.getId());
                            }
                            sendEmptyMessage(1002);
                        }
                    } else {
                        if (order != null) {
                            dao.deleteOrderInfoByOrderId(order.getId());
                            dao.deleteOrderById(order.getId());
                        }
                        sendEmptyMessage(1002);
                    }
                    break;
                }
                // Also reached from the delayed timeout posted by createOrderRequest, so it can
                // run after the popup has already closed.
                case 1002: {
                    dismissLoadingPopupIfVisible();
                    break;
                }
            }
        }
    };

    /**
     * Both address layouts and the three buttons are handled in onClick.
     */
    @Override
    public void setListeners() {
        btnMinus.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        layoutNoAddr.setOnClickListener(this);
        layoutAddrInfo.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    /**
     * Points customApiService at the config host before asking for the city list; the reply
     * arrives as case 1.
     */
    public final void loadCityList() {
        initCustomApiService("https://api.config.example/");
        Call<CityListsBean> listCall = customApiService.cityLists();
        handleCallState(listCall, 0);
    }

    /**
     * Sends the create-order call in one of two forms and posts 1002 after 6 seconds as a timeout
     * for the loading popup. It returns at once without a spec; with neither a signed-in user nor
     * a stored photo ID no request is sent, though the timeout is still posted.
     */
    public final void createOrderRequest() {
        Log.e(String.valueOf(1), this.getString(R.string.menu_next));
        if (photoSpec == null) {
            return;
        }
        // requestHeaders is replaced on each call so fields from an earlier request never carry
        // over; type, keyId (the spec's deleteTime value) and source go with both forms.
        requestHeaders = new HashMap<>();
        requestHeaders.put("type", 9);
        requestHeaders.put("keyId", "" + photoSpec.getDeleteTime());
        requestHeaders.put("source", "AI证件照OP");
        if (colorInfo != null) {
            requestHeaders.put("exId", colorInfo.getSort());
        }
        // A user who is signed in and has not quit sends a token; otherwise the photo ID form
        // below is used.
        if (UserContact.userBean != null && !SharedUtils.getUserInfoQuit(this)) {
            showLoading(this.getString(R.string.menu_next));
            Map<String, String> params = new HashMap<>();
            params.put("token", UserContact.userBean.getToken());
            Call<CreateOrderBean> createOrderBeanCall = apiService.createUserOrder(requestHeaders, params);
            handleCallState(createOrderBeanCall, 0);
        } else {
            if (!StringUtils.isEmpty(SharedUtils.getPhotoID(this))) {
                showLoading(this.getString(R.string.menu_next));
                // Whole seconds, e.g. 12345678 ms becomes "12345"; the same string goes to
                // NativeUtils and to the timestamp field so both match.
                String timeStamp = "" + (System.currentTimeMillis() / 1000);
                String md5 = NativeUtils.getProjectState(SharedUtils.getPhotoID(this), timeStamp);
                requestHeaders.put("sys", "android");
                requestHeaders.put("timestamp", timeStamp);
                requestHeaders.put("state", md5);
                requestHeaders.put("codeId", SharedUtils.getPhotoID(this));
                Call<CreateOrderBean> beanCall = apiService.createOrder("cc.idphoto.ai.app", requestHeaders);
                handleCallState(beanCall, 0);
            }
        }
        // 6秒后关闭加载框
        uiHandler.sendEmptyMessageDelayed(1002, 6000L);
    }

    /**
     * Stores the created order locally, sets its price and sends the update; nothing is sent if
     * the local insert fails or sizeInfo is null, leaving only the 6 second timer to close the
     * popup.
     */
    public final void buildCloudOrder() {
        order = dao.insertBasicOrder(createOrder.getData(), printType);
        if (order != null) {
            if (sizeInfo != null) {
                // Discount tiers: 2 copies pay 80 percent, 3 or more pay 70 percent; for example
                // unit price 10 with 3 copies gives 30 × 0.7 = 21.
                float orderPrice = sizeInfo.getPrice() * copies;
                if (copies >= 3) {
                    // 3份及以上，7折
                    orderPrice = orderPrice * 0.7f;
                } else if (copies >= 2) {
                    // 2份，8折
                    orderPrice = orderPrice * 0.8f;
                }
                // The returned order is the one used from here on.
                order = dao.updateOrderPrice(order, orderPrice);
                CloudOrderInfoBean infoBean = new CloudOrderInfoBean();
                // The info bean takes the order's expressId as keyId and its printCount as exType.
                infoBean.setKeyId(order.getExpressId());
                infoBean.setExType(order.getPrintCount());
                infoBean.setBuyNum(copies);
                if (colorInfo != null) {
                    infoBean.setExId(colorInfo.getSort());
                }
                // updateCloudOrder reads only the first element.
                List<CloudOrderInfoBean> list = new ArrayList<>();
                list.add(infoBean);
                updateCloudOrder(list);
            }
        }
    }

    /**
     * Opens the pay page for the local order, then deletes the working photo folders and closes
     * this screen; copyImageFiles has to run first, since the clean-up removes the folders it
     * copies from.
     */
    public final void openPayPage() {
        if (order != null) {
            intent = new Intent(this, OrderPayActivity.class);
            intent.putExtra("orderId", order.getId());
            intent.putExtra("type", printType);
            startIntent(intent);
            clearTempFiles();
            finish();
        }
    }

    /**
     * Copies each existing working image into the order folders as idphotoName.png, deleting an
     * older copy at the target first; a source that does not exist is skipped.
     */
    public final void copyImageFiles() {
        String orderImagePath = PathConfig.orderPhoto;
        String reorgImagePath = PathConfig.orderCut;
        String reorgIllustrationPath = PathConfig.orderWCut;
        String orderIllustrationPath = PathConfig.orderWPhoto;

        String printSource;
        String illustrationSource;
        // The beauty version wins over the plain matting version when both exist.
        if (FileUtils.isFileExist(PathConfig.matBeauty + idphotoName + ".png")) {
            printSource = PathConfig.matBeauty + idphotoName + ".png";
        } else {
            printSource = PathConfig.mattingIdphoto + idphotoName + ".png";
        }
        if (FileUtils.isFileExist(printSource)) {
            if (FileUtils.isFileExist(orderImagePath + idphotoName + ".png")) {
                FileUtils.deleteFile(orderImagePath + idphotoName + ".png");
            }
            FileUtils.copyFile(printSource, orderImagePath + idphotoName + ".png");
        }

        if (FileUtils.isFileExist(PathConfig.matWBeauty + idphotoName + ".png")) {
            illustrationSource = PathConfig.matWBeauty + idphotoName + ".png";
        } else {
            illustrationSource = PathConfig.mattingWidphoto + idphotoName + ".png";
        }

        if (FileUtils.isFileExist(illustrationSource)) {
            if (FileUtils.isFileExist(orderIllustrationPath + idphotoName + ".png")) {
                FileUtils.deleteFile(orderIllustrationPath + idphotoName + ".png");
            }
            FileUtils.copyFile(illustrationSource, orderIllustrationPath + idphotoName + ".png");
        }

        // The inch layouts go to the order cut folders.
        if (FileUtils.isFileExist(PathConfig.matInch + idphotoName + ".png")) {
            if (FileUtils.isFileExist(reorgImagePath + idphotoName + ".png")) {
                FileUtils.deleteFile(reorgImagePath + idphotoName + ".png");
            }
            FileUtils.copyFile(PathConfig.matInch + idphotoName + ".png", reorgImagePath + idphotoName + ".png");
        }

        if (FileUtils.isFileExist(PathConfig.matWInch + idphotoName + ".png")) {
            if (FileUtils.isFileExist(reorgIllustrationPath + idphotoName + ".png")) {
                FileUtils.deleteFile(reorgIllustrationPath + idphotoName + ".png");
            }
            FileUtils.copyFile(PathConfig.matWInch + idphotoName + ".png", reorgIllustrationPath + idphotoName + ".png");
        }
        // The original comes from originalPath when present, otherwise from the photoPath extra.
        if (FileUtils.isFileExist(PathConfig.originalPath + idphotoName + ".png")) {
            if (FileUtils.isFileExist(PathConfig.orderOrigi + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderOrigi + idphotoName + ".png");
            }
            FileUtils.copyFile(PathConfig.originalPath + idphotoName + ".png", PathConfig.orderOrigi + idphotoName + ".png");
        } else if (FileUtils.isFileExist(photoPath)) {
            if (FileUtils.isFileExist(PathConfig.orderOrigi + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderOrigi + idphotoName + ".png");
            }
            FileUtils.copyFile(photoPath, PathConfig.orderOrigi + idphotoName + ".png");
        }
        // Crop images are copied only for type 1, or type 3 without a color, and without the
        // delete step used above.
        if (printType == 1 || (printType == 3 && colorInfo == null)) {
            if (FileUtils.isFileExist(PathConfig.mattingCrop + idphotoName + ".png")) {
                FileUtils.copyFile(PathConfig.mattingCrop + idphotoName + ".png", PathConfig.orderCrop + idphotoName + ".png");
            }
            if (FileUtils.isFileExist(PathConfig.mattingWcrop + idphotoName + ".png")) {
                FileUtils.copyFile(PathConfig.mattingWcrop + idphotoName + ".png", PathConfig.orderWCrop + idphotoName + ".png");
            }
        }
    }

    /**
     * Does nothing without print data or a local order. It saves the print details under the order
     * id and copies files; beta mode then sets the order state to 1 by its updateTime value and
     * opens the details page, while normal mode goes to payment.
     */
    public final void doPrint() {
        if (printInfo.getData() != null && order != null) {
            dao.insertOrderInfoFromPrint(printInfo, order.getId(), idphotoName);
            copyImageFiles();
            if (SharedUtils.getBeta(this)) {
                dao.updateOrderState(order.getUpdateTime(), 1);
                intent = new Intent(this, OrderPrintDetailsActivity.class);
                intent.putExtra("type", printType);
                intent.putExtra("id", order.getId());
                startIntent(intent);
            } else {
                openPayPage();
            }
        }
    }

    /**
     * Sends copies, image URL and address, choosing the request form by the first letter of the
     * order number: T uses the signed photo ID fields, U uses the user token, and any other prefix
     * sends nothing.
     */
    public final void updateCloudOrder(List<CloudOrderInfoBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (order == null) {
            return;
        }
        requestHeaders = new HashMap<>();
        CloudOrderInfoBean cloudOrderInfoBean = list.get(0);
        // The id field carries the order's updateTime value.
        requestHeaders.put("id", "" + order.getUpdateTime());
        // Built from today's date from DateUtils and idphotoName.
        requestHeaders.put("exImgUrl", "http://img.cdn.example/cc.idphoto.ai.app/orig/" + DateUtils.today() + "/" + idphotoName + ".png");
        requestHeaders.put("buyNum", cloudOrderInfoBean.getBuyNum());
        if (takeAddr != null) {
            requestHeaders.put("name", takeAddr.getName());
            requestHeaders.put("mobile", takeAddr.getMobile());
            // Area and street go in one addr field, joined by the literal separator shown.
            requestHeaders.put("addr", takeAddr.getArea() + "&039" + takeAddr.getAddr());
        }
        String orderNo = order.getOrderNo();
        if (orderNo.startsWith("T")) {
            String timeStamp = "" + (System.currentTimeMillis() / 1000);
            String md5 = NativeUtils.getProjectState(SharedUtils.getPhotoID(this), timeStamp);
            requestHeaders.put("sys", "android");
            requestHeaders.put("timestamp", timeStamp);
            requestHeaders.put("state", md5);
            requestHeaders.put("codeId", SharedUtils.getPhotoID(this));
            Log.e("params", requestHeaders.toString());
            handleCallState(apiService.updateOrderInfo("cc.idphoto.ai.app", requestHeaders), 1);
        } else if (orderNo.startsWith("U")) {
            Map<String, String> params = new HashMap<>();
            params.put("token", UserContact.userBean.getToken());
            handleCallState(apiService.updateUserOrderInfo(requestHeaders, params), 1);
        }
    }

    /**
     * Both address layouts open the add-address screen; the saved address is read back by
     * onResumeRefresh.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_no_addr:
            case R.id.layout_addr_info: {
                // 新增地址
                openActivity(AddAddrActivity.class);
                break;
            }
            case R.id.btn_submit: {
                // An order cannot be submitted without a delivery address.
                if (takeAddr == null) {
                    ToastUtils.show(this, "收货地址不能为空");
                    return;
                }
                createOrderRequest();
                break;
            }
            case R.id.btn_minus: {
                // Keeps copies at 1 or more.
                if (copies <= 1) {
                    return;
                }
                changeCopies(-1);
                break;
            }
            case R.id.btn_plus: {
                changeCopies(1);
                break;
            }
        }
    }

    /**
     * View fields bound in initViews.
     */
    public TextView tvCount;
    public ImageButton btnMinus, btnPlus;
    public RelativeLayout layoutPhoto;
    public ImageView ivPhoto;
    public TextView tvPhotoName, tvUnitPrice, tvSizeInfo, tvPageCount;

    public RelativeLayout layoutNoAddr, layoutAddrInfo;
    public TextView tvReceiverName, tvAddress;

    public TextView tvTotalPrice, tvDiscount, tvOriginalPrice;

    public TextView btnSubmit, tvBetaTag;

    /**
     * Fills name, size and price for the current spec, then loads the preview; an exception while
     * setting text is swallowed so the preview still loads.
     */
    public final void updatePriceViews() {
        if (photoSpec != null) {
            try {
                if (!StringUtils.isEmpty(photoSpec.getName())) {
                    tvPhotoName.setText(photoSpec.getName());
                }
                // The pixel pair comes from the spec's dpi and printType values, followed by width
                // and height in mm.
                tvSizeInfo.setText(
                        photoSpec.getDpi() + "×" + photoSpec.getPrintType() + "px | " +
                        photoSpec.getWidth() + "×" + photoSpec.getHeight() + "mm"
                );
                if (sizeInfo != null) {
                    // Unit price times copies without the tier discount, which changeCopies
                    // applies.
                    totalPrice = sizeInfo.getPrice() * copies;
                    tvUnitPrice.setText("¥" + sizeInfo.getPrice());
                    tvPageCount.setText("冲印版数（" + sizeInfo.getPaperType() + "张/版）:");
                }
                tvTotalPrice.setText("¥" + totalPrice);
                // The saved amount starts as a fixed text; changeCopies recomputes it for 2 or
                // more copies.
                tvDiscount.setText("已优惠¥3.88");
                // Beta mode shows a zero total whatever the price.
                if (SharedUtils.getBeta(this)) {
                    tvTotalPrice.setText("¥" + 0);
                }
            } catch (Exception ignore) {

            }
            loadPhotoBitmap();
        }
    }

    /**
     * Loads photoFile as a Bitmap with both Glide caches skipped, so a file rewritten at the same
     * path is read fresh, and passes it to displayPhoto.
     */
    public final void loadPhotoBitmap() {
        if (FileUtils.isFileExist(photoFile)) {
            Glide.with(this)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(photoFile)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                displayPhoto(resource);
                            }
                        }
                    });
        }
    }

    /**
     * Sizes the preview to two fifths of screenWidth with the bitmap's aspect ratio and gives the
     * container the rest of the width; nothing changes until sizeInfo is known.
     */
    public final void displayPhoto(Bitmap resource) {
        if (resource != null && sizeInfo != null) {
            int w = screenWidth * 2 / 5;
            // For example screenWidth 843 gives w 337; a 295×413 bitmap then gets h = 337 × 413 /
            // 295 = 471 in integer math.
            int h = (w * resource.getHeight()) / resource.getWidth();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
            // Papers holding more than 3 photos get an 8dp margin above and below, others 10dp.
            int margin = sizeInfo.getPaperType() > 3 ? 8 : 10;
            layoutParams.setMargins(
                0, (int) DisplayUtils.dp2px(this, margin),
                0, (int) DisplayUtils.dp2px(this, margin)
            );
            ivPhoto.setLayoutParams(layoutParams);
            ivPhoto.setImageBitmap(resource);
            // With w 337 the container is 843 − 337 = 506 px wide and as tall as the image plus
            // both margins.
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(screenWidth - w, (int) (h + DisplayUtils.dp2px(this, margin) * 2));
            containerParams.setMargins((int) DisplayUtils.dp2px(this, 15), 0, 0, 0);
            layoutPhoto.setLayoutParams(containerParams);
        }
    }

    /**
     * Adds number to copies and refreshes count, total and saved amount; callers keep copies at
     * least 1, and it does nothing before sizeInfo is set.
     */
    public final void changeCopies(int number) {
        if (sizeInfo == null) {
            return;
        }
        copies += number;
        tvCount.setText("" + copies);
        totalPrice = sizeInfo.getPrice() * copies;
        // The saved amount uses the undiscounted total, so it must come before totalPrice is
        // scaled below; unit price 10 with 2 copies gives 0.2 × 20 + 3.88 = 7.88.
        float discount = 0;
        if (copies > 1) {
            if (copies <= 2) {
                discount = 0.2f * totalPrice + 3.88f;
            } else {
                discount = 0.3f * totalPrice + 3.88f;
            }
        }
        // Same tiers as buildCloudOrder: 2 copies give 20 × 0.8 = 16.
        if (copies <= 1) {
            totalPrice = totalPrice;
        } else if (copies >= 3) {
            totalPrice = totalPrice * 0.7f;
        } else {
            totalPrice = totalPrice * 0.8f;
        }
        tvDiscount.setText("已优惠¥3.88");
        // One copy shows the raw float text, e.g. ¥10.0; more copies are rounded half up to two
        // places, e.g. ¥16.00.
        if (copies == 1) {
            tvTotalPrice.setText("¥" + totalPrice);
        } else {
            BigDecimal totalFormat = new BigDecimal(totalPrice).setScale(2, RoundingMode.HALF_UP);
            tvTotalPrice.setText("¥" + totalFormat.toString());
            if (discount > 0) {
                BigDecimal bigDecimal = new BigDecimal(discount).setScale(2, RoundingMode.HALF_UP);
                tvDiscount.setText("已优惠¥" + bigDecimal.toString());
            }
        }

        // Beta overrides the shown total with zero.
        if (SharedUtils.getBeta(this)) {
            tvTotalPrice.setText("¥" + 0);
        }
    }

    /**
     * Deletes each existing working folder on a background thread so the UI is not held up; the
     * thread can outlive the activity, which finishes right after starting it, and an exception
     * silently stops the remaining deletions.
     */
    public final void clearTempFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.matBeauty)) {
                        FileUtils.deleteFile(PathConfig.matBeauty);
                    }
                    if (FileUtils.isFolderExist(PathConfig.matWBeauty)) {
                        FileUtils.deleteFile(PathConfig.matWBeauty);
                    }
                    if (FileUtils.isFolderExist(PathConfig.matInch)) {
                        FileUtils.deleteFile(PathConfig.matInch);
                    }
                    if (FileUtils.isFolderExist(PathConfig.matWInch)) {
                        FileUtils.deleteFile(PathConfig.matWInch);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingFace)) {
                        FileUtils.deleteFile(PathConfig.mattingFace);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingIdphoto)) {
                        FileUtils.deleteFile(PathConfig.mattingIdphoto);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingWidphoto)) {
                        FileUtils.deleteFile(PathConfig.mattingWidphoto);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCrop)) {
                        FileUtils.deleteFile(PathConfig.mattingCrop);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingWcrop)) {
                        FileUtils.deleteFile(PathConfig.mattingWcrop);
                    }
                    if (FileUtils.isFolderExist(PathConfig.photoOriginal)) {
                        FileUtils.deleteFile(PathConfig.photoOriginal);
                    }
                    if (FileUtils.isFolderExist(PathConfig.originalPath)) {
                        FileUtils.deleteFile(PathConfig.originalPath);
                    }
                } catch (Exception ignore) {

                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
