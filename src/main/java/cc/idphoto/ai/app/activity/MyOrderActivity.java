/*
 * Shows the orders kept in the local database in a pull-to-refresh list and handles each row
 * action that the adapter reports back through OrderItemListener. Network replies reach
 * handleResponse and are passed as Message codes 1 to 3 to uiHandler, which also handles delayed
 * toasts (1001), closing the loading popup (1002), reloading (20001) and finishing a save or share
 * (20002). selectedIndex records the row of the last action, and the reply handling, cancel,
 * export and save code read it later. Saving runs in a fixed order: onSaveClick asks for storage
 * permissions, onPermissionAllowed builds photoDir and shows the save view, onSave or onShare sets
 * mode and calls checkAndFetchPhotos, and message 20002 then runs savePhotos or sharePhotos and
 * resets mode.
 */
package cc.idphoto.ai.app.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import adapter.OrderAdapter;

import app.database.Express;
import app.database.IdphotoOrder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import callback.ExportCallback;
import callback.OrderItemListener;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.view.EmptyView;
import cc.idphoto.ai.app.view.SavePhotoView;

import com.lxj.xpopup.core.BasePopupView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.ExpressListsBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.UpdateOrderStatusBean;
import com.telririx.lib.utils.SendUtils;

import config.PathConfig;

import dialog.ConfirmDialog;

import event.EventMessage;

import io.OrderImageExporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import popup.listener.ConfirmCallback;
import popup.listener.OnCancelListener;

import retrofit2.Response;

import com.telririx.lib.utils.FileUtils;
import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

/**
 * Implements four callback interfaces so the one activity acts as refresh listener, row listener
 * for the adapter, listener for the save view and export callback passed to OrderImageExporter.
 */
public class MyOrderActivity extends IdphotoBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OrderItemListener, SavePhotoView.OnSavePhotoListener, ExportCallback {

    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * The same list instance is handed to the adapter in setViews. loadOrders refills it in place
     * with clear and addAll, so the adapter keeps seeing it; assigning a new list would leave the
     * adapter on the old one.
     */
    public List<IdphotoOrder> orders;
    public OrderAdapter adapter;
    public UpdateOrderStatusBean updateOrderStatusBean;
    public ExpressListsBean expressListsBean;
    public IdphotoDatabaseManager orderDao;
    public BasePopupView popupView;
    /**
     * Set by every row action before anything else runs. cancelOrder, checkAndFetchPhotos and the
     * code-1 reply index orders with it without a range check, so they depend on a row action
     * having set it first.
     */
    public int selectedIndex = -1; // 当前操作的订单索引

    /**
     * A new Message is built for each send, because a Message that has been sent belongs to the
     * queue until it is handled and cannot be sent again.
     */
    public Message message;
    public EmptyView emptyView; // 空视图
    public SavePhotoView savePhotoView;
    public OrderDetailsBean orderDetailsBean;


