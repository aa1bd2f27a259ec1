/*
 * Shows one print order from the local database: recipient, print spec, copy count, prices,
 * preview and status-dependent buttons. From this screen the user can pay, resubmit, cancel, check
 * shipping, share or save the photo. initData loads the order, its photo product and its print
 * spec by id, and creates the per-order cache and share folders. setViews fills the screen and
 * asks the server for order details; handleResponse turns each reply into a Handler message, so
 * reply handling runs in mHandler. Saving and sharing go through a permission request, a size
 * choice in SavePhotoView, an export when the folder is empty, and message 20001, which acts on
 * pendingAction and saveMode and then clears both.
 */
package cc.idphoto.ai.app.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.view.MiniLanuchView;
import cc.idphoto.ai.app.view.SavePhotoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lxj.xpopup.core.BasePopupView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.CloudOrderInfoBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.OrderPrintInfoBean;
import com.telririx.lib.bean.UpdateOrderStatusBean;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SendUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.database.Express;
import app.database.Idphoto;
import app.database.IdphotoOrder;
import app.database.IdphotoOrderInfo;
import app.database.IdphotoPrint;

import org.greenrobot.eventbus.EventBus;
import callback.ExportCallback;
import config.PathConfig;
import event.EventMessage;
import io.OrderImageExporter;
import dialog.ConfirmDialog.DialogBuilder;
import popup.listener.ConfirmCallback;
import popup.listener.OnCancelListener;

import java.io.File;
import java.io.FilenameFilter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Receives SavePhotoView's size choice through onSave and onShare, and the exporter's result
 * through onExportSuccess and onExportFailed.
 */
public class OrderPrintDetailsActivity extends IdphotoBaseActivity implements SavePhotoView.OnSavePhotoListener, ExportCallback {

    //数据
    public int pendingAction;   // 记录用户点了哪个操作
    /**
     * 1 selects the standard-size files in cacheDir and 2 the large files in shareDir; 0 means
     * nothing is chosen. pendingAction, set before the permission request, is 1 for share and 2
     * for save.
     */
    public int saveMode;  //当前保存模式
    /**
     * Database id from the "id" extra. It is 0 when the extra is absent, and then no order,
     * product or print spec is loaded.
     */
    public long orderId;  //订单id
    /**
     * Read from the "type" extra, default 4. onBack goes home for 1–3, to the photo details
     * page for 0, and just finishes for anything else.
     */
    public int orderType;  //类型

    //view
    public BasePopupView popupView;
    /**
     * Shown by onPermissionAllowed after storage permission is granted; its two choices come back
     * as onSave and onShare.
     */
    public SavePhotoView savePhotoView;
    /**
     * Reused for both the share and the save flow; setType is 2 for share and 1 for save before
     * each show.
     */
    public MiniLanuchView miniLaunchView;

    public TextView nameText;  //联系人
    public TextView addressText;  //收货地址
    public ImageView previewImage; //预览图
    public TextView productNameText; //规格标题
    public TextView sizeText; //规格内容
    public TextView priceText; //单价
    public TextView copiesLabel; //打印版数标题
    public ImageButton minusButton; //减一版
    public TextView copiesText; //当前打印版数
    public ImageButton plusButton; //加一版
    public RelativeLayout previewContainer; //预览图容器
    public TextView totalPriceText; //合计金额
    public TextView unitPriceText;
    public TextView orderNoText; //单号
    public TextView orderDateText; //下单时间
    public TextView shippingFeeText; //运费
    public TextView shareButton; //分享
    public TextView cancelButton; //取消
    public TextView confirmButton; //确定
    public TextView logisticsButton; //物流
    public TextView originalPriceText; //原价

    //数据相关
    public int copies = 1; //打印版数
    /**
     * refreshPriceInfo stores the undiscounted price × copies here, while changeCopies stores the
     * discounted sum. Message 2 passes this value to updateOrderType.
     */
    public float totalPrice; //合计金额
    /**
     * Screen width minus 79 dp, set in initData; setPreviewBitmap gives two fifths of it to the
     * image and the rest to the container.
     */
    public int previewWidth; //预览图宽度
    /**
     * Set by loadOrderInfo to the order item's png in orderWcut when that file exists, otherwise
     * in orderPhoto.
     */
    public String previewPath;  //预览图路径
    /**
     * Folder orderPhoto/<orderNo>/ holding the standard-size export; stays null when no order was
     * loaded.
     */
    public String cacheDir; //缓存文件目录
    /**
     * Folder orderOrigin/<orderNo>/ holding the large export; stays null when no order was loaded.
     */
    public String shareDir; //分享图片目录
    /** The order's own colour, <name>.png; the exporter adds the other colours as <name>-<id>.jpeg. */
    private static final FilenameFilter OWN_COLOUR = (dir, name) -> name.endsWith(".png");

    //bean
    public Idphoto productBean;
    /**
     * Looked up through productBean's status; while it is null, price updates, copy changes and
     * preview sizing do nothing.
     */
    public IdphotoPrint printSpec;
    /**
     * After syncOrderStatus, its address field holds the express number and its payStatus holds
     * the courier id, which showLogistics and requestOrderDetails read back.
     */
    public IdphotoOrder currentOrder;
    /**
     * First entry of the order's info list; it carries the recipient fields and the stored copy
     * count (paperType).
     */
    public IdphotoOrderInfo currentOrderItem;

    /**
     * Last details reply with stateCode 0 and data. It stays null until one arrives, and
     * showLogistics branches on that.
     */
    public OrderDetailsBean orderDetailsBean;
    public IdphotoDatabaseManager orderDao;
    /**
     * Last reply to the copy-count update; updateOrderBuyNum reads its id, buy number and update
     * time.
     */
    public OrderPrintInfoBean printInfoBean;
    public UpdateOrderStatusBean updateStatusBean;
    public ClipboardManager clipboardManager;
    public IWXAPI wxApi;

