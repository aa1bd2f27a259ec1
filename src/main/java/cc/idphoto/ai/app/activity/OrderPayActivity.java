/*
 * Takes a locally stored order through payment. The user picks Alipay or WeChat, requestPayUrl
 * asks the server for payment data, and startPayment opens a web pay page or the WeChat SDK.
 * Server replies arrive in handleResponse, which turns each body type into a message code for
 * uiHandler, and that handler drives every later step. After the user returns, order details are
 * polled and syncOrderState sets paid. A paid order has its cached files removed and, for print
 * count 9, its photo scaled and uploaded. The upload callback sends updated order info, and a
 * print-info reply (message 3) stores print rows and ends in a success toast and onBack.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import com.google.gson.Gson;
import com.telririx.lib.bean.CloudOrderInfoBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.OrderPrintInfoBean;
import com.telririx.lib.bean.OrderUpdateInfoBean;
import com.telririx.lib.bean.PayUrlBean;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.TencentConfig;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.ValidateUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.database.Idphoto;
import app.database.IdphotoColor;
import app.database.IdphotoOrder;
import app.database.IdphotoOrderInfo;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;

import config.PathConfig;

import io.OssUploader;
import io.UrlEncoder;

import event.EventMessage;
import event.PhotoEvent;

import common.GlobalFlags;

import callback.PayView;

import org.greenrobot.eventbus.EventBus;

import popup.listener.ConfirmCallback;
import popup.listener.OnCancelListener;

import image.BitmapUtils;

import dialog.ConfirmDialog;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Response;

public class OrderPayActivity extends IdphotoBaseActivity implements PayView {

    /**
     * Passed on unchanged as the "type" extra to whichever details page onBack opens.
     */
    public int orderType;
    /**
     * Local database id from the "orderId" extra; the default 0 means no order is looked up.
     */
    public long orderId;
    public RelativeLayout aliLayout;
    public ImageView aliCheckIcon;
    public ImageView wxCheckIcon;
    public RelativeLayout wxLayout;
    public TextView titleText;
    public TextView priceText;
    public TextView payButton;
    public IWXAPI wxApi;
    /**
     * Either "ali" or "wx"; it picks the tradeType in requestPayUrl and the branch in
     * startPayment, and it only becomes "wx" after WeChat is found installed.
     */
    public String payChannel = "ali";
    public IdphotoDatabaseManager orderDao;
    public IdphotoOrder mOrder;
    public IdphotoColor mColor;
    /**
     * Set after a WeChat SDK request is sent, so onResumeRefresh starts polling only when coming
     * back from that request.
     */
    public Boolean wxPayPending = false;
    public PayUrlBean payUrl;
    public OrderDetailsBean orderBean;
    public OrderPrintInfoBean printInfoBean;
    public OrderUpdateInfoBean updateInfoBean;
    public Message message;
    public Idphoto mCloud;
    public Boolean webPayStarted = false;
    /**
     * Becomes true only in syncOrderState when the server reports status 1; it is cleared before
     * each payment attempt so an earlier result is not reused.
     */
    public boolean paid = false;
    /**
     * Retry counter for the order-details check: one retry is allowed before the payment is
     * reported as failed.
     */
    public int reCount = 0;
    /**
     * Value 1 makes onBack just close this page instead of opening a details page.
     */
    public int oriType;
    public List<IdphotoOrderInfo> infoList;


    /**
     * Polling starts only when a WeChat SDK payment was sent and GlobalFlags.payReturning is set;
     * after 150 ms it resets paid and reCount and sends 20002, the same path the confirm dialog
     * uses.
     */
    @Override
    public void onResumeRefresh() {
        Log.e("ResumeDatas: ", "cess");
        if (wxPayPending) {
            if (GlobalFlags.payReturning) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        paid = false;
                        reCount = 0;
                        uiHandler.sendEmptyMessage(20002);
                    }
                }, 150);
            }

            // Chained assignment clears both flags on any resume after a WeChat request, so a
            // later resume does not poll again.
            wxPayPending = GlobalFlags.payReturning = false;
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        titleText = findViewById(R.id.title_text);
        aliLayout = findViewById(R.id.layout_alipay);
        wxLayout = findViewById(R.id.layout_wxpay);
        wxCheckIcon = findViewById(R.id.wx_check_icon);
        aliCheckIcon = findViewById(R.id.ali_check_icon);
        payButton = findViewById(R.id.pay_button);
        priceText = findViewById(R.id.price_row_text_value);
    }

    @Override
    public void onStatusCallback(String code, String msg) {

    }

    /**
     * Shows the order total rounded half-up to two places, so 9.9 appears as "9.90"; if the value
     * cannot be parsed, the price text is left as laid out.
     */
    @Override
    public void setViews() {
        if (mOrder != null) {
            try {
                BigDecimal bigDecimal = new BigDecimal(mOrder.getTotalPrice());
                priceText.setText(bigDecimal.setScale(2, RoundingMode.HALF_UP).toString() + "");
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.payment_order_title_text));
        // The same app id is registered here and set on each PayReq in startPayment; registration
        // happens before any sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        orderId = getIntent().getLongExtra("orderId", 0);
        orderType = getIntent().getIntExtra("type", 0);
        orderDao = IdphotoDatabaseManager.getInstance(this);
        oriType = getIntent().getIntExtra("oriType", 0);
        if (orderId > 0) {
            mOrder = orderDao.getOrderById(orderId);
        }
        mCloud = orderDao.getIdphotoByCloudId(mOrder.getExpressId());
        // Print count 9 posts the first photo, taken from orderWphoto when that file exists and from
        // orderPhoto otherwise.
        if (mOrder.getPrintCount() == 9) {
            PhotoEvent photoEvent = new PhotoEvent();
            photoEvent.setOrderId(mOrder.getId() + "");
            photoEvent.setPhotoPath((FileUtils.isFileExist(PathConfig.orderWphoto + mOrder.getOrderInfos().get(0).getName() + ".png") ? PathConfig.orderWphoto : PathConfig.orderPhoto) + mOrder.getOrderInfos().get(0).getName() + ".png");
            Log.e("list34", photoEvent.toString());
            EventBus.getDefault().post(photoEvent);
        }
        // Tencent cloud settings are read from shared preferences only when the static field is
        // still empty.
        if (null == TencentConfig.tencentCloudBean) {
            TencentConfig.tencentCloudBean = SharedUtils.getTencentCloud(this);
        }
    }

    /**
     * Each reply body is serialized back to JSON only to log stateCode. A body that cannot be read
     * that way queues 1002 after 200 ms to hide loading, yet the message below is still sent.
     */
    @Override
    public void handleResponse(Response response, int what) {
        super.handleResponse(response, what);
        message = new Message();
        try {
            JSONObject jsonObj = new JSONObject(new Gson().toJson(response.body()));
            // An already-paid order (80024) comes only as a pay URL reply, which case 1 handles.
            if (jsonObj.getInt("stateCode") == 80003) {

            }
            Log.e("onSuccess: ", String.valueOf(jsonObj.getInt("stateCode")));
        } catch (Exception e) {
            uiHandler.sendEmptyMessageDelayed(1002, 200);
        }
        // The body's class picks the handler case: PayUrlBean gives 1, OrderDetailsBean 2,
        // OrderPrintInfoBean 3. Any other type leaves what at 0, which uiHandler ignores.
        if (response.body() instanceof PayUrlBean) {
            message.what = 1;
        } else if (response.body() instanceof OrderDetailsBean) {
            message.what = 2;

        } else if (response.body() instanceof OrderPrintInfoBean) {
            message.what = 3;

        }

        message.obj = response.body();
        uiHandler.sendMessage(message);
    }

    /**
     * With oriType 1 it only closes. Otherwise print count 8 opens the photo details page and 9
     * the print details page, each with the order's type and id, and other counts only close. With
     * no order loaded it just finishes.
     */
    @Override
    public void onBack() {
        if (mOrder != null) {
            if (oriType == 1) {
                finish();
            } else {
                if (mOrder.getPrintCount() == 8) {
                    intent = new Intent(this, OrderPhotoDetailsActivity.class);
                    intent.putExtra("type", orderType);
                    intent.putExtra("id", mOrder.getId());
                    startIntent(intent);
                } else if (mOrder.getPrintCount() == 9) {
                    intent = new Intent(this, OrderPrintDetailsActivity.class);
                    intent.putExtra("type", orderType);
                    intent.putExtra("id", mOrder.getId());
                    startIntent(intent);
                }
            }
        }
        finish();
    }

    @Override
    public void onPrintUpload(String url)  {
        Log.e("onPrintUploadSuccess: ", "213");
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_order_pay);
    }

    /**
     * Removes the order's working copies under orderWphoto, orderWcrop and orderWcut on a
     * background thread, leaving the orderPhoto file that updatePicture reads right afterwards. An
     * exception on one item ends the loop, so later items keep their files.
     */
    public final void deleteCachedPhotos() {
        if (mOrder == null)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                infoList = mOrder.getOrderInfos();
                if (null != infoList && infoList.size() > 0) {
                    final int len = infoList.size();
                    for (int i = 0; i < len; i++) {
                        try {
                            IdphotoOrderInfo info = infoList.get(i);
                            if (FileUtils.isFileExist(PathConfig.orderWphoto + info.getName() + ".png"))
                                FileUtils.deleteFile(PathConfig.orderWphoto + info.getName() + ".png");
                            if (FileUtils.isFileExist(PathConfig.orderWcrop + info.getName() + ".png"))
                                FileUtils.deleteFile(PathConfig.orderWcrop + info.getName() + ".png");
                            if (FileUtils.isFileExist(PathConfig.orderWcut + info.getName() + ".png"))
                                FileUtils.deleteFile(PathConfig.orderWcut + info.getName() + ".png");
                        } catch (Exception e) {
                            break;
                        }
                    }

                }
            }

        }).start();
    }


    /**
     * Order numbers starting with T use the plain details call and U the user details call with
     * the number; any other prefix sends nothing, so no reply arrives. The update time is sent as
     * the server-side id, as in the pay and update requests.
     */
    public final void requestOrderDetails() {
        if (mOrder == null)
            return;

        final String orderNo = mOrder.getOrderNo();
        if (orderNo.startsWith("T")) {
            handleCallState(apiService.orderDetails(mOrder.getUpdateTime()), 0);
        } else if (orderNo.startsWith("U")) {
            handleCallState(apiService.orderUserDetails(mOrder.getUpdateTime(), orderNo), 0);
        }

    }


    /**
     * Only request code 20001, used by startPayment for the web pay page, is handled, and only on
     * RESULT_OK; a cancelled page leaves the order as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult: ", "12321");
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 20001:
                handlePayResult(data);
                break;
            default:
        }
    }

    /**
     * The two check icons are swapped together, so only the chosen channel shows as selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_button:
                requestPayUrl();
                break;
            case R.id.layout_alipay:
                payChannel = "ali";
                aliCheckIcon.setImageResource(R.mipmap.oval_icon_s);
                wxCheckIcon.setImageResource(R.mipmap.oval_icon_n);
                break;
            case R.id.layout_wxpay:
                if (ValidateUtils.isWeixinAvilible(this)) {
                    payChannel = "wx";
                    wxCheckIcon.setImageResource(R.mipmap.oval_icon_s);
                    aliCheckIcon.setImageResource(R.mipmap.oval_icon_n);
                } else {
                    ToastUtils.show(this, "未安装微信");
                }

                break;
            default:
        }

    }

    /**
     * Registers this activity for OssUploader results, which end in onCloudImageUploaded;
     * onDestroy removes the listener again.
     */
    @Override
    public void setListeners() {
        aliLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        payButton.setOnClickListener(this);
        OssUploader.setOnAliOssUploadListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OssUploader.setOnAliOssUploadListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onBack so the matching details page opens; key repeats from a held
        // button are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//按下的如果是BACK，同时没有重复
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Alipay always asks for tradeType MWEB. WeChat asks for MWEB when the stored pay-wap setting
     * is 1, and for APP with the package name otherwise. The reply reaches uiHandler case 1, which
     * calls startPayment.
     */
    public final void requestPayUrl() {
        if (mOrder == null)
            return;

        requestHeaders = new HashMap<>();
        requestHeaders.put("id", mOrder.getUpdateTime() + "");
        requestHeaders.put("no", mOrder.getOrderNo());
        if (payChannel.equals("ali")) {
            requestHeaders.put("tradeType", "MWEB");
        } else {
            final Integer payWap = SharedUtils.getPayWap(this);
            if (payWap == 1) {
                requestHeaders.put("tradeType", "MWEB");
            } else {
                requestHeaders.put("tradeType", "APP");
                requestHeaders.put("project", "cc.idphoto.ai.app");
            }
        }
        handleCallState(apiService.payUrl(payChannel, SharedUtils.getMerchant(this), requestHeaders), 1);
    }

    /**
     * Deletes the order's info rows before the order row, then hides loading; an exception is
     * swallowed, and in that case the hide message is not sent.
     */
    @Override
    public void resetPaymentState() {
        try {
            if (mOrder != null) {
                orderDao.deleteOrderInfoByOrderId(mOrder.getId());
                orderDao.deleteOrderById(mOrder.getId());
            }
            uiHandler.sendEmptyMessage(1002);
        } catch (Exception e) {

        }

    }

    /**
     * Needs payUrl filled by case 1. Alipay opens the H5 URL in WebPayActivity for result 20001.
     * WeChat with pay-wap 0 sends a PayReq built from the reply fields and relies on
     * onResumeRefresh to poll; any other setting opens the configured WeChat pay page instead.
     */
    public final void startPayment() {
        if (payChannel.equals("ali")) {
            // Resetting paid and reCount gives the next details check a fresh retry.
            paid = false;
            reCount = 0;
            intent = new Intent(this, WebPayActivity.class);
            intent.putExtra("title", getString(R.string.payment_order_title_text));
            intent.putExtra("url", payUrl.getData().getH5_url());
            startIntentForResult(intent, 20001);
            webPayStarted = true;
        } else {
            final Integer payWap = SharedUtils.getPayWap(this);
            if (payWap == 0) {
                if (wxApi.isWXAppInstalled()) {
                    PayReq req = new PayReq();
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = payUrl.getData().getPartnerid();
                    req.prepayId = payUrl.getData().getPrepayid();
                    req.packageValue = payUrl.getData().getPackageValue();
                    req.nonceStr = payUrl.getData().getNoncestr();
                    req.timeStamp = payUrl.getData().getTimestamp().toString();
                    req.sign = payUrl.getData().getSign();
                    wxApi.sendReq(req);

                    // Nothing else happens here; polling waits until the activity resumes.
                    wxPayPending = true;
                } else {
                    ToastUtils.show(this, "未安装微信");
                }
            } else {
                // An empty H5 URL means nothing is opened and no message is shown.
                if (!StringUtils.isEmpty(payUrl.getData().getH5_url())) {
                    paid = false;
                    reCount = 0;
                    intent = new Intent(this, WebPayActivity.class);
                    intent.putExtra("title", getString(R.string.payment_order_title_text));
                    // Example: with page base B and H5 URL H, the page receives B?payUrl= followed
                    // by the encoded text H&redirect_url=B, so the redirect travels inside payUrl
                    // rather than as its own parameter.
                    intent.putExtra("url", SharedUtils.getWxPayUrl(this) + "?payUrl=" + UrlEncoder.encode(payUrl.getData().getH5_url() + "&redirect_url=" + SharedUtils.getWxPayUrl(this)) + "");
                    startIntentForResult(intent, 20001);
                    webPayStarted = true;
                }
            }
        }

    }

    /**
     * Only code 1 from the pay page leads anywhere: after 200 ms a dialog asks whether the payment
     * finished. A missing intent or any other code does nothing.
     */
    public final void handlePayResult(Intent data) {
        if (data == null)
            return;
        final int code = data.getIntExtra("code", 0);
        if (code == 1) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPayConfirmDialog();
                }
            }, 200);
        }
    }

    /**
     * Confirming that payment is done queues 20002 to start polling; choosing to pay again
     * requests a fresh pay URL, which leads to startPayment once more.
     */
    public final void showPayConfirmDialog() {
        new ConfirmDialog.DialogBuilder(this)
                .asConfirm("支付提醒", "确认支付是否已完成？", "重新支付", "支付已完成", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        uiHandler.sendEmptyMessageDelayed(20002, 200);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        requestPayUrl();
                    }
                }, false).show();
    }


    /**
     * 40002 is posted on the default EventBus after each local status change.
     */
    public final void postOrderStatusEvent(int state) {
        EventMessage mEventMessage = new EventMessage();
        mEventMessage.setCode(state);
        EventBus.getDefault().post(mEventMessage);
    }

    /**
     * Toast texts go through message 1001 so they show on the handler after the given delay; the
     * shared message field is replaced each time.
     */
    public final void sendDelayedMessage(String msgText, long delay){
        Log.e("sendMsg",msgText);
        message=new Message();
        message.what=1001;
        message.obj=msgText;
        uiHandler.sendMessageDelayed(message,delay);
    }

    /**
     * Requires orderBean with data, which case 2 checks. It writes express type and number only
     * when a number is present. It updates the local status by the server id and posts 40002 only
     * when the status changed, and sets paid for status 1 but never clears it.
     */
    public final void syncOrderState() {
        if (mOrder == null)
            return;

        if (!StringUtils.isEmpty(orderBean.getData().getExpress_no())) {
            orderDao.updateOrderDetail(orderBean.getData().getId(), orderBean.getData().getExpress_type(), orderBean.getData().getExpress_no());
        }

        if (mOrder.getStatus() != orderBean.getData().getStatus()) {
            orderDao.updateOrderState(orderBean.getData().getId(), orderBean.getData().getStatus());
            postOrderStatusEvent(40002);
        }
        if (orderBean.getData().getStatus() == 1) {
            Log.e("setCloudOrder: ","1223");
            paid = true;
        }
    }

    /**
     * Stores the print info against the order and its first item's name when data is present; in
     * either case success handling (20004) follows after 600 ms.
     */
    public final void updateIdphotoOrderInfo() {
        Log.e("updateIdphotoOrderInfo: ", String.valueOf(printInfoBean.getData()));
        if (printInfoBean.getData() != null) {
            if (mOrder != null) {
                orderDao.insertOrderInfoFromPrint(printInfoBean, mOrder.getId(), mOrder.getOrderInfos().get(0).getName());
            }
        }
        uiHandler.sendEmptyMessageDelayed(20004, 600);
    }

    /**
     * Receives the uploaded image URL. A missing or empty URL, or no order, removes the local
     * order and hides loading. Otherwise one CloudOrderInfoBean is built from the order and its
     * first item and passed to updateOrderInfo.
     */
    @Override
    public void onCloudImageUploaded(String urlStr) {
        Log.e("onPrintUploadSuccess: ", "213");
        if (mOrder == null || urlStr == null || StringUtils.isEmpty(urlStr)) {
            resetPaymentState();
            return;
        }
        List<CloudOrderInfoBean> infoBeans = new ArrayList<>();
        CloudOrderInfoBean infoBean = new CloudOrderInfoBean();
        infoBean.setImgUrl(urlStr);
        infoBean.setKeyId(mOrder.getExpressId());
        infoBean.setExType(mOrder.getPrintCount());
        infoBean.setBuyNum(mOrder.getOrderInfos().get(0).getPaperType());
        // The first item's payTime is used as a color cloud id only when positive; if it is 0,
        // mColor keeps any earlier value and exId may stay unset.
        if (mOrder.getOrderInfos().get(0).getPayTime() > 0) {
            mColor = orderDao.getColorByCloudId(mOrder.getOrderInfos().get(0).getPayTime());
        }

        if (null != mColor) {
            infoBean.setExId(mColor.getSort());
        }
        Log.e("onPrintUploadSuccess: ", urlStr);
        infoBeans.add(infoBean);
        updateOrderInfo(infoBeans);
    }

    /**
     * Only the first bean is sent; recipient name, mobile and address come from the first item's
     * address, phone and remark fields. T orders add sys, codeId, a timestamp in whole seconds
     * (12345678 ms becomes "12345") and a state value from NativeUtils over the photo ID and that
     * timestamp. U orders send the user token as a header, and other prefixes send nothing.
     */
    public final void updateOrderInfo(List<CloudOrderInfoBean> infos) {
        Log.e("updateOrderInfo: ", String.valueOf(infos == null));
        Log.e("updateOrderInfo: ", String.valueOf(infos.size() == 0));
        Log.e("updateOrderInfo: ", String.valueOf(mOrder == null));
        if (infos.size() == 0 || mOrder == null)
            return;

        requestHeaders = new HashMap<>();
        CloudOrderInfoBean info = infos.get(0);
        requestHeaders.put("id", mOrder.getUpdateTime() + "");
        requestHeaders.put("imgUrl", info.getImgUrl());
        requestHeaders.put("name", mOrder.getOrderInfos().get(0).getAddress());
        requestHeaders.put("mobile", mOrder.getOrderInfos().get(0).getPhone());
        requestHeaders.put("addr", mOrder.getOrderInfos().get(0).getRemark());
        final String orderNo = mOrder.getOrderNo();
        if (orderNo.startsWith("T")) {
            final String timestamp = ((System.currentTimeMillis() / 1000) + "");
            final String state = NativeUtils.getProjectState(SharedUtils.getPhotoID(this), timestamp);
            requestHeaders.put("sys", "android");
            requestHeaders.put("timestamp", timestamp);
            requestHeaders.put("state", state);
            requestHeaders.put("codeId", SharedUtils.getPhotoID(this));
            Log.e("params", requestHeaders.toString());
            handleCallState(apiService.updateOrderInfo("cc.idphoto.ai.app", requestHeaders), 1);

        } else if (orderNo.startsWith("U")) {
            Map<String, String> headers = new HashMap<>();
            headers.put("token", UserContact.userBean.getToken());
            handleCallState(apiService.updateUserOrderInfo(requestHeaders, headers), 1);
        }
    }

    /**
     * Print count 9 scales the orderPhoto image so its width equals mCloud's dpi value while
     * keeping the aspect ratio; a 600-pixel-wide image with dpi 300 gets scale 0.5. The result is
     * saved as an img-prefixed copy and uploaded under inch/ and today's folder, and
     * onCloudImageUploaded continues from there. If the source file is missing, nothing further is
     * queued. Other counts go straight to success handling.
     */
    public final void updatePicture() {
        if (mOrder.getPrintCount() == 9) {
            Log.e("updatePicture: ", mOrder.getOrderInfos().get(0).getName());
            if (FileUtils.isFileExist(PathConfig.orderPhoto + mOrder.getOrderInfos().get(0).getName() + ".png")) {
                Bitmap bitmap = BitmapFactory.decodeFile(PathConfig.orderPhoto + mOrder.getOrderInfos().get(0).getName() + ".png");
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                Log.e("run2: ", "12");
                Matrix matrix = new Matrix();
                float scale = (mCloud.getDpi() / (float) width);
                matrix.postScale(scale, scale);

                Bitmap resultBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

                resultBmp = compressBitmap(resultBmp, 30);
                if (resultBmp != null) {
                    Log.e("run: ", "2");
                    BitmapUtils.saveBitmap(PathConfig.orderPhoto + "img" + mOrder.getOrderInfos().get(0).getName() + ".png", resultBmp);
                    OssUploader.upload(this, PathConfig.orderPhoto + "img" + mOrder.getOrderInfos().get(0).getName() + ".png", "inch/" + DateUtils.today() + "/" + mOrder.getOrderInfos().get(0).getName() + ".png");
                }
            }
        }else{
            uiHandler.sendEmptyMessageDelayed(20004, 600);
        }
    }

    /**
     * Returns a new Bitmap decoded from the PNG bytes, or null when decoding fails, which
     * updatePicture checks before saving.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int quality) {
        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // 将Bitmap压缩为PNG格式，并写入字节输出流
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, baos);

        // 将字节输出流转换为字节数组
        byte[] imageBytes = baos.toByteArray();

        // 从字节数组创建Bitmap
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }




    /**
     * Bound to the looper of the thread that builds the activity, which for an activity is the
     * main thread; every UI change and step of the payment flow goes through its message codes.
     */
    public Handler uiHandler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    payUrl = (PayUrlBean) msg.obj;
                    if (payUrl != null) {
                        if (payUrl.getStateCode() == 0 && payUrl.getData() != null) {
                            startPayment();
                        } else if (payUrl.getStateCode() == 80024) {
                            orderDao.updateOrderState(mOrder.getUpdateTime(), 1);
                            postOrderStatusEvent(40002);
                            deleteCachedPhotos();
                            updatePicture();
                        } else {
                            ToastUtils.show(OrderPayActivity.this, "订单支付失败");
                        }
                    }

                    break;
                case 2:
                    orderBean = (OrderDetailsBean) msg.obj;
                    if (orderBean != null) {
                        Log.e("handleMessage: ", String.valueOf(orderBean != null));
                        if (orderBean.getStateCode() == 0 && orderBean.getData() != null) {
                            syncOrderState();
                        }
                    }
                    // Trace: on the first unpaid reply, reCount goes from 0 to 1 and 20003 asks
                    // again after 500 ms. On a second unpaid reply reCount is already 1, so
                    // loading is hidden and a failure toast follows after 600 ms.
                    if (paid) {
                        deleteCachedPhotos();
                        updatePicture();
                    } else {
                        if (reCount < 1) {
                            reCount += 1;
                            this.sendEmptyMessageDelayed(20003, 500 * reCount);
                            return;
                        }
                        this.sendEmptyMessage(1002);
                        sendDelayedMessage("支付失败，请重新支付",600);
                    }
                    break;
                case 3:
                    printInfoBean = (OrderPrintInfoBean) msg.obj;
                    // A null print-info body, like any non-zero state code below, drops the local
                    // order.
                    if (printInfoBean == null) {
                        if (mOrder != null) {
                            orderDao.deleteOrderInfoByOrderId(mOrder.getId());
                            orderDao.deleteOrderById(mOrder.getId());
                        }
                        this.sendEmptyMessage(1002);
                    } else {
                        Log.e("handleMessage3: ", String.valueOf(printInfoBean.getMsg()));
                        if (printInfoBean.getStateCode() == 0) {
                            updateIdphotoOrderInfo();
                        } else {
                            // State code 99999 is never shown to the user.
                            if (printInfoBean.getStateCode() != 99999) {
                                if (!StringUtils.isEmpty(printInfoBean.getMsg())) {
                                    ToastUtils.show(OrderPayActivity.this, printInfoBean.getMsg());
                                }
                            }

                            if (mOrder != null) {
                                orderDao.deleteOrderInfoByOrderId(mOrder.getId());
                                orderDao.deleteOrderById(mOrder.getId());
                            }
                            this.sendEmptyMessage(1002);
                        }
                    }
                    break;
                case 20002://开始查询支付状态
                    showLoading("");
                    requestOrderDetails();
                    // Fallback that hides loading after 5 s even when no details reply arrives.
                    this.sendEmptyMessageDelayed(1002, 5000);
                    break;
                case 20003://查询订单
                    requestOrderDetails();
                    break;
                case 1001:
                    ToastUtils.show(OrderPayActivity.this, msg.obj.toString());
                    break;
                case 1002:
                    dismissLoadingPopupIfVisible();
                    // Removing queued 1002 messages also cancels a pending fallback, so it does
                    // not fire later.
                    removeMessages(1002);
                    break;
                case 20004:
                    // Success toast at 1.2 s, loading hidden at 0.6 s, then onBack at 2 s opens
                    // the matching details page and closes this one.
                    sendDelayedMessage("支付成功", 1200);
                    this.sendEmptyMessageDelayed(1002, 600);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onBack();
                        }
                    }, 2000);
                    break;
                default:
            }
        }
    };
}
