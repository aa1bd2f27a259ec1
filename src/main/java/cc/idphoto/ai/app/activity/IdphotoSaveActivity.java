/*
 * Shows a saved ID photo with its size and price, lets the user turn on a multi-background-color
 * add-on, and submits an order for it. initData reads intent extras and loads the photo spec, its
 * print row, its color list and the image paths from the local database and disk; setViews then
 * fills in the prices and lays out the preview. Tapping the order button posts a create-order
 * request, and handleResponse hands each reply to uiHandler. The handler stores the order locally
 * and copies the generated images into order folders; outside beta mode it then opens payment and
 * deletes the working image folders. The toggle's view tag and exType carry the multi-color choice
 * from the switch to the order.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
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

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.view.MultiIdphotoView;

import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.CreateOrderBean;
import com.telririx.lib.bean.OrderPrintInfoBean;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import app.database.Idphoto;
import app.database.IdphotoColor;
import app.database.IdphotoOrder;
import app.database.IdphotoPrint;

import config.PathConfig;
import image.BitmapUtils;
import dialog.ConfirmDialog;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

/**
 * 说明：保存照片页
 * 功能如下：
 * 1、保存证件照照片
 * 2、点击相关功能弹窗
 * 3、预览照片
 */
public class IdphotoSaveActivity extends IdphotoBaseActivity
{