    /**
     * Set just before AddAddrActivity opens, so the next resume re-reads the recipient fields.
     */
    public boolean pendingAddrReload;  // 是否要刷新地址
    /**
     * Set when OrderPayActivity opens, so the next resume re-reads the order status and redraws
     * the buttons.
     */
    public boolean pendingPayReload;

    @Override
    public void onResumeRefresh() {
        // Re-reads the order from the database, because the address screen may have stored new
        // recipient data for this order.
        if (pendingAddrReload) {
            currentOrder = orderDao.getOrderById(orderId);
            if (currentOrder != null) {
                currentOrderItem = currentOrder.getOrderInfos().get(0);
                if (currentOrderItem != null) {
                    try {
                        if (!StringUtils.isEmpty(currentOrderItem.getAddress())) {
                            nameText.setText(currentOrderItem.getAddress());
                        }
                        if (!StringUtils.isEmpty(currentOrderItem.getPhone())) {
                            nameText.append("  " + currentOrderItem.getPhone());
                        }
                        if (!StringUtils.isEmpty(currentOrderItem.getRemark())) {
                            // Every "&039" in the stored remark becomes a space before display.
                            addressText.setText(currentOrderItem.getRemark().replaceAll("&039", " "));
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        // Cleared even when the reload found no order, so later resumes skip it.
        pendingAddrReload = false;

        if (pendingPayReload) {
            if (orderId > 0) {
                // Only a positive id is looked up; refreshButtons then shows the buttons for
                // whatever status payment left.
                currentOrder = orderDao.getOrderById(orderId);
            }
            refreshButtons();
            pendingPayReload = false;
        }
    }

    // 显示快递/物流弹窗
    public final void showExpressDialog(String title, String content, final String textParam, final boolean showCopy) {
        // The right button reads "复制" when showCopy is set and "确定" otherwise; !showCopy is passed
        // as the dialog's last flag.
        new DialogBuilder(this).asConfirm(title, content, "取消", showCopy ? "复制" : "确定", new ConfirmCallback() {
            @Override
            public void onConfirm() {
                // 如果有复制按钮，就执行复制
                if (showCopy && !StringUtils.isEmpty(textParam)) {
                    // Copies only when showCopy is set and textParam is non-empty, under the clip
                    // label "express".
                    ClipData clipData = ClipData.newPlainText("express", textParam);
                    clipboardManager.setPrimaryClip(clipData);
                    ToastUtils.show(OrderPrintDetailsActivity.this, "复制成功");
                }
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, !showCopy).show();
    }

    @Override
    public void onExportSuccess() {
        // The export has written its files; after 1 s, message 20001 runs the share or save that
        // pendingAction asked for.
        mHandler.sendEmptyMessageDelayed(20001, 1000);
    }

    //发送订单事件
    public final void postOrderEvent(int eventCode) {
        // Posts on the default EventBus. This screen uses 40001 after a cancel and 40002 after a
        // status or copy-count change.
        EventMessage eventMessage = new EventMessage();
        eventMessage.setCode(eventCode);
        EventBus.getDefault().post(eventMessage);
    }

    //延迟显示Toast
    public Message mMessage;

    public final void showDelayedMessage(String message, long delay) {
        if (!StringUtils.isEmpty(message)) {
            // Builds a new Message on each call, because a Message already handed to the queue
            // cannot be sent again. Empty text sends nothing.
            mMessage = new Message();
            mMessage.what = 1001;
            mMessage.obj = message;
            mHandler.sendMessageDelayed(mMessage, delay);
        }
    }

    //同步订单状态
    public final void syncOrderStatus() {
        // Callers must pass an orderDetailsBean with non-null data; the handler's case 3 checks
        // both before calling.
        if (currentOrder == null) return;
        // 先补快递信息
        if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no())) {
            // Stores the server's express type and number in the database under the server id, and
            // mirrors them into currentOrder's address and payStatus.
            orderDao.updateOrderDetail(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getExpress_type(), orderDetailsBean.getData().getExpress_no());

            currentOrder.setAddress(orderDetailsBean.getData().getExpress_no());
            currentOrder.setPayStatus(orderDetailsBean.getData().getExpress_type());
        }
        if (currentOrder.getStatus() != orderDetailsBean.getData().getStatus()) {
            // Only a server status of 1 is written locally. Any other differing status leaves the
            // local one unchanged but still redraws the buttons and posts 40002.
            if (orderDetailsBean.getData().getStatus() == 1) {
                orderDao.updateOrderState(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getStatus());
                currentOrder.setStatus(orderDetailsBean.getData().getStatus());
            }
            refreshButtons();
            postOrderEvent(40002);
        }
    }


    //刷新价格信息
    public final void refreshPriceInfo() {
        if (productBean != null) {
            try {
                // 规格标题
                if (!StringUtils.isEmpty(productBean.getName())) {
                    // Nothing here runs when productBean is null, and any exception from a view or
                    // bean is swallowed.
                    productNameText.setText(productBean.getName());
                }

                // 拼装规格描述：dpi + printType + mm尺寸
                sizeText.setText(productBean.getDpi() + "×" + productBean.getPrintType() + "px | " + productBean.getWidth() + "×" + productBean.getHeight() + "mm");

                if (printSpec != null) {
                    // 单价 × 版数
                    totalPrice = printSpec.getPrice() * copies;

                    // 展示单价和标题
                    priceText.setText("¥" + printSpec.getPrice());
                    copiesLabel.setText("冲印版数（" + printSpec.getPaperType() + "张/版）:");

                    // 总价（保留两位小数）
                    BigDecimal bdTotal = new BigDecimal(currentOrder.getTotalPrice()).setScale(2, BigDecimal.ROUND_HALF_UP);
                    totalPriceText.setText("¥" + bdTotal.toString());

                    // 运费计算：按版数
                    float shipFee = 0;
                    // Fee tiers by copies: for price 10 and 2 copies, 20 × 0.2 + 3.88 = 7.88; for
                    // 3 copies, 30 × 0.3 + 3.88 = 12.88.
                    if (copies <= 1) {
                        shipFee = 0;
                    } else if (copies <= 2) {
                        shipFee = totalPrice * 0.2f + 3.88f;
                    } else {
                        shipFee = totalPrice * 0.3f + 3.88f;
                    }

                    // 展示运费
                    if (shipFee > 0) {
                        BigDecimal bdFee = new BigDecimal(shipFee).setScale(2, BigDecimal.ROUND_HALF_UP);
                        shippingFeeText.setText("¥" + bdFee.toString());
                    } else {
                        // With one copy the computed fee is 0, but the label still shows ¥3.88.
                        shippingFeeText.setText("¥" + "3.88");
                    }
                }

            } catch (Exception e) {

            }
            // Runs outside the try, so the preview still loads when a text step threw.
            loadPreviewImage();
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        // Binds the layout views. The two popup views are created once here and reused by every
        // share or save.
        nameText = (TextView) findViewById(R.id.nameText);
        addressText = (TextView) findViewById(R.id.addressText);
        previewImage = (ImageView) findViewById(R.id.img);
        productNameText = (TextView) findViewById(R.id.productNameText);
        sizeText = (TextView) findViewById(R.id.sizeText);
        priceText = (TextView) findViewById(R.id.priceText);
        copiesLabel = (TextView) findViewById(R.id.copiesLabel);
        minusButton = (ImageButton) findViewById(R.id.minusBtn);
        copiesText = (TextView) findViewById(R.id.copiesText);
        plusButton = (ImageButton) findViewById(R.id.plusBtn);
        previewContainer = (RelativeLayout) findViewById(R.id.previewContainer);
        // The total-price text is the view with id bindViews.
        totalPriceText = (TextView) findViewById(R.id.bindViews);
        unitPriceText = (TextView) findViewById(R.id.unitPriceText);
        orderNoText = (TextView) findViewById(R.id.orderNoText);
        orderDateText = (TextView) findViewById(R.id.orderDateText);
        shippingFeeText = (TextView) findViewById(R.id.shippingFeeText);
        shareButton = (TextView) findViewById(R.id.shareBtn);
        cancelButton = (TextView) findViewById(R.id.cancelBtn);
        confirmButton = (TextView) findViewById(R.id.confirmBtn);
        logisticsButton = (TextView) findViewById(R.id.logisticsBtn);
        originalPriceText = (TextView) findViewById(R.id.originalPriceText);
        savePhotoView = new SavePhotoView(this);
        miniLaunchView = new MiniLanuchView(this);

    }

    //设置预览图Bitmap
    public final void setPreviewBitmap(Bitmap bitmap) {
        // Sizes the preview from the bitmap's aspect ratio. For previewWidth 1000 and a 300×400
        // bitmap, the image is 400 × 533 px and the container is 600 px wide.
        if (bitmap == null || printSpec == null) return;

        int imgWidth = previewWidth * 2 / 5;
        int imgHeight = imgWidth * bitmap.getHeight() / bitmap.getWidth();

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);

        // Paper types above 3 get 8 dp vertical margins, others 10 dp; the container height adds
        // twice this margin.
        int margin = printSpec.getPaperType() > 3 ? 8 : 10;

        imgParams.setMargins(0, (int) DisplayUtils.dp2px(this, margin), 0, (int) DisplayUtils.dp2px(this, margin));

        previewImage.setLayoutParams(imgParams);
        previewImage.setImageBitmap(bitmap);

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(previewWidth - imgWidth, (int) (imgHeight + DisplayUtils.dp2px(this, margin) * 2));

        // The container sits 15 dp to the right of the image.
        containerParams.setMargins((int) DisplayUtils.dp2px(this, 15), 0, 0, 0);
        previewContainer.setLayoutParams(containerParams);

    }

    public final void loadOrderInfo() {
        if (currentOrder != null && currentOrderItem != null) {
            // Prefers the png under orderWcut and falls back to the same name under orderPhoto,
            // without checking that the fallback exists.
            previewPath = (FileUtils.isFileExist(PathConfig.orderWcut + currentOrderItem.getName() + ".png")
                    ? PathConfig.orderWcut
                    : PathConfig.orderPhoto) + currentOrderItem.getName() + ".png";
            try {
                // 版数
                copies = currentOrderItem.getPaperType();

                // 收件人
                if (!StringUtils.isEmpty(currentOrderItem.getAddress())) {
                    nameText.setText(currentOrderItem.getAddress());
                }

                // 手机号
                if (!StringUtils.isEmpty(currentOrderItem.getPhone())) {
                    nameText.append("  " + currentOrderItem.getPhone());
                }

                // 详细地址（去掉编码）
                if (!StringUtils.isEmpty(currentOrderItem.getRemark())) {
                    addressText.setText(currentOrderItem.getRemark().replaceAll("&039", " "));
                }

                // 刷新按钮
                refreshButtons();

                // 版数展示
                copiesText.setText(copies + "");

                // 单号 + 下单时间
                orderNoText.setText(currentOrder.getOrderNo());
                // The stored createTime is multiplied by 1000 before formatting, so it is treated
                // as seconds.
                orderDateText.setText(DateUtils.orderStampToDate(currentOrder.getCreateTime() * 1000));

            } catch (Exception e) {

            }
            // Outside the try, so prices and the preview refresh even when a text step failed;
            // skipped when no order or item is loaded.
            refreshPriceInfo();
        }
    }

    @Override
    public void setViews() {
        // Needs initViews and initData to have run, since it reads their views and beans.
        setBoldText(productNameText);
        setBoldText(unitPriceText);

        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        loadOrderInfo();
        // Request code 0; the details reply comes back through handleResponse as message 3.
        requestOrderDetails(0);


    }

    public final void requestOrderDetails(int requestCode) {
        if (currentOrder == null) {
            return;
        }
        // A completed order that already has a stored express number (kept in the address field)
        // needs no server details.
        if (currentOrder.getStatus() == 1 && !StringUtils.isEmpty(currentOrder.getAddress())) {
            return;
        }
        String orderNo = currentOrder.getOrderNo();
        // "T" numbers use the guest endpoint, "U" numbers the user endpoint with the order number.
        // Any other prefix sends nothing. getUpdateTime() is the key every server call here uses
        // for the order.
        if (orderNo.startsWith("T")) {
            Call<OrderDetailsBean> detailsCall = apiService.orderDetails(currentOrder.getUpdateTime());
            handleCallState(detailsCall, requestCode);
        } else if (orderNo.startsWith("U")) {
            Call<OrderDetailsBean> detailsCall = apiService.orderUserDetails(currentOrder.getUpdateTime(), orderNo);
            handleCallState(detailsCall, requestCode);
        }

    }

    //刷新按钮状态
    public final void refreshButtons() {
        try {
            // All four buttons are hidden first, so a status change never leaves stale buttons
            // visible. With a null order, the exception is swallowed after this hiding.
            shareButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            logisticsButton.setVisibility(View.GONE);
            // Status 0 shows share, cancel and "去支付"; status 2 shows share and "重新提交"; status 1
            // shows save, share and "查看物流". Any other status leaves everything hidden.
            if (currentOrder.getStatus() == 0) {
                // 待付款：显示分享、取消、去支付
                shareButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText("去支付");
            } else if (currentOrder.getStatus() == 2) {
                // 已取消：显示分享、重新提交
                shareButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText("重新提交");
            } else if (currentOrder.getStatus() == 1) {
                // 已完成：显示保存、分享、物流
                confirmButton.setVisibility(View.VISIBLE);
                confirmButton.setText("保存");
                shareButton.setVisibility(View.VISIBLE);
                shareButton.setText("分享");
                shareButton.setBackgroundResource(R.drawable.shape_main);
                shareButton.setTextColor(Color.parseColor("#ffffff"));
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText("查看物流");

                // 已完成不允许加减版数
                plusButton.setVisibility(View.GONE);
                minusButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }


    public final void changeCopies(int delta) {
        // Callers pass +1 or -1; onClick blocks -1 at one copy. For price 10 and 3 copies, the fee
        // is 30 × 0.3 + 3.88 = 12.88 and the total is 30 × 0.7 = 21.00.
        if (printSpec == null) return;

        copies += delta;
        copiesText.setText(copies + "");

        // 单价 × 版数
        totalPrice = printSpec.getPrice() * copies;

        // 计算运费
        float shipFee;
        if (copies <= 1) {
            shipFee = 0;
        } else if (copies <= 2) {
            shipFee = totalPrice * 0.2f + 3.88f;
        } else {
            shipFee = totalPrice * 0.3f + 3.88f;
        }

        // 打折
        if (copies <= 1) {
            totalPrice = totalPrice;
        } else if (copies <= 2) {
            // Discounts: 2 copies pay 80% and 3 or more pay 70% (price 10, 2 copies: 20 × 0.8 =
            // 16.00).
            totalPrice = totalPrice * 0.8f;
        } else {
            totalPrice = totalPrice * 0.7f;
        }
        // Resets the fee label; it is overwritten only when copies exceed one and the fee is
        // positive.
        shippingFeeText.setText("¥3.88");

        // 刷新
        if (copies == 1) {
            // With one copy the raw float text is shown unrounded, for example "¥10.0".
            totalPriceText.setText("¥" + totalPrice);
        } else {
            BigDecimal bdTotal = new BigDecimal(totalPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
            totalPriceText.setText("¥" + bdTotal.toString());

            if (shipFee > 0) {
                BigDecimal bdFee = new BigDecimal(shipFee).setScale(2, BigDecimal.ROUND_HALF_UP);
                shippingFeeText.setText("¥" + bdFee.toString());
            }
        }
    }


    /**
     * Uses files already exported for this order when the chosen folder has any. Otherwise it
     * exports first, and either path ends in message 20001.
     */
    public final void prepareSaveFiles() {
        if (currentOrder == null) return;
        // The loading text depends on pendingAction: 2 (save) shows "保存中...", 1 (share) shows
        // "加载中...".
        if (pendingAction == 2) showLoading("保存中...");
        else if (pendingAction == 1) showLoading("加载中...");
        int count = 0;
        Log.e("testingPhoto: ", String.valueOf(1));
        if (saveMode == 1) {
            // With saveMode 0, count stays 0 and neither branch exports anything.
            if (FileUtils.isFolderExist(cacheDir)) {
                count = new File(cacheDir).listFiles().length;
            }
        } else if (saveMode == 2) {
            if (FileUtils.isFolderExist(shareDir)) {
                count = new File(shareDir).listFiles().length;
            }
        }
        if (count < 1) {
            Log.e("testingPhoto:2 ", "123");
            if (saveMode == 1) {
                // Mode 1 exports the standard photo into cacheDir and mode 2 the double size into
                // shareDir, reporting back through this activity's ExportCallback.
                OrderImageExporter.exportFirstOrderPhoto(currentOrder, this, this);
            } else if (saveMode == 2) {
                OrderImageExporter.exportFirstOrderPhotoDouble(currentOrder, this, this);
            }
        } else {
            // Files already exist, so the action runs after 800 ms without exporting.
            mHandler.sendEmptyMessageDelayed(20001, 800);
        }
    }


    /**
     * Stores the discounted price for the current copy count. For example, price 10 and 2 copies
     * store 10 × 2 × 0.8 = 16.
     */
    public final void updateOrderBuyNum() {
        try {
            if (currentOrder != null) {
                // 更新订单表价格
                if (printSpec != null) {

                    float price;
                    if (copies >= 3) {
                        price = printSpec.getPrice() * copies * 0.7f;
                    } else if (copies >= 2) {
                        price = printSpec.getPrice() * copies * 0.8f;
                    } else {
                        price = printSpec.getPrice() * copies;
                    }
                    orderDao.updateOrderPrice(currentOrder, price);
                }
            }
            // 更新订单详情表
            orderDao.updateOrderInfoStatus(printInfoBean.getData().getId(), printInfoBean.getData().getInfo().getBuyNum(), printInfoBean.getData().getUpdateTime());
            currentOrderItem.setPaperType(printInfoBean.getData().getInfo().getBuyNum());
        } catch (Exception e) {

        }
        // Posted even when an exception skipped the updates above.
        postOrderEvent(40002);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so its cases can touch views. A message code with no case is dropped.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:  //更改订单状态
                    // Case 1 handles a status update reply; stateCode 0 means success, and only a
                    // reply with data also hides cancel and posts 40001.
                    updateStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (updateStatusBean != null) {
                        if (updateStatusBean.getStateCode() == 0) {
                            ToastUtils.show(OrderPrintDetailsActivity.this, "取消订单成功");
                            if (updateStatusBean.getData() != null) {
                                cancelButton.setVisibility(View.GONE);
                                postOrderEvent(40001);
                            }
                        } else {
                            ToastUtils.show(OrderPrintDetailsActivity.this, "取消订单失败");
                        }
                    }
                    break;
                case 2: //获取订单印刷信息
                    printInfoBean = (OrderPrintInfoBean) msg.obj;
                    if (printInfoBean != null) {
                        if (printInfoBean.getStateCode() == 0) {
                            if (printInfoBean.getData() != null) {
                                //更新单类型
                                orderDao.updateOrderType(printInfoBean.getData().getId(), printInfoBean.getData().getInfo().getExType(), totalPrice);
                                if (currentOrder != null) {
                                    currentOrder.setType(printInfoBean.getData().getInfo().getExType());
                                }
                                //更新订单印刷版数
                                updateOrderBuyNum();

                                //主逻辑
                                handleMainAction();

                            }
                        }
                    }
                    break;
                case 3:
                    // A successful details reply is kept for showLogistics and synced into the
                    // local order.
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (orderDetailsBean != null && orderDetailsBean.getStateCode() == 0 && orderDetailsBean.getData() != null) {
                        syncOrderStatus();

                        orderDetailsBean.getData().getStatus();
                    }
                    break;
                case 1001:
                    ToastUtils.show(OrderPrintDetailsActivity.this, msg.obj.toString());
                    break;
                // 1002 = 关闭loading弹窗
                case 1002:
                    dismissLoadingPopupIfVisible();
                    break;
                // 20001 = 图片已就绪，执行分享或保存
                case 20001:
                    // pendingAction picks share (1) or save (2); saveMode picks cacheDir (1) or
                    // shareDir (2).
                    if (pendingAction == 1) {
                        if (saveMode == 1) {
                            shareCacheImage();
                        } else if (saveMode == 2) {
                            shareShareImage();
                        }
                    }
                    // 2=保存操作
                    else if (pendingAction == 2) {
                        if (saveMode == 1) {
                            saveCacheToAlbum();
                        } else if (saveMode == 2) {
                            saveShareToAlbum();
                        }
                    }
                    // Cleared only after the action ran, because the save methods prefix the album
                    // file name with saveMode.
                    saveMode = 0;
                    pendingAction = 0;
                    break;
            }
        }
    };

    //初始化数据
    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.text_order_details));
        // Registers the app with the WeChat API so the mini program launch requests below can be
        // sent.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.registerApp("YOUR_WX_APP_ID");

        orderId = getIntent().getLongExtra("id", 0);
        // Defaults to 4, which onBack treats as "just finish".
        orderType = getIntent().getIntExtra("type", 4);

        orderDao = IdphotoDatabaseManager.getInstance(this);
        if (orderId > 0) {
            currentOrder = orderDao.getOrderById(orderId);
            if (currentOrder != null) {
                // Sets type 1 on the loaded order bean.
                currentOrder.setType(1);
                // The product is found by the order's expressId, and the print spec by the
                // product's status value.
                productBean = orderDao.getIdphotoByCloudId(currentOrder.getExpressId());
                currentOrderItem = currentOrder.getOrderInfos().get(0);
                if (productBean != null) {
                    printSpec = orderDao.getPrintByCloudId(productBean.getStatus().intValue());
                }
            }
        }
        if (currentOrder != null) {
            // Both folders are keyed by order number and created here when missing, so
            // prepareSaveFiles can count their files.
            cacheDir = PathConfig.orderPhoto + currentOrder.getOrderNo() + "/";
            shareDir = PathConfig.orderOrigin + currentOrder.getOrderNo() + "/";

            if (!FileUtils.isFolderExist(cacheDir)) {
                FileUtils.makeFolders(cacheDir);
            }
            if (!FileUtils.isFolderExist(shareDir)) {
                FileUtils.makeFolders(shareDir);
                Log.e("initData4: ", "");
            }
        }
        // 计算可用宽度（减去边距）
        previewWidth = BaseApplication.screenWidth - (int) DisplayUtils.dp2px(this, 79);
        // Used by showExpressDialog to copy the courier and number.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

    }


    @Override
    public void handleResponse(Response response, int requestCode) {
        // Maps the reply body type to message 1, 2 or 3. Any other body leaves what at 0, which
        // the handler ignores.
        super.handleResponse(response, requestCode);
        mMessage = new Message();
        if (response.body() instanceof UpdateOrderStatusBean) {
            mMessage.what = 1;
        } else if (response.body() instanceof OrderPrintInfoBean) {
            mMessage.what = 2;
        } else if (response.body() instanceof OrderDetailsBean) {
            mMessage.what = 3;
        }
        mMessage.obj = response.body();
        mHandler.sendMessage(mMessage);
    }

    @Override
    public void onShare() {
        // The second SavePhotoView choice ("高清大图") selects the large files in shareDir.
        saveMode = 2;
        prepareSaveFiles();
    }

    @Override
    public void onBack() {
        if (orderType == 1 || orderType == 2 || orderType == 3) {
            // intent is a field of the base activity. FLAG_ACTIVITY_CLEAR_TOP closes activities
            // above an existing HomeActivity.
            intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startIntent(intent);
        } else if (orderType == 0)

        {
            intent = new Intent(this, IdphotoDetailsActivity.class);
            if (productBean != null) intent.putExtra("id", productBean.getId());
            startIntent(intent);
        }
        // Runs for every orderType, after any navigation.
        finish();
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_order_print_details);
    }

    @Override
    public void onExportFailed() {
        // Closes loading at once and shows the toast after 500 ms. pendingAction stays set until
        // the next 20001.
        mHandler.sendEmptyMessage(1002);
        showDelayedMessage("保存失败，请重试！", 500);
        // Clears saveMode so the next choice sets it again.
        saveMode = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minusBtn:
                // Keeps copies at least 1.
                if (copies <= 1) return;
                changeCopies(-1);
                break;

            case R.id.plusBtn:
                changeCopies(1);
                break;

            case R.id.shareBtn:
                // Expects a loaded order: status 1 shares, while any other status opens address
                // editing for this order.
                if (currentOrder.getStatus() == 1) {
                    // ============= 状态=1：分享 =============
                    if (SharedUtils.getIsMp(this).equals("1")) {
                        String appId = String.valueOf(SharedUtils.getMpID(this));
                        // The path carries the order's server key and adds "&code=1" when no user
                        // is logged in.
                        String param = "pages/index/index?type=order&id=" + currentOrder.getUpdateTime() + (UserContact.userBean == null ? "&code=1" : "");
                        miniLaunchView.setType(2);
                        miniLaunchView.setOnMiniLanchListener(new MiniLanuchView.MiniLanuchListener() {
                            @Override
                            public void onFirstAction() {
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = appId;
                                req.path = param;
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                                wxApi.sendReq(req);
                            }

                            @Override
                            public void onSecondAction() {
                                // clickCount is a base-class field; onPermissionAllowed acts only
                                // when it is 1.
                                clickCount = 1;
                                pendingAction = 1;
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                            }
                        });
                        new DialogBuilder(this).dismissOnBackPressed(Boolean.TRUE).dismissOnTouchOutside(Boolean.FALSE).asCustom(miniLaunchView).show();
                    } else {
                        clickCount = 1;
                        pendingAction = 1;
                        requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                } else {
                    // ============= 其他状态 → 修改地址 =============
                    if (currentOrder != null) {
                        // Set before leaving, so onResumeRefresh reloads the recipient fields on
                        // return.
                        pendingAddrReload = true;
                        intent = new Intent(this, AddAddrActivity.class);
                        intent.putExtra("orderId", currentOrder.getUpdateTime());
                        startIntent(intent);
                    }
                }
                break;

            case R.id.cancelBtn: // 取消订单
                // On a completed order this button reads "查看物流" and shows logistics; otherwise it
                // offers cancellation.
                if (currentOrder.getStatus() == 1) {
                    showLogistics();
                } else {
                    showCancelDialog();
                }
                break;

            case R.id.confirmBtn:
                handleMainAction();
                break;

            case R.id.logisticsBtn:
                showLogistics();
                break;
            default:
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, so a held key does not repeat onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onPermissionAllowed() {
        // Creates the album folder if needed, then shows the size choice. Its result arrives
        // through onSave or onShare.
        if (clickCount == 1) {
            if (!FileUtils.isFolderExist(PathConfig.picturesPath)) {
                FileUtils.makeFolders(PathConfig.picturesPath);
            }
            new DialogBuilder(this).asCustom(savePhotoView).show();
            // The view's second choice here is the double size, not a share.
            savePhotoView.saveText.setText("标准尺寸");
            savePhotoView.shareText.setText("高清大图");
        }

    }

    public final void showCancelDialog() {
        // The dialog can only be closed by its buttons; confirm cancels the order and then
        // dismisses.
        if (currentOrder == null) return;

        popupView = new DialogBuilder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .setHasShadow(false)
                .asConfirm("操作提醒", "您确定要取消当前订单吗？", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        onCancelSuccess();
                        if (popupView != null) popupView.dismiss();
                    }
                })
                .show();
    }


    public final void onCancelSuccess() {

        // Marks the order cancelled (state 2) in the database under getUpdateTime and in the bean,
        // hides cancel, relabels confirm and posts 40001.
        if (currentOrder == null) return;
        currentOrder.getOrderNo();

        // 提示
        ToastUtils.show(this, "取消订单成功");

        // 更新数据库状态
        orderDao.updateOrderState(currentOrder.getUpdateTime(), 2);

        // 同步到本地bean
        currentOrder.setStatus(2);

        // 刷新UI
        cancelButton.setVisibility(View.GONE);
        if (currentOrder.getStatus() == 2) {
            confirmButton.setText("重新提交");
        }
        // 通知列表刷新
        postOrderEvent(40001);
    }


    public final void handleMainAction() {
        // Status 0 or 2 leads to payment or a copy update; status 1 leads to saving; other
        // statuses do nothing.
        if (currentOrder == null || currentOrderItem == null) return;

        // 状态2 取消 || 状态0 待付款
        if (currentOrder.getStatus() == 2 || currentOrder.getStatus() == 0) {

            // 跳转支付/重新提交
            if (currentOrderItem.getPaperType() == copies) {
                // The stored count already matches the counter, so payment opens directly, with
                // type 4 and oriType 1.
                intent = new Intent(this, OrderPayActivity.class);
                intent.putExtra("orderId", currentOrder.getId());
                intent.putExtra("type", 4);
                intent.putExtra("oriType", 1);
                startIntent(intent);
                // Makes onResumeRefresh re-read the status after returning from payment.
                pendingPayReload = true;
                return;
            }

            // 创建订单实体
            CloudOrderInfoBean infoBean = new CloudOrderInfoBean();
            infoBean.setBuyNum(copies);
            infoBean.setExType(currentOrder.getPrintCount());
            infoBean.setKeyId(currentOrder.getExpressId());

            List<CloudOrderInfoBean> infoList = new ArrayList<>();
            infoList.add(infoBean);

            // 准备请求参数
            requestHeaders = new HashMap<>();
            // requestHeaders is a base-class map; it carries the order's server key, the new copy
            // count and the item's recipient fields.
            requestHeaders.put("id", currentOrder.getUpdateTime() + "");
            requestHeaders.put("buyNum", copies);
            requestHeaders.put("name", currentOrderItem.getAddress());
            requestHeaders.put("mobile", currentOrderItem.getPhone());
            requestHeaders.put("addr", currentOrderItem.getRemark());
            // 判断订单类型：T开头=游客，U开头=用户
            if (currentOrder.getOrderNo().startsWith("T")) {
                // 游客参数签名
                long timestamp = System.currentTimeMillis() / 1000;
                // Guest requests add sys, a timestamp in seconds, and a state value computed by
                // NativeUtils from the photo id and that timestamp.
                String timeStr = timestamp + "";
                String codeId = SharedUtils.getPhotoID(this);
                String securityCode = NativeUtils.getProjectState(codeId, timeStr);

                requestHeaders.put("sys", "android");
                requestHeaders.put("timestamp", timeStr);
                requestHeaders.put("state", securityCode);
                requestHeaders.put("codeId", SharedUtils.getPhotoID(this));

                Log.e("params", requestHeaders.toString());
                Call<OrderPrintInfoBean> call = apiService.updateOrderInfo("cc.idphoto.ai.app", requestHeaders);
                // Request code 1; the OrderPrintInfoBean reply returns as message 2.
                handleCallState(call, 1);

            } else if (currentOrder.getOrderNo().startsWith("U")) {
                // 用户token
                Map<String, String> paramMap = new HashMap<>();
                // A "U" order requires a logged-in UserContact.userBean to supply the token.
                paramMap.put("token", UserContact.userBean.getToken());

                // 发起请求
                Call<OrderPrintInfoBean> call = apiService.updateUserOrderInfo(requestHeaders, paramMap);
                handleCallState(call, 1);
            }
        }
        // 状态1 支付成功（本地保存）
        else if (currentOrder.getStatus() == 1) {
            // Completed orders save the photo. With the "is mp" setting, the dialog offers the
            // mini program, and its second action saves the file.
            if (SharedUtils.getIsMp(this).equals("1")) {
                String userName = String.valueOf(SharedUtils.getMpID(this));
                // Without a user, the path adds "&code=" followed by the stored photo id.
                String path = "pages/index/index?type=order&id=" + currentOrder.getUpdateTime() + (UserContact.userBean == null ? "&code=" + SharedUtils.getPhotoID(this) : "");
                miniLaunchView.setType(1);
                miniLaunchView.setOnMiniLanchListener(new MiniLanuchView.MiniLanuchListener() {
                    @Override
                    public void onFirstAction() {
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = userName;
                        req.path = path;
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                        wxApi.sendReq(req);
                    }

                    @Override
                    public void onSecondAction() {
                        clickCount = 1;
                        pendingAction = 2;
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                    }
                });
                new DialogBuilder(this).dismissOnBackPressed(Boolean.TRUE).dismissOnTouchOutside(Boolean.FALSE).asCustom(miniLaunchView).show();
            } else {
                clickCount = 1;
                pendingAction = 2;
                requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            }

        }
    }


    /**
     * The dialog shows the express name and number only when the server details are completed and
     * include a number, or when they are stored (then requestOrderDetails asked for no details);
     * none shows when the local express table lacks the courier. Otherwise, also while no details
     * have come, it shows a packing notice.
     */
    public final void showLogistics() {
        if (currentOrder == null) return;
        // No server details yet, but an express number is stored: the courier comes from the id
        // held in payStatus.
        if (orderDetailsBean == null && !StringUtils.isEmpty(currentOrder.getAddress())) {
            Express stored = orderDao.findExpressByCloudId(currentOrder.getPayStatus());
            if (stored != null) {
                showExpressDialog("物流提醒", "物流快递：" + stored.getName() + "\n快递单号：" + currentOrder.getAddress() + "\n请自行查看物流状态", stored.getName() + ":" + currentOrder.getAddress(), true);
            }
            return;
        }
        // 物流信息
        if (orderDetailsBean != null && orderDetailsBean.getData() != null && orderDetailsBean.getData().getExpress() != null && !StringUtils.isEmpty(orderDetailsBean.getData().getExpress().getNo()) && orderDetailsBean.getData().getStatus() == 1) {

            // The courier is looked up by the server's express id; the dialog lets the user copy
            // "<name>:<number>".
            Express bean = IdphotoDatabaseManager.getInstance(this).findExpressByCloudId(orderDetailsBean.getData().getExpress().geteId());

            if (bean != null) {
                showExpressDialog("物流提醒", "物流快递：" + bean.getName() + "\n快递单号：" + orderDetailsBean.getData().getExpress().getNo() + "\n请自行查看物流状态", bean.getName() + ":" + orderDetailsBean.getData().getExpress().getNo(), true);
            }
        } else {
            showExpressDialog("物流提醒", "订单正在努力打包中,请耐心等待!", "", false);
        }
    }


    public final void saveCacheToAlbum() {
        // Copies the order's own colour from cacheDir into the album folder for this order number.
        // Any exception closes loading and shows "保存失败".
        if (FileUtils.isFolderExist(cacheDir)) {
            try {
                File[] files = new File(cacheDir).listFiles(OWN_COLOUR);
                int count = files.length;
                Log.e("savePicture: ", String.valueOf(count));
                File file = files[0];
                if (file.isFile()) {
                    String pathName = files[0].getAbsolutePath();
                    int lastIndex = pathName.lastIndexOf("/");
                    // Drops the first two characters of the file name and prefixes saveMode, so
                    // "ab42.png" becomes "142.png".
                    String copyName = saveMode + pathName.substring(lastIndex + 3);
                    String targetPath = PathConfig.picturesPath + currentOrder.getOrderNo() + "/" + copyName;
                    if (!FileUtils.isFileExist(targetPath)) {
                        FileUtils.copyFile(pathName, targetPath);
                    }
                    // The scan broadcast names the album copy, so the gallery indexes it.
                    Uri uri = Uri.fromFile(new File(targetPath));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
                // Loading closes after 100 ms and the saved-to-album notice appears after 500 ms.
                mHandler.sendEmptyMessageDelayed(1002, 100);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSaveTip();
                    }
                }, 500);
            } catch (Exception e) {
                mHandler.sendEmptyMessageDelayed(1002, 100);
                showDelayedMessage("保存失败", 500);
            }
        }
    }