    @Override
    public void setContentLayout() {
        setContentView(R.layout.idphoto_aty_phone_my_order);
    }

    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.my_order));
        setHeaderRightButton(R.drawable.nav_refresh_icon);
        // Paired with the unregister in onDestroy, so events stop once the activity is gone.
        EventBus.getDefault().register(this);
        orderDao = IdphotoDatabaseManager.getInstance(this);
        // Stays hidden until loadOrders finds no rows in the database.
        emptyView.setVisibility(View.GONE); // 初始隐藏空视图
        emptyView.setEmptyTxt("您还没有订单");
        refreshLayout.setProgressViewOffset(false, 0, 150);
        refreshLayout.setColorSchemeResources(R.color.themeColor, R.color.themeColor);
        // Kept in a field because showCopyDialog writes to it when the user taps the copy button.
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Sets the shared PathConfig folders that later export and save steps rely on.
        initPhotoDirectories();

    }

    @Override
    public void onRightClick() {
        // The header button only shows an informational dialog; confirming it does nothing.
        new ConfirmDialog.DialogBuilder(this)
                .asConfirm("订单提醒", "订单有效期限为3个月，付费电子照订单请尽快保存！", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                    }
                }, true).show();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void setViews() {
        // The adapter is created before loadOrders runs, because loadOrders calls
        // notifyDataSetChanged on it.
        orders = new ArrayList<>();
        adapter = new OrderAdapter(this, orders, this);
        listView.setAdapter(adapter);
        loadOrders();
        // Makes a network request only while the local courier table is empty.
        fetchExpressLists();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * In BACKGROUND mode delivery may happen off the main thread, so this method never touches
     * views and only posts 20001 to uiHandler. Codes 40001 and 40002 both lead to the same reload
     * after 100 ms; other codes and other event types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object event) {
        if (event instanceof EventMessage) {
            EventMessage eventMessage = (EventMessage) event;
            int code = eventMessage.getCode();
            if (code == 40001) {
                uiHandler.sendEmptyMessageDelayed(20001, 100L);
            } else if (code == 40002) {
                uiHandler.sendEmptyMessageDelayed(20001, 100L);
            }
        }

    }

    @Override
    public void initViews() {
        super.initViews();
        listView = findViewById(R.id.idphoto_list);
        refreshLayout = findViewById(R.id.idphoto_refresh);
        emptyView = findViewById(R.id.idphoto_empty_view);
        // Created once here and shown later inside a dialog by onPermissionAllowed.
        savePhotoView = new SavePhotoView(this);
    }

    @Override
    public void setListeners() {
        refreshLayout.setOnRefreshListener(this);
        savePhotoView.setOnSavePhotoListener(this);
    }

    @Override
    public void onRefresh() {
        // After 800 ms the spinner is stopped and the list is reloaded from the local database; no
        // network request is made on refresh.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                loadOrders();
            }
        }, 800);

    }

    /**
     * On a null or empty result only the empty view is shown; orders and the adapter are left
     * unchanged, so rows from an earlier load stay listed under it.
     */
    public final void loadOrders() {
        List<IdphotoOrder> allOrders = orderDao.getAllOrders();
        if (allOrders != null && allOrders.size() > 0) {
            emptyView.setVisibility(View.GONE);
            orders.clear();
            orders.addAll(allOrders);
            adapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE); // 显示空视图
        }
    }

    // 获取物流快递列表
    public final void fetchExpressLists() {
        // The reply comes back through handleResponse as code 2, where syncExpresses stores it, so
        // later launches skip the request.
        List<Express> allExpresses = orderDao.getAllExpresses();
        if (allExpresses == null || allExpresses.size() == 0) {
            handleCallState(apiService.expressLists(), 0);
        }
    }

    @Override
    public void handleResponse(Response response, int tag) {
        super.handleResponse(response, tag);
        message = new Message();
        if (response.body() instanceof UpdateOrderStatusBean) {
            message.what = 1;
        } else if (response.body() instanceof ExpressListsBean) {
            message.what = 2;
        } else if (response.body() instanceof OrderDetailsBean) {
            message.what = 3;
        }
        message.obj = response.body();
        uiHandler.sendMessage(message);
    }

    /**
     * Bound to Looper.myLooper() when the field is set up, which happens on the thread that builds
     * the activity, so the messages below are handled on that thread and can update views.
     */
    public Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1: // 订单状态更新（取消订单）
                    updateOrderStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (updateOrderStatusBean != null) {
                        // State code 0 counts as success. The database row is keyed by the server
                        // id, while the in-memory row is the one at selectedIndex.
                        if (updateOrderStatusBean.getStateCode() == 0) {
                            ToastUtils.show(MyOrderActivity.this, "取消订单成功");
                            if (updateOrderStatusBean.getData() != null) {
                                orderDao.updateOrderState(updateOrderStatusBean.getData().getId(),
                                        updateOrderStatusBean.getData().getStatus());
                                IdphotoOrder idphotoOrder = orders.get(selectedIndex);
                                idphotoOrder.setStatus(updateOrderStatusBean.getData().getStatus());
                                adapter.notifyDataSetChanged();

                            }
                        } else {
                            ToastUtils.show(MyOrderActivity.this, "取消订单失败");
                        }
                    }
                    break;
                case 2: // 快递列表
                    expressListsBean = (ExpressListsBean) msg.obj;
                    // The courier list is synced only when the state code is 0 and the reply holds
                    // data.
                    if (expressListsBean != null && expressListsBean.getStateCode() == 0) {
                        // 保存快递列表
                        if (expressListsBean.getData() != null) {
                            // 同步快递列表
                            orderDao.syncExpresses(expressListsBean.getData());
                        }
                    }
                    break;
                case 3:
                    // 发货订单详情
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    // updateExpressInfo runs first so the tracking number is cached on the row. A
                    // later tap in onLogisticsClick then finds it and shows it without asking the
                    // server again.
                    if (orderDetailsBean != null && orderDetailsBean.getStateCode() == 0) {
                        if (orderDetailsBean.getData() != null) {
                            updateExpressInfo();
                            showLogisticsDialog();
                        }
                    }
                    break;

                case 1001:
                    // Posted by showToastDelayed with the text as msg.obj.
                    ToastUtils.show(MyOrderActivity.this, msg.obj.toString());
                    break;
                case 1002:
                    // Closes the loading popup that checkAndFetchPhotos opened.
                    dismissLoadingPopupIfVisible();
                    break;
                case 20001:
                    loadOrders();
                    break;
                case 20002:
                    // mode picks save or share and is reset to 0 afterwards, so a repeated 20002
                    // does nothing.
                    if (mode == 1) {
                        // 保存模式
                        savePhotos();
                    } else if (mode == 2) {
                        sharePhotos();
                    }
                    mode = 0;
                    break;
            }


        }
    };


    /**
     * An order with status 1 and a non-empty address, which holds the cached tracking number,
     * needs no request. Otherwise the order-number prefix picks the endpoint: T or U, with the
     * update time used as the id. Any other prefix sends nothing, and tag 1 is passed either way.
     */
    public final void handleExpressClick(IdphotoOrder order) {
        if (order == null) {
            return;
        }
        // 已发货且已有物流单号时无需再请求订单详情
        if (order.getStatus() == 1 && !StringUtils.isEmpty(order.getAddress())) {

        } else {
            // 获取订单详情
            String orderNo = order.getOrderNo();
            if (orderNo.startsWith("T")) {
                handleCallState(apiService.orderDetails(order.getUpdateTime()), 1);
            } else if (orderNo.startsWith("U")) {
                handleCallState(apiService.orderUserDetails(order.getUpdateTime(), orderNo), 1);
            }
        }

    }

    /**
     * Writes the tracking number into the address field and the courier type into the pay-status
     * field, both in the database and on the row in memory. onLogisticsClick reads them back from
     * those same fields. Nothing changes when the index is out of range or the tracking number is
     * empty.
     */
    public final void updateExpressInfo() {
        if (selectedIndex >= 0 && selectedIndex < orders.size()) {
            IdphotoOrder order = orders.get(selectedIndex);
            if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no())) {
                orderDao.updateOrderDetail(orderDetailsBean.getData().getId(),
                        orderDetailsBean.getData().getExpress_type(),
                        orderDetailsBean.getData().getExpress_no());
                orders.get(selectedIndex).setAddress(orderDetailsBean.getData().getExpress_no());
                orders.get(selectedIndex).setPayStatus(orderDetailsBean.getData().getExpress_type());

            }
        }
    }


    public final void showLogisticsDialog() {
        // Courier details are shown only when the reply has a tracking number and the order status
        // is 1, and not at all while the local courier table lacks the courier. Otherwise a "still
        // packing" message is shown.
        if (orderDetailsBean.getData().getExpress() != null &&
                !StringUtils.isEmpty(orderDetailsBean.getData().getExpress().getNo()) && orderDetailsBean.getData().getStatus() == 1) {
            Express express = IdphotoDatabaseManager.getInstance(this).
                    findExpressByCloudId(orderDetailsBean.getData().getExpress().geteId());
            if (express != null) {
                // The copied text joins courier name and number with a colon, for example name A
                // and number 123 give "A:123".
                showCopyDialog("物流提醒",
                        "物流快递：" + express.getName() + "\n快递单号：" + orderDetailsBean.getData().getExpress().getNo() + "\n请自行查看物流状态", express.getName() + ":" + orderDetailsBean.getData().getExpress().getNo(), true);
            }
        } else {
            showCopyDialog("物流提醒",
                    "订单正在努力打包中,请耐心等待!", "", false);
        }
    }


    /**
     * With canCopy the confirm button reads "复制" and copies copyText. Without it the button reads
     * "确定" and confirming only closes the dialog. An empty copyText never reaches the clipboard,
     * even when canCopy is true.
     */
    public final void showCopyDialog(String title, String message, String copyText, boolean canCopy) {
        new ConfirmDialog.DialogBuilder(this)
                .asConfirm(title, message, "取消", canCopy ? "复制" : "确定", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        if (canCopy && !StringUtils.isEmpty(copyText)) {
                            ClipData clipData = ClipData.newPlainText("express", copyText);
                            clipboardManager.setPrimaryClip(clipData);
                            ToastUtils.show(MyOrderActivity.this, "复制成功");
                        }

                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                }, !canCopy)
                .show();
    }


    /**
     * Cancels locally only, with no network request. For both prefixes the database row keyed by
     * the update time and the in-memory row are set to status 2. An order number starting with any
     * other letter is left unchanged, and no toast is shown.
     */
    public final void cancelOrder() {
        // 取消订单逻辑
        String orderNo = orders.get(selectedIndex).getOrderNo();
        if (orderNo.startsWith("T")) {
            orderDao.updateOrderState(orders.get(selectedIndex).getUpdateTime(), 2);
            orders.get(selectedIndex).setStatus(2);
            adapter.notifyDataSetChanged();
            ToastUtils.show(this, "取消订单成功");
        } else if (orderNo.startsWith("U")) {
            orderDao.updateOrderState(orders.get(selectedIndex).getUpdateTime(), 2);
            orders.get(selectedIndex).setStatus(2);
            adapter.notifyDataSetChanged();
            ToastUtils.show(this, "取消订单成功");

        }
    }


    @Override
    public void onPayClick(int position) {
        if (position >= 0 && position < orders.size()) {
            selectedIndex = position;
            // Passes the row's id with type 4 to the payment screen.
            intent = new Intent(MyOrderActivity.this, OrderPayActivity.class);
            intent.putExtra("orderId", orders.get(position).getId());
            intent.putExtra("type", 4);
            startIntent(intent);
        }
    }


    @Override
    public void onDetailClick(int position) {
        if (position >= 0 && position < orders.size()) {
            selectedIndex = position;
            // Print count 8 opens the photo detail screen and 9 the print detail screen. Any other
            // value opens nothing, though selectedIndex is still set.
            if (orders.get(position).getPrintCount() == 8) {
                intent = new Intent(this, OrderPhotoDetailsActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("id", orders.get(position).getId());
                startIntent(intent);
            } else if (orders.get(position).getPrintCount() == 9) {
                intent = new Intent(this, OrderPrintDetailsActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("id", orders.get(position).getId());
                startIntent(intent);
            }
        }

    }

    public ClipboardManager clipboardManager;

    @Override
    public void onLogisticsClick(int position) {
        if (position >= 0 && position < orders.size()) {
            selectedIndex = position;
            IdphotoOrder order = orders.get(position);
            // Acts only for print count 9 with status 1. A cached tracking number is shown at
            // once; otherwise handleExpressClick asks the server and the code-3 reply shows the
            // dialog.
            if (order.getPrintCount() == 9) {
                if (order.getStatus() == 1) {
                    // 物流按钮
                    if (!StringUtils.isEmpty(order.getAddress())) {
                        // The pay-status field holds the courier id that updateExpressInfo stored
                        // there. If no courier matches, no dialog is shown.
                        Express express = orderDao.findExpressByCloudId(order.getPayStatus());
                        if (express != null) {
                            showCopyDialog("物流提醒", "物流快递：" + express.getName() + "\n快递单号：" + order.getAddress() + "\n请自行查看物流状态", express.getName() + ":" + order.getAddress(), true);
                        }
                    } else {
                        handleExpressClick(order);
                    }
                }
            }
        }
    }

    public String photoDir;
    public int mode = 0;

    @Override
    public void onSaveClick(int position) {
        if (position >= 0 && position < orders.size()) {
            selectedIndex = position;
            if (orders.get(position).getStatus() == 1) {
                if (orders.get(position).getPrintCount() == 8) {
                    // 保存按钮
                    clickCount = 1;
                    requestPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        }
    }

    @Override
    public void onAddressClick(int position) {
        if (position >= 0 && position < orders.size()) {
            selectedIndex = position;
            intent = new Intent(this, AddAddrActivity.class);
            // The update time is sent under the key orderId, the same value used as the order key
            // for detail requests and for cancelling.
            intent.putExtra("orderId", orders.get(position).getUpdateTime());
            startIntent(intent);
        }
    }

    @Override
    public void onCancelClick(int position) {
        if (position >= 0 && position < orders.size()) {
            selectedIndex = position;
            // Back and outside taps are disabled, so the dialog closes only through its buttons.
            // The view is kept in popupView so onConfirm can dismiss it after cancelling.
            popupView = new ConfirmDialog.DialogBuilder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).asConfirm("操作提醒", "您确定要取消此订单吗？", new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    cancelOrder();
                    if (popupView != null) {
                        popupView.dismiss();
                    }
                }
            }).show();

        }
    }


    /**
     * Empty text is ignored. Otherwise the toast is delayed through message 1001, so it shows
     * after the loading popup has closed.
     */
    public final void showToastDelayed(String text, long delay) {
        if (!StringUtils.isEmpty(text)) {
            message = new Message();
            message.what = 1001;
            message.obj = text;
            uiHandler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * Creates seven folders under filesPath/order/, each with a trailing slash, for example
     * filesPath + "/order/cut/", and stores each path in a static PathConfig field. A folder is
     * created only when missing, so calling this again is harmless.
     */
    public final void initPhotoDirectories() {
        PathConfig.originDir = BaseApplication.filesPath + "/order/origi/";
        if (!FileUtils.isFolderExist(PathConfig.originDir)) {
            FileUtils.makeFolders(PathConfig.originDir);
        }

        PathConfig.cutDir = BaseApplication.filesPath + "/order/cut/";
        if (!FileUtils.isFolderExist(PathConfig.cutDir)) {
            FileUtils.makeFolders(PathConfig.cutDir);
        }

        PathConfig.wcutDir = BaseApplication.filesPath + "/order/wcut/";
        if (!FileUtils.isFolderExist(PathConfig.wcutDir)) {
            FileUtils.makeFolders(PathConfig.wcutDir);
        }

        PathConfig.cropDir = BaseApplication.filesPath + "/order/crop/";
        if (!FileUtils.isFolderExist(PathConfig.cropDir)) {
            FileUtils.makeFolders(PathConfig.cropDir);
        }

        PathConfig.wcropDir = BaseApplication.filesPath + "/order/wcrop/";
        if (!FileUtils.isFolderExist(PathConfig.wcropDir)) {
            FileUtils.makeFolders(PathConfig.wcropDir);
        }

        PathConfig.photoDir = BaseApplication.filesPath + "/order/photo/";
        if (!FileUtils.isFolderExist(PathConfig.photoDir)) {
            FileUtils.makeFolders(PathConfig.photoDir);
        }

        PathConfig.wphotoDir = BaseApplication.filesPath + "/order/wphoto/";
        if (!FileUtils.isFolderExist(PathConfig.wphotoDir)) {
            FileUtils.makeFolders(PathConfig.wphotoDir);
        }


    }


    /**
     * 检查并获取对应订单尺寸数量的图片
     */
    public final void checkAndFetchPhotos() {
        // mode must already be 1 or 2; it decides the loading text here and the branch that
        // message 20002 runs later.
        if (orders.get(selectedIndex) == null) {
            return;
        }
        if (mode == 1) {
            showLoading("保存中...");
        } else if (mode == 2) {
            showLoading("加载中...");
        }

        // The photo folder counts as complete only when it holds at least as many files as the
        // order's specs require. Otherwise the photos are exported first, and onExportSuccess
        // then posts 20002.
        int totalCount = OrderImageExporter.checkOrderSpecs(orders.get(selectedIndex), orderDao);
        // Example: if the specs need 4 files and photoDir holds 2, the photos are exported; if it
        // holds 4 or more, 20002 is posted after 800 ms and the files are used as they are.
        int currentCount = 0;
        if (FileUtils.isFolderExist(photoDir)) {
            File[] files = new File(photoDir).listFiles();
            currentCount = files.length;
        }
        if (currentCount < totalCount) {
            Log.e("testingPhoto: ", orders.get(selectedIndex).getPrintCount().toString());
            // Print count 8 uses the plain photo export; any other count uses the sheet export.
            if (orders.get(selectedIndex).getPrintCount() == 8) {
                OrderImageExporter.exportOrderPhotos(orders.get(selectedIndex), this, this);
            } else {
                OrderImageExporter.exportOrderPhotosWithSheet(orders.get(selectedIndex), this, this);
            }
        } else {
            uiHandler.sendEmptyMessageDelayed(20002, 800);
        }


    }


    @Override
    public void onExportSuccess() {
        // Waits 1000 ms before 20002 so save or share starts after the export has reported
        // success.
        uiHandler.sendEmptyMessageDelayed(20002, 1000);
    }

    /**
     * Shares every file in photoDir at once, then always sends 1002 so the loading popup closes
     * even when there was nothing to share.
     */
    public final void sharePhotos() {
        File pdir = new File(photoDir);
        File[] files = pdir.listFiles();
        if (files != null && files.length > 0) {
            SendUtils.shareMulti(files, this);
        }
        uiHandler.sendEmptyMessage(1002);
    }

    /**
     * Copies each regular file from photoDir into picturesPath/<orderNo>/. When photoDir is
     * missing, nothing is copied and no message is sent.
     */
    public final void savePhotos() {
        if (FileUtils.isFolderExist(photoDir)) {
            try {
                File pdir = new File(photoDir);
                File[] files = pdir.listFiles();
                int length = files.length;
                for (int i = 0; i < length; ++i) {
                    if (files[i].isFile()) {
                        String photoPath = files[i].getAbsolutePath();
                        // The file name is the text after the last slash, for example
                        // ".../order/photo/<orderNo>/a.jpg" gives "a.jpg".
                        int last = photoPath.lastIndexOf("/");
                        String photoName = photoPath.substring(last + 1);
                        // Files already present under picturesPath/<orderNo>/ are skipped, so saving
                        // again never overwrites earlier copies.
                        if (!FileUtils.isFileExist(PathConfig.picturesPath + orders.get(selectedIndex).getOrderNo() + "/" + photoName)) {
                            FileUtils.copyFile(photoPath, PathConfig.picturesPath + orders.get(selectedIndex).getOrderNo() + "/" + photoName);
                        }
                        // Asks the media scanner to index each copy so it shows up in gallery apps.
                        Uri uri = Uri.fromFile(new File(PathConfig.picturesPath + orders.get(selectedIndex).getOrderNo() + "/" + photoName));
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                }
                // The loading popup closes at 100 ms and the success dialog opens at 500 ms, so
                // the two do not overlap.
                uiHandler.sendEmptyMessageDelayed(1002, 100);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSaveSuccessDialog();
                    }
                }, 500);

            } catch (Exception e) {
                // Any exception during the copy loop closes the loading popup and shows a failure
                // toast 500 ms later; files copied before the failure stay in place.
                uiHandler.sendEmptyMessageDelayed(1002, 100);
                showToastDelayed("保存失败", 500);
            }
        }
    }

    public final void showSaveSuccessDialog() {
        // 显示保存成功的对话框
        new ConfirmDialog.DialogBuilder(this)
                .asConfirm("保存提醒", "已保存本地" + Environment.DIRECTORY_PICTURES + "文件下", new ConfirmCallback() {
                    @Override
                    public void onConfirm() {

                    }

                }, true).show();
    }


    @Override
    public void onExportFailed() {
        // Closes the loading popup, shows a delayed failure toast and resets mode, so a later
        // 20002 does nothing.
        uiHandler.sendEmptyMessage(1002);
        showToastDelayed("保存失败，请重试！", 500);
        mode = 0;
    }

    @Override
    public void onSave() {
        // mode is set before checkAndFetchPhotos because that method reads it for the loading
        // text, and the handler reads it again on 20002.
        mode = 1;
        checkAndFetchPhotos();
    }

    @Override
    public void onShare() {
        // Same path as saving, except that mode 2 makes message 20002 share the files instead of
        // copying them.
        mode = 2;
        checkAndFetchPhotos();
    }

    @Override
    public void onPermissionAllowed() {
        // Acts only after a save tap. photoDir becomes PathConfig.photoDir + orderNo + "/", and
        // both it and picturesPath are created before the save view opens, so they exist when
        // onSave or onShare runs.
        if (clickCount == 1) {
            photoDir = PathConfig.photoDir + orders.get(selectedIndex).getOrderNo() + "/";
            Log.e("onPermission: ", photoDir);
            if (!FileUtils.isFolderExist(photoDir)) {
                FileUtils.makeFolders(photoDir);
            }
            if (!FileUtils.isFolderExist(PathConfig.picturesPath)) {
                FileUtils.makeFolders(PathConfig.picturesPath);
            }
            new ConfirmDialog.DialogBuilder(this)
                    .asCustom(savePhotoView)
                    .show();
        }
    }
}