    //Handler
    public Handler uiHandler = new Handler(Looper.myLooper())
    {
        // Runs on the looper of the thread that builds the activity, so replies posted by
        // handleResponse are applied to views and the database there. what 1 is a create-order
        // reply, 3 is a print-info reply, and 1002 closes the loading popup.
        @Override
        public void handleMessage(@NonNull Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    //创建订单结果
                    createOrder = (CreateOrderBean) msg.obj;
                    //根据状态码接下来的操作
                    if (null != createOrder)
                    {
                        // A code of 0 means the order was created. isMatting is stored on the
                        // returned data before computeOrder runs, so the inserted order carries
                        // it. In beta mode computeOrder itself opens the order details, so goToPay
                        // is skipped here. Other codes only show a toast, and only when the reply
                        // has a message.
                        if (createOrder.getStateCode() == 0) //成功
                        {
                            //设置是否扣图
                            createOrder.getData().setIsMatting(isMatting);
                            //计算费用
                            computeOrder();
                            //非内测直接进入支付
                            if (!SharedUtils.getBeta(IdphotoSaveActivity.this))
                            {
                                //下一步
                                goToPay();
                            }
                        } else if (!StringUtils.isEmpty(createOrder.getMsg()))
                        {
                            // Code 80003 gets a fixed retry prompt instead of the server's text;
                            // any other failure shows the server's message as it is.
                            if (createOrder.getStateCode() == 80003)
                            {
                                ToastUtils.show(IdphotoSaveActivity.this, "创建失败，请重试");
                            } else
                            {
                                ToastUtils.show(IdphotoSaveActivity.this, createOrder.getMsg());
                            }
                        }
                    }
                    // A null reply does nothing here; in that case only the delayed 1002 posted by
                    // submitOrder closes the loading popup.
                    break;
                case 3:
                    printInfo = (OrderPrintInfoBean) msg.obj;
                    if (null != printInfo)
                    {
                        // On success the print data is saved and the flow goes on to payment
                        // through updateIdphotoOrderInfo.
                        if (printInfo.getStateCode() == 0)
                        {
                            updateIdphotoOrderInfo();
                        } else
                        {
                            // On a failed reply the local order and its detail rows are both
                            // deleted, so the database keeps no order that cannot be paid, and the
                            // loading popup is closed at once.
                            if (null != orderInfo)
                            {
                                dao.deleteOrderInfoByOrderId(orderInfo.getId());
                                dao.deleteOrderById(orderInfo.getId());
                            }
                            sendEmptyMessage(1002);
                        }
                    } else
                    {
                        // A missing reply is handled the same way as a failed one.
                        if (null != orderInfo)
                        {
                            dao.deleteOrderInfoByOrderId(orderInfo.getId());
                            dao.deleteOrderById(orderInfo.getId());
                        }
                        sendEmptyMessage(1002);
                    }
                    break;
                // This message is also posted with a 6 second delay by submitOrder, so the popup
                // closes even when no reply arrives.
                case 1002:
                    dismissLoadingPopupIfVisible();
                    break;
            }
        }
    };


    //页面类型
    public int type;
    //打印信息
    public IdphotoPrint photoInfo;
    //标题栏
    public TextView titleView;
    //证件照片所在区域
    public RelativeLayout previewContainer;
    //证件照预览
    public ImageView previewImage;
    public ImageView sideImage;
    /**
     * Hidden by layoutPreview each time the preview is laid out.
     */
    public RelativeLayout placeholderLayout;
    //尺寸参数
    public TextView sizeText;
    //证件照价格
    public TextView priceText;
    //推荐价
    public TextView oldPriceText;
    //定制底价
    public TextView oldMultiPriceText;
    //商品总价
    public TextView totalPriceText;
    public TextView topButton;
    //底色数量
    public TextView colorCountText;
    //查看多色
    public TextView multiButton;
    //底价
    public TextView multiPriceText;
    //开关
    public ImageView multiToggle;
    //总价
    public TextView multiTotalText;
    //选择比例
    public TextView percentText;
    //多色排版区域
    public LinearLayout multiLayout;
    /**
     * Row showing the saved amount. bindPriceInfo hides it when the second discount step does not
     * apply, and always hides it for the original-size fallback.
     */
    public RelativeLayout discountLayout;
    //总价
    public TextView priceTotalText;
    //优惠价
    public TextView discountText;
    //提交订单
    public TextView payButton;
    //内测标识
    public TextView betaText;
    //Dao
    public IdphotoDatabaseManager dao;
    //照片对象
    public Idphoto spec, originalSpec;
    //底色集合
    public List<IdphotoColor> colorList;
    //底色对象
    public IdphotoColor colorBean;
    /**
     * Local row ids taken from the intent. A missing extra gives 0, which skips the lookups in
     * initData and leaves spec or colorBean null.
     */
    public long idphotoId, colorId;
    //证件照名称
    public String idphotoName;
    //是否抠图
    public int isMatting;
    //预览宽度
    public int previewWidth;
    //照片路径
    public String photoPath, multiPhotoPath;
    //传入的照片路径
    public String sourcePhotoPath;
    //多色证件照图
    public MultiIdphotoView multiView;
    //是否多色
    public int exType = 0;
    //已优惠金额
    public float discountBase = 0.0f;
    //创建订单对象
    public CreateOrderBean createOrder;
    //订单对象
    public IdphotoOrder orderInfo;
    //订单详情
    public OrderPrintInfoBean printInfo;
    //接口返回消息
    public Message msg;

    /**
     * Binds every view field and builds the multi-color dialog view. It must run before setViews,
     * setListeners and the price methods, which all use these fields.
     */
    @Override
    public void initViews()
    {
        super.initViews();
        //标题栏
        titleView = (TextView) findViewById(R.id.tv_title);
        //预览框
        previewContainer = (RelativeLayout) findViewById(R.id.rl_preview);
        previewImage = (ImageView) findViewById(R.id.iv_preview);
        //侧面图
        sideImage = (ImageView) findViewById(R.id.preview_side_iv);
        placeholderLayout = (RelativeLayout) findViewById(R.id.rl_preview_2);
        //尺寸参数
        sizeText = (TextView) findViewById(R.id.tv_size);
        //尺寸价格
        priceText = (TextView) findViewById(R.id.tv_price);
        //推荐价格
        oldPriceText = (TextView) findViewById(R.id.tv_origin);
        //底数价格
        oldMultiPriceText = (TextView) findViewById(R.id.tv_origin_multi);
        //总价
        totalPriceText = (TextView) findViewById(R.id.tv_price_total);
        topButton = (TextView) findViewById(R.id.tv_shop_title);
        //底色标签显示
        colorCountText = (TextView) findViewById(R.id.tv_multi_color);
        //定制组合名称
        multiButton = (TextView) findViewById(R.id.tv_multi_title);
        //定制组合价格显示
        multiPriceText = (TextView) findViewById(R.id.tv_price_multi);
        //多色选项开关
        multiToggle = (ImageView) findViewById(R.id.mutil_select);
        //总价（多色）
        multiTotalText = (TextView) findViewById(R.id.tv_total_multi);
        //选择比例
        percentText = (TextView) findViewById(R.id.tv_save_percent);
        //多色区域
        multiLayout = (LinearLayout) findViewById(R.id.ll_multi);
        discountLayout = (RelativeLayout) findViewById(R.id.rl_discount);
        //总价显示
        priceTotalText = (TextView) findViewById(R.id.tv_total_phone);
        //已优惠金额
        discountText = (TextView) findViewById(R.id.tv_amount);
        //支付按钮
        payButton = (TextView) findViewById(R.id.tv_order);
        betaText = (TextView) findViewById(R.id.isBeta);
        //多色照片预览
        multiView = new MultiIdphotoView(this);
    }

    /**
     * Depends on initData having loaded spec, colorList and colorBean, because bindPriceInfo reads
     * them to decide what to show and what to hide.
     */
    @Override
    public void setViews()
    {
        //价格
        bindPriceInfo();
        //推荐价加划线
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oldMultiPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The multi-color full price is crossed out as well, since toggleMulti shows the lower
        // add-on total in its place.
        multiTotalText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        setBoldText(topButton);
        setBoldText(payButton);
        //多色库开关
        multiToggle.setTag(0);
        //内测
        if (SharedUtils.getBeta(IdphotoSaveActivity.this))
        {
            // In beta mode the order button saves without payment; computeOrder then opens the
            // order details directly.
            payButton.setText("内测保存");
            betaText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setContentLayout()
    {
        setContentView(R.layout.activity_save);
    }

    /**
     * Missing numeric extras default to 0, which skips the database lookups below and leaves spec,
     * colorList and colorBean null for bindPriceInfo.
     */
    @Override
    public void initData()
    {
        //证件照ID
        idphotoId = getIntent().getLongExtra("id", 0);
        //底色ID
        colorId = getIntent().getLongExtra("colorId", 0);
        //证件照名称
        idphotoName = getIntent().getStringExtra("idphotoName");
        //页面类型
        type = getIntent().getIntExtra("type", 0);
        //是否抠图
        isMatting = getIntent().getIntExtra("isMatting", 0);
        //传递过来的预览图路径
        sourcePhotoPath = getIntent().getStringExtra("photoPath");
        //页面标题设置
        setHeaderTitle(getString(R.string.title_save));
        //数据库类
        dao = IdphotoDatabaseManager.getInstance(this);
        //读取证件照数据
        if (idphotoId > 0)
        {
            //证件照信息
            spec = dao.getIdphotoById(idphotoId);
            // The spec's status value is used as the cloud id of its print row. Its cover field
            // holds comma-separated cloud ids of its background colors, e.g. "1,2,3" gives three
            // ids for getColorsByCloudIds.
            if (null != spec)
            {
                //打印参数
                photoInfo = dao.getPrintByCloudId(spec.getStatus().intValue());
                //底色ID集合
                String[] strs = spec.getCover().split(",");
                // String.split never returns null, and an empty cover yields one empty string, so
                // the color lookup still runs with that single entry.
                if (null != strs && strs.length > 0)
                {
                    List<String> itemList = Arrays.asList(strs);
                    //查询数据底色记录
                    colorList = dao.getColorsByCloudIds(itemList);
                }
            }
        }
        //读取底色信息
        if (colorId > 0)
        {
            // colorBean is loaded only when colorId is positive. Its name is later parsed as a
            // color string, and its sort value is sent as exId.
            colorBean = dao.getColorById(colorId);
        }
        //可分配宽度
        previewWidth = BaseApplication.screenWidth - (int) DisplayUtils.dp2px(IdphotoSaveActivity.this, 72);
        //预览图
        photoPath = FileUtils.isFileExist(PathConfig.matBeauty + idphotoName + ".png") ?
                PathConfig.matBeauty + idphotoName + ".png" : PathConfig.mattingIdphoto + idphotoName + ".png";
        // photoPath above prefers the beautified image over the plain matted one. multiPhotoPath
        // is set only for type 1, or type 3 without a chosen color, and otherwise stays null.
        // bindPriceInfo and showMultiPreview test the same condition to pick which path they read.
        if (type == 1 || (type == 3 && colorBean == null))
        {
            //多色预览图
            multiPhotoPath = FileUtils.isFileExist(PathConfig.mattingCrop + idphotoName + ".png") ?
                    PathConfig.mattingCrop + idphotoName + ".png" : PathConfig.mattingWcrop + idphotoName + ".png";
        }
    }

    /**
     * Runs for every API reply after the base handling. It wraps the body in a new Message on the
     * shared msg field and posts it to uiHandler. A body of any other type keeps what 0, which the
     * handler ignores.
     */
    @Override
    public void handleResponse(Response response, int methodType)
    {
        super.handleResponse(response, methodType);
        msg = new Message();
        if (response.body() instanceof CreateOrderBean)
        {
            //创建订单
            msg.what = 1;
        } else if (response.body() instanceof OrderPrintInfoBean)
        {
            //订单打印信息
            msg.what = 3;
        }
        msg.obj = response.body();
        uiHandler.sendMessage(msg);
    }

    /**
     * 计算订单价格
     */
    public final void computeOrder()
    {
        //保存订单记录
        orderInfo = dao.insertOrder(createOrder.getData(), type);
        // insertOrder stores the server's order data together with the page type. If it returns
        // null, nothing else happens and no page opens.
        if (null != orderInfo)
        {
            //单价
            float ratio = 2.88f;
            // The unit price comes from the spec, else from the original-size spec, else from the
            // fallback 2.88.
            if (null != spec)
            {
                ratio = spec.getRatio();
            } else if (null != originalSpec)
            {
                ratio = originalSpec.getRatio();
            }
            // With the add-on on, the order price is the unit price plus the base multi price,
            // e.g. 2.88 + 5.00 = 7.88, the same total toggleMulti displays.
            float amount = ratio;
            //多色
            if (exType == 1)
            {
                amount += SharedUtils.getBaseMultiPrice(this);
            }
            //更新订单价格
            orderInfo = dao.updateOrderPrice(orderInfo, amount);
            // Files are copied here, before goToPay clears the working folders. The detail row
            // records exType, a count of 1, the photo name and the color's sort value, or 0 when
            // there is no color.
            if (null != orderInfo)
            {
                //复制生成的文件
                copyPhotoFiles();
                //保存订单详情记录
                dao.insertOrderInfo(orderInfo.getId(), exType, 1, idphotoName, orderInfo.getPrintCount(), orderInfo.getExpressId(),
                        colorBean != null ? colorBean.getSort().longValue() : 0L, null);
            }
            // Beta orders skip payment: the order state is set to 1, keyed by the order's update
            // time, and the details page opens. The working folders are not cleared on this path.
            if (null != orderInfo && SharedUtils.getBeta(IdphotoSaveActivity.this))
            {
                //修改订单状态
                dao.updateOrderState(orderInfo.getUpdateTime(), 1);
                //内测直接进入订单详情
                intent = new Intent(IdphotoSaveActivity.this, OrderPhotoDetailsActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("id", orderInfo.getId());
                startIntent(intent);
            }
        }
    }

    /**
     * 复制生成的文件
     */
    public final void copyPhotoFiles()
    {
        //预览图
        final String cachePath = FileUtils.isFileExist(PathConfig.matWBeauty + idphotoName + ".png") ?
                PathConfig.matWBeauty + idphotoName + ".png" : PathConfig.mattingWidphoto + idphotoName + ".png";
        // cachePath prefers the matWBeauty file over the mattingWidphoto one, the same way
        // photoPath picks its source. Each copy below runs only when its source exists, so a
        // missing variant is simply skipped.
        if (FileUtils.isFileExist(cachePath))
        {
            FileUtils.copyFile(cachePath, PathConfig.orderWPhoto + idphotoName + ".png");
        }
        if (FileUtils.isFileExist(photoPath))
        {
            FileUtils.copyFile(photoPath, PathConfig.orderPhoto + idphotoName + ".png");
        }
        // Each copy keeps the photo's name in its order folder. This lets clearCacheFiles remove
        // the working folders afterwards without losing what the order needs.
        if (FileUtils.isFileExist(PathConfig.mattingOriginal + idphotoName + ".png"))
        {
            FileUtils.copyFile(PathConfig.mattingOriginal + idphotoName + ".png", PathConfig.orderOrigi + idphotoName + ".png");
        }
        //打印缓存图
        if (FileUtils.isFileExist(PathConfig.matOInch + idphotoName + ".png"))
        {
            FileUtils.copyFile(PathConfig.matOInch + idphotoName + ".png", PathConfig.orderCut + idphotoName + ".png");
        }
        //多色图
        if (FileUtils.isFileExist(PathConfig.mattingWcrop + idphotoName + ".png"))
        {
            FileUtils.copyFile(PathConfig.mattingWcrop + idphotoName + ".png", PathConfig.orderWCrop + idphotoName + ".png");
        }
        // multiPhotoPath is null for the page types that never set it in initData.
        if (FileUtils.isFileExist(multiPhotoPath))
        {
            FileUtils.copyFile(multiPhotoPath, PathConfig.orderCrop + idphotoName + ".png");
        }
    }

    /**
     * 异步删除内部存储文件
     */
    public final void clearCacheFiles()
    {
        //异步删除
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs on a plain thread, so it keeps going after goToPay calls finish. Whole
                // working folders are removed, not just this photo's files. One try covers every
                // delete, so an exception is dropped and every folder after it stays undeleted.
                try
                {
                    //删除缓存目录
                    if (FileUtils.isFolderExist(PathConfig.matWBeauty))
                    {
                        FileUtils.deleteFile(PathConfig.matWBeauty);
                    }
                    if (FileUtils.isFolderExist(PathConfig.matBeauty))
                    {
                        FileUtils.deleteFile(PathConfig.matBeauty);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingOriginal))
                    {
                        FileUtils.deleteFile(PathConfig.mattingOriginal);
                    }
                    if (FileUtils.isFolderExist(PathConfig.matWInch))
                    {
                        FileUtils.deleteFile(PathConfig.matWInch);
                    }
                    if (FileUtils.isFolderExist(PathConfig.matOInch))
                    {
                        FileUtils.deleteFile(PathConfig.matOInch);
                    }
                    if (FileUtils.isFolderExist(PathConfig.photoOriginal))
                    {
                        FileUtils.deleteFile(PathConfig.photoOriginal);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingWidphoto))
                    {
                        FileUtils.deleteFile(PathConfig.mattingWidphoto);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingIdphoto))
                    {
                        FileUtils.deleteFile(PathConfig.mattingIdphoto);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingWcrop))
                    {
                        FileUtils.deleteFile(PathConfig.mattingWcrop);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCrop))
                    {
                        FileUtils.deleteFile(PathConfig.mattingCrop);
                    }
                    if (FileUtils.isFolderExist(PathConfig.matInch))
                    {
                        FileUtils.deleteFile(PathConfig.matInch);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingFace))
                    {
                        FileUtils.deleteFile(PathConfig.mattingFace);
                    }
                } catch (Exception e)
                {
                }
            }
        }).start();
    }

    /**
     * 订单提交
     */
    public final void submitOrder()
    {
        //订单提交参数
        requestHeaders = new HashMap<>();
        //订单提交类型
        requestHeaders.put("type", 8);
        //照片ID
        requestHeaders.put("keyId", spec != null ? "" + spec.getDeleteTime() : "0");
        //多色
        requestHeaders.put("exType", exType);
        //来源
        requestHeaders.put("source", "AI证件照OP");
        //底色
        if (colorBean != null)
        {
            // The color's sort value is sent as exId, and without a color the key is absent. keyId
            // above carries the spec's deleteTime value, or "0" when there is no spec.
            requestHeaders.put("exId", colorBean.getSort());
        }
        Log.e("goCreateOrder: ", String.valueOf(SharedUtils.getUserInfoQuit(IdphotoSaveActivity.this)));
        // Logged-in users who have not quit send their token. Otherwise the stored photo id is
        // sent with a signature over that id and the current time in seconds. When neither
        // applies, no request is made.
        if (UserContact.userBean != null && !SharedUtils.getUserInfoQuit(IdphotoSaveActivity.this))
        {
            //登录状态
            Map<String, String> userMap = new HashMap<>();
            userMap.put("token", UserContact.userBean.getToken());
            handleCallState(apiService.createUserOrder(requestHeaders, userMap), 1);
        } else if (!StringUtils.isEmpty(SharedUtils.getPhotoID(IdphotoSaveActivity.this)))
        {
            //未登录
            String time = "" + System.currentTimeMillis() / 1000L;
            // The signature from getProjectState and the timestamp header must use the same time
            // string, so it is computed once and sent with both.
            String verify = NativeUtils.getProjectState(SharedUtils.getPhotoID(IdphotoSaveActivity.this),
                    time);
            requestHeaders.put("sys", "android");
            requestHeaders.put("timestamp", time);
            requestHeaders.put("state", verify);
            requestHeaders.put("codeId", SharedUtils.getPhotoID(IdphotoSaveActivity.this));
            handleCallState(apiService.createOrder("cc.idphoto.ai.app", requestHeaders), 1);
        }
        // Posted on every call, so the loading popup closes 6 seconds later even when no reply
        // comes or no request was sent.
        uiHandler.sendEmptyMessageDelayed(1002, 6000L);
    }

    /**
     * 查看多色
     */
    public final void showMultiPreview()
    {
        // Nothing happens when no colors were loaded. The image choice mirrors initData: types 0
        // and 2, or type 3 with a chosen color, show photoPath, and the rest show multiPhotoPath.
        // The dialog cannot be closed by back or by an outside tap.
        if (null != colorList)
        {
            //多色展示图
            multiView.updateData(type == 0 || type == 2 ||
                    (type == 3 && colorBean != null) ? photoPath : multiPhotoPath, colorList, spec);
            //弹出多色预览
            new ConfirmDialog.DialogBuilder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).
                    asCustom(multiView).show();
        }
    }

    /**
     * 下一步操作
     */
    public final void goToPay()
    {
        // Without a stored order nothing happens. Otherwise the payment page opens with the order
        // id and type, the working folders are deleted in the background, and this page closes.
        // Any files needed later must already have been copied by copyPhotoFiles.
        if (null != orderInfo)
        {
            //进入订单页
            intent = new Intent(IdphotoSaveActivity.this, OrderPayActivity.class);
            intent.putExtra("orderId", orderInfo.getId());
            intent.putExtra("type", type);
            startIntent(intent);
            //清理缓存
            clearCacheFiles();
            finish();
        }
    }

    //默认预览图片container
    public final void refreshPreviewLayout()
    {
        if (spec == null)
        {
            layoutPreview();
        } else if (spec.getSort().intValue() == 1 && spec.getStatus().intValue() > 0)
        {
            layoutPreview();
        } else
        {
            layoutPreview();
        }
    }

    /**
     * 布局预览
     */
    public final void layoutPreview()
    {
        // Sizes the colored frame to the spec's pixel aspect and the photo to its own aspect. Both
        // use the same width, and the photo is pinned to the frame's bottom edge.
        placeholderLayout.setVisibility(View.GONE);
        //最大宽度
        int maxWidth = previewWidth * 63 / 140;
        //读取预览图
        Bitmap bitmap = null;
        if (FileUtils.isFileExist(photoPath))
        {
            bitmap = BitmapFactory.decodeFile(photoPath);
        }
        // The frame width is 63/140 of previewWidth, e.g. 1008 px gives 453. The height is
        // getPrintType over getDpi, the pixel height and width shown in sizeText; e.g. 295×413
        // gives 453*413/295 = 634. Multiplying first keeps integer division from truncating the
        // ratio. With neither a spec nor a bitmap the height stays 0.
        int maxHeight = 0;
        if (spec != null)
        {
            maxHeight = maxWidth * spec.getPrintType() / spec.getDpi();
        } else if (bitmap != null)
        {
            maxHeight = maxWidth * bitmap.getHeight() / bitmap.getWidth();
            sizeText.setText(bitmap.getWidth() + "×" + bitmap.getHeight() + "px");
        }
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(maxWidth, maxHeight);
        containerParams.setMargins(0, 0, 0, 0);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        previewContainer.setLayoutParams(containerParams);

        // The frame shows the chosen background color, parsed from the color row's name.
        // Color.parseColor throws on a malformed string, and nothing here catches it.
        if (colorBean != null)
        {
            previewContainer.setBackgroundColor(Color.parseColor(colorBean.getName()));
        } else
        {
            previewContainer.setBackgroundColor(ContextCompat.getColor(IdphotoSaveActivity.this, R.color.transparent));
        }

        // The photo keeps its own aspect at frame width and sits on the frame's bottom. Only the
        // watermarked copy of the bitmap is put into the view.
        if (bitmap != null)
        {
            int width = maxWidth;
            int height = width * bitmap.getHeight() / bitmap.getWidth();
            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(width, height);
            photoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bitmap = BitmapUtils.addWatermark(bitmap, getString(R.string.cameraPreviewWater));
            previewImage.setLayoutParams(photoParams);
            previewImage.setImageBitmap(bitmap);
        }
    }


    /**
     * 显示尺寸及价格信息
     */
    public final void bindPriceInfo()
    {
        //证件照信息
        if (spec != null)
        {
            //标题
            if (!StringUtils.isEmpty(spec.getName()))
            {
                titleView.setText(spec.getName());
            }
            // Shows getDpi×getPrintType as the pixel size and width×height in mm, and shows the
            // ratio as the price.
            try
            {
                //尺寸描述
                sizeText.setText(spec.getDpi() + "×" + spec.getPrintType() + "px | " + spec.getWidth() + "×" + spec.getHeight() + "mm");
                priceText.setText("¥" + spec.getRatio());
                totalPriceText.setText("¥" + spec.getRatio());
                priceTotalText.setText("¥" + spec.getRatio());
                // discountBase starts at 1.0 and becomes 2.0 when the spec's sort is nonzero,
                // unless the page is type 2 without a color; otherwise the discount row is hidden.
                discountBase = 1.0f;
                // The multi-color row is hidden in four cases: there are no colors; there is at
                // most one color and no matting; the page is type 1 without matting; or the multi
                // image file is missing for a type that needs it.
                if (colorList == null || (isMatting != 1 && colorList.size() <= 1))
                {
                    multiLayout.setVisibility(View.GONE);
                }
                if (isMatting != 1 && type == 1)
                {
                    multiLayout.setVisibility(View.GONE);
                }
                if ((type == 1 || (type == 3 && colorBean == null)) && !FileUtils.isFileExist(multiPhotoPath))
                {
                    multiLayout.setVisibility(View.GONE);
                }
                if (spec.getSort().intValue() != 0 && (type != 2 || colorBean != null))
                {
                    discountBase += 1.0f;
                } else
                {
                    discountLayout.setVisibility(View.GONE);
                }
                discountText.setText("已优惠¥" + discountBase);
                //底色数量及多色总价
                if (colorList != null)
                {
                    // The crossed-out full price is the unit price times the color count, e.g.
                    // 2.88 × 3 = 8.64. BigDecimal rounds it half up to two places, so float noise
                    // such as 8.639999 never shows.
                    colorCountText.setText(colorList.size() + "种底色");
                    //重新计算底色费用
                    float allPrice = spec.getRatio() * colorList.size();
                    BigDecimal decimal = new BigDecimal(allPrice).setScale(2, RoundingMode.HALF_UP);
                    multiTotalText.setText("¥" + decimal.toString());
                }
                multiPriceText.setText("¥" + SharedUtils.getBaseMultiPrice(IdphotoSaveActivity.this));
                //随机生成选择比例，保留两位小数
                double baseNum = Math.random() * 10d;
                if (baseNum > 5d)
                {
                    baseNum -= 3d;
                }
                String count = "9";
                count += new BigDecimal(baseNum).setScale(2, RoundingMode.HALF_UP).toString();
                percentText.setText(count + "%的人选择");
            } catch (Exception ignored)
            {
            }
            // An exception above skips the remaining labels, but the preview is still laid out.
            refreshPreviewLayout();
        } else if (type == 2 || type == 3)
        {
            // Without a spec, types 2 and 3 fall back to the spec with cloud id 1 for pricing. The
            // discount row is always hidden here, and discountBase becomes 1.0 only when that spec
            // exists.
            titleView.setText("原图尺寸");
            try
            {
                //原图
                originalSpec = dao.getIdphotoByCloudId(1L);
                discountLayout.setVisibility(View.GONE);
                // colorList is replaced by the result of getColorsByIds(null), so the color count
                // here comes from that lookup, not from any cover ids.
                colorList = dao.getColorsByIds(null);
                if (null != originalSpec)
                {
                    priceText.setText("¥" + originalSpec.getRatio());
                    totalPriceText.setText("¥" + originalSpec.getRatio());
                    priceTotalText.setText("¥" + originalSpec.getRatio());
                    discountBase = 1.0f;
                    discountText.setText("已优惠¥" + discountBase);
                    if (colorList == null || (isMatting != 1 && colorList.size() <= 1))
                    {
                        multiLayout.setVisibility(View.GONE);
                    }
                    Log.e("setPhoto1123: ", "");
                    //底色数量及多色总价
                    if (colorList != null)
                    {
                        colorCountText.setText(colorList.size() + "种底色");
                        //重新计算底色费用
                        float allPrice = originalSpec.getRatio() * colorList.size();
                        BigDecimal decimal = new BigDecimal(allPrice).setScale(2, RoundingMode.HALF_UP);
                        multiTotalText.setText("¥" + decimal.toString());
                    }
                    multiPriceText.setText("¥" + SharedUtils.getBaseMultiPrice(IdphotoSaveActivity.this));
                    //随机生成选择比例，保留两位小数
                    double baseNum = Math.random() * 10d;
                    if (baseNum > 5d)
                    {
                        baseNum -= 3d;
                    }
                    String count = "9";
                    count += new BigDecimal(baseNum).setScale(2, RoundingMode.HALF_UP).toString();
                    percentText.setText(count + "%的人选择");
                }
            } catch (Exception ignored)
            {
            }
            refreshPreviewLayout();
        }
        // In beta mode both totals read ¥0 whichever branch ran. Other types without a spec keep
        // the labels as the layout sets them.
        if (SharedUtils.getBeta(IdphotoSaveActivity.this))
        {
            priceTotalText.setText("¥0");
            totalPriceText.setText("¥0");
        }
    }

    /**
     * 变更底色多色是否呈现
     */
    public final void toggleMulti()
    {
        try
        {
            // The on/off state lives in the toggle's view tag, which setViews sets to 0. A bad tag
            // throws, the exception is swallowed, and the state stays as it was.
            if (colorList != null)
            {
                int tag = Integer.valueOf(multiToggle.getTag().toString()).intValue();
                float ratio = 2.88f;
                if (spec != null)
                {
                    ratio = spec.getRatio();
                } else if (originalSpec != null)
                {
                    ratio = originalSpec.getRatio();
                }
                // guide is the full multi-color price minus the add-on price, e.g. 2.88 × 3 − 5.00
                // = 3.64.
                float guide = ratio * colorList.size() - SharedUtils.getBaseMultiPrice(IdphotoSaveActivity.this);//底色差价
                // Turning the add-on on adds that difference to discountBase, e.g. 3.64 + 2.0 =
                // 5.64 saved, and shows the unit price plus the add-on price, 7.88, as the total.
                // exType 1 is what computeOrder and submitOrder read.
                if (tag == 0)
                {
                    exType = 1;
                    multiToggle.setImageResource(R.mipmap.switch_on);
                    multiToggle.setTag(1);
                    BigDecimal decimal = new BigDecimal(guide + discountBase).setScale(2, RoundingMode.HALF_UP);
                    discountText.setText("已优惠¥" + decimal.toString());
                    //多色总价
                    BigDecimal totalDecimal = new BigDecimal(ratio + SharedUtils.getBaseMultiPrice(IdphotoSaveActivity.this)).
                            setScale(2, RoundingMode.HALF_UP);
                    priceTotalText.setText("¥" + totalDecimal.toString());
                } else
                {
                    // Turning it off restores the base discount and shows the plain unit price as
                    // the total.
                    exType = 0;
                    multiToggle.setImageResource(R.mipmap.switch_off);
                    multiToggle.setTag(0);
                    discountText.setText("已优惠¥" + discountBase);
                    priceTotalText.setText("¥" + ratio);
                }
                // In beta mode the total stays ¥0 after either change.
                if (SharedUtils.getBeta(IdphotoSaveActivity.this))
                {
                    priceTotalText.setText("¥0");
                }
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * 根据接口返回更新订单内容
     */
    public final void updateIdphotoOrderInfo()
    {
        Log.e("updateIdphotoOrderInfo: ", String.valueOf(printInfo.getData()));
        // printInfo is non-null here because the handler checks it before calling. Without print
        // data or a stored order the flow stops, and the loading popup waits for the delayed 1002.
        if (null != printInfo.getData() && orderInfo != null)
        {
            //保存打印信息
            dao.insertOrderInfoFromPrint(printInfo, orderInfo.getId(), idphotoName);
            //复制生成的文件
            copyPhotoFiles();
            //进入支付
            goToPay();
        }
    }

    @Override
    public void setListeners()
    {
        // All three views route to onClick, which switches on their ids; a new button needs both a
        // listener here and a case there.
        multiButton.setOnClickListener(IdphotoSaveActivity.this);
        multiToggle.setOnClickListener(IdphotoSaveActivity.this);
        payButton.setOnClickListener(IdphotoSaveActivity.this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.mutil_select:
                toggleMulti();
                break;
            case R.id.tv_multi_title:
                showMultiPreview();
                break;
            case R.id.tv_order:
                submitOrder();
                break;
        }
    }
}