    public final void shareCacheImage() {
        // Shares just the order's own colour from cacheDir. Loading always closes afterwards, even
        // when nothing was shared.
        File[] files = new File(cacheDir).listFiles(OWN_COLOUR);
        if (files != null && files.length > 0) {
            File file = files[0];
            File[] sharedFiles = new File[1];
            sharedFiles[0] = file;
            SendUtils.shareMulti(sharedFiles, this);
        }
        mHandler.sendEmptyMessage(1002);
    }


    @Override
    public void onSave() {
        // The first SavePhotoView choice ("标准尺寸") selects the standard files in cacheDir.
        saveMode = 1;
        prepareSaveFiles();
    }

    public final void shareShareImage() {
        // Shares only the order's own-colour png from shareDir, then always closes loading.
        File shareFile = new File(shareDir);
        Log.e("gooriShare: ", String.valueOf(false));
        File[] files = shareFile.listFiles(OWN_COLOUR);
        Log.e("gooriShare2: ", String.valueOf(files.length));
        if (files.length > 0) {
            File file = files[0];
            File[] sharedFiles = new File[1];
            sharedFiles[0] = file;
            SendUtils.shareMulti(sharedFiles, this);
        }
        mHandler.sendEmptyMessage(1002);
    }

    public final void loadPreviewImage() {
        if (FileUtils.isFileExist(previewPath)) {
            // Glide decodes the file off the main thread and delivers the bitmap to this target on
            // it; a missing file loads nothing.
            Glide.with(this).asBitmap().load(previewPath).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (resource != null) {
                        setPreviewBitmap(resource);
                    }
                }
            });
        }
    }


    public final void showSaveTip() {
        // The message names the standard Pictures directory constant.
        new DialogBuilder(this).asConfirm("保存提醒", "已保存本地" + Environment.DIRECTORY_PICTURES + "文件下", new ConfirmCallback() {
            @Override
            public void onConfirm() {

            }
        }, true).show();
    }

    @Override
    public void setListeners() {
        // Each button's clicks go to this activity's onClick.
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        logisticsButton.setOnClickListener(this);
        // SavePhotoView's choice comes back through onSave or onShare.
        savePhotoView.setOnSavePhotoListener(this);

    }

    public final void saveShareToAlbum() {
        if (FileUtils.isFolderExist(shareDir)) {
            try {
                File[] files = new File(shareDir).listFiles(OWN_COLOUR);

                int count = files.length;
                File file = files[0];
                if (file.isFile()) {
                    String pathName = files[0].getAbsolutePath();
                    int lastIndex = pathName.lastIndexOf("/");
                    // Drops the first character of the file name and prefixes saveMode, so
                    // "x42.png" becomes "242.png". Otherwise this works like saveCacheToAlbum, but
                    // on shareDir.
                    String newName = saveMode + pathName.substring(lastIndex + 2);
                    String targetPath = PathConfig.picturesPath + currentOrder.getOrderNo() + "/" + newName;

                    if (!FileUtils.isFileExist(targetPath)) {
                        FileUtils.copyFile(pathName, targetPath);
                    }
                    Uri uri = Uri.fromFile(new File(targetPath));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                }
                mHandler.sendEmptyMessageDelayed(1002, 100);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSaveTip();
                    }
                }, 500);
            } catch (Exception e) {
                mHandler.sendEmptyMessageDelayed(1002, 100);
                showDelayedMessage("保存失败", 500);
            }
        }
    }


}
