/*
 * Runs the main two-tab screen and keeps the local lookup tables in step with the server. Requests
 * go out through the inherited call helpers, handleResponse turns each reply into a syncHandler
 * message by body type, and the handler caches the reply in a field before a short worker thread
 * writes it through dao. EventBus events arrive on a background thread and set task, sessionEvent,
 * photoEvent or refreshEvent before the matching request or upload runs. A task is finished by
 * dispatchTask only after the spec or print sync posts 20004. The shared loading flag stops
 * overlapping spec-list requests.
 */
package cc.idphoto.ai.app.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.fragment.HomeFragment;
import cc.idphoto.ai.app.fragment.MyFragment;

import app.database.Idphoto;
import app.database.IdphotoOrder;

import oss.ConfigUtils;
import io.OssUploader;

import event.EventMessage;
import event.PhotoEvent;
import event.TokenEvent;

import login.SessionEvent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.bean.AliOssAuthStsTokenBean;
import com.telririx.lib.bean.ExpressListsBean;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.bean.IdphotoListsBean;
import com.telririx.lib.bean.IdphotoPrintListsBean;
import com.telririx.lib.bean.IdphotoStrategyBean;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.TencentConfig;
import com.telririx.lib.utils.UserContact;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import image.BitmapUtils;

import retrofit2.Response;

import java.util.HashMap;
import java.util.List;

public class HomeActivity extends BaseActivity {

    /**
     * Set in initData and read from the main thread, from EventBus background delivery and from
     * the save threads.
     */
    public IdphotoDatabaseManager dao;
    public TokenEvent refreshEvent;
    /**
     * True for five seconds after the first back press; a second press in that window sends the
     * task to the back.
     */
    public boolean exitPending = false;

    public Button btnHome;
    public Button btnMy;
    public Button[] tabButtons;
    public HomeFragment homeFragment;
    public MyFragment myFragment;
    public Fragment[] fragments;
    /**
     * Index into fragments and tabButtons of the visible tab, or -1 before any tab has been shown.
     */
    public int currentTab = -1;
    public FragmentManager fragmentManager;
    public FragmentTransaction fragmentTransaction;
    /**
     * Last task event received; it is cleared after dispatchTask runs, so each task is acted on at
     * most once.
     */
    public EventMessage task;
    public RelativeLayout repairLayout;
    public TextView repairText;
    public IdphotoOrder printOrder;
    public Idphoto printProduct;
    public PhotoEvent photoEvent;
    public UserLoginBean userLogin;
    public IdphotoStrategyBean idphotoStrategy;
    public IdphotoListsBean idphotoLists;
    public IdphotoColorListsBean idphotoColorLists;
    public IdphotoPrintListsBean idphotoPrintLists;
    public ExpressListsBean expressLists;

    /**
     * True while a spec-list request is in flight; it is cleared by its reply (20001) or by the
     * five-second timeout (20006).
     */
    public boolean loading=false;

    public SessionEvent sessionEvent;
    public Message message;
    public AliOssAuthStsTokenBean aliOssAuthStsToken;

    /**
     * Bound to the main looper, so every reply is handled on the UI thread whichever thread sent
     * it. Replies with a nonzero state code or null data are ignored, and the stored tables keep
     * their old rows.
     */
    public Handler syncHandler = new Handler(Looper.getMainLooper()) {
        @Override public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 20001: //更新证照列表成功, 上传到本地数据库
                    HomeActivity.this.idphotoLists = (IdphotoListsBean)msg.obj;
                    if (HomeActivity.this.idphotoLists != null && HomeActivity.this.idphotoLists.getStateCode() == 0 ) {
                        if (HomeActivity.this.idphotoLists.getData() != null) {
                            saveIdphotoLists();
                        }
                    }

                    // Clears the flag even when the reply failed, and drops the pending timeout so
                    // it cannot clear a later request's flag early.
                    HomeActivity.this.loading = false;
                    syncHandler.removeMessages(20006);
                    break;
                case 20002: //更新颜色列表-保存到本地数据库
                    HomeActivity.this.idphotoColorLists = (IdphotoColorListsBean)msg.obj;
                    if (HomeActivity.this.idphotoColorLists != null && HomeActivity.this.idphotoColorLists.getStateCode() == 0 ) {
                        if (HomeActivity.this.idphotoColorLists.getData() != null) {
                            saveColorLists();
                        }
                    }
                    break;
                case 20003: //更新冲印规格&分类列表-上传到本地数据库
                    HomeActivity.this.idphotoPrintLists = (IdphotoPrintListsBean)msg.obj;
                    if (HomeActivity.this.idphotoPrintLists != null && HomeActivity.this.idphotoPrintLists.getStateCode() == 0 ) {
                        if (HomeActivity.this.idphotoPrintLists.getData() != null) {
                            savePrintLists();
                        }
                    }
                    break;
                // The spec-list and print-list syncs send 20004, so a pending task is acted on once
                // the specs it asked for are written. Clearing the task afterwards makes it run once.
                case 20004: //任务完毕
                    if (HomeActivity.this.task != null) {
                        dispatchTask();
                        HomeActivity.this.task = null;
                    }
                    break;
                // Posted five seconds after the first back press; it closes the double-press
                // window.
                case 20005:
                    HomeActivity.this.exitPending = false;
                    break;
                case 20006: //加载超时
                    HomeActivity.this.loading = false;
                    break;
                case 20007:
                    HomeActivity.this.idphotoStrategy = (IdphotoStrategyBean)msg.obj;
                    if (HomeActivity.this.idphotoStrategy != null && HomeActivity.this.idphotoStrategy.getStateCode() == 0 ) {
                        if (HomeActivity.this.idphotoStrategy.getData() != null) {
                            // Stored as JSON so that setViews can restore it as a List<String>
                            // on the next start.
                            SharedUtils.setStrategy(HomeActivity.this, new Gson().toJson(HomeActivity.this.idphotoStrategy.getData()));
                            UserContact.listStrategys = HomeActivity.this.idphotoStrategy.getData();
                        }
                    }
                    break;
                case 20008:
                    // The user data is stored both as JSON in preferences and in
                    // UserContact.userBean, which setViews reads back on a later start.
                    HomeActivity.this.userLogin = (UserLoginBean)msg.obj;
                    if (HomeActivity.this.userLogin != null && HomeActivity.this.userLogin.getStateCode() == 0) {
                        if (HomeActivity.this.userLogin.getData() != null) {
                            SharedUtils.setUserInfo(HomeActivity.this, new Gson().toJson(HomeActivity.this.userLogin.getData()));
                            UserContact.userBean = HomeActivity.this.userLogin.getData();
                        }
                    }
                    break;
                case 20009: //更新快递规格列表
                    HomeActivity.this.expressLists = (ExpressListsBean)msg.obj;
                    if (HomeActivity.this.expressLists != null && HomeActivity.this.expressLists.getStateCode() == 0 ) {
                        if (HomeActivity.this.expressLists.getData() != null) {
                            saveExpressLists();
                        }
                    }
                    break;
                case 10001:
                    // Only the "img" part of the token data is kept, as JSON under the "img" key.
                    HomeActivity.this.aliOssAuthStsToken = (AliOssAuthStsTokenBean) msg.obj;
                    if (HomeActivity.this.aliOssAuthStsToken != null && HomeActivity.this.aliOssAuthStsToken.getStateCode() == 0) {
                        if (HomeActivity.this.aliOssAuthStsToken.getData() != null) {
                            if (HomeActivity.this.aliOssAuthStsToken.getData().getImg() != null) {
                                SharedUtils.setAliOssStsToken(HomeActivity.this, new Gson().toJson(HomeActivity.this.aliOssAuthStsToken.getData().getImg()), "img");
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        this.btnHome = (Button) findViewById(R.id.btn_home);
        this.btnMy = (Button) findViewById(R.id.btn_my);
        this.repairLayout = (RelativeLayout) findViewById(R.id.repair_layout);
        this.repairText = (TextView) findViewById(R.id.repair_text);
    }

    @Override
    public void setListeners() {
        this.btnHome.setOnClickListener(this);
        this.btnMy.setOnClickListener(this);
    }

    /**
     * Loads cached user and strategy data first so screens have values before any reply arrives.
     * It then starts the syncs, spaced out by delays on syncHandler: specs, colors and strategies
     * right away, print specs after 2000 ms and express lists after 5000 ms.
     */
    @Override
    public void setViews() {
        if (UserContact.userBean == null && !StringUtils.isEmpty(SharedUtils.getUserInfo(this))) {
            UserContact.userBean = new Gson().fromJson(SharedUtils.getUserInfo(getApplicationContext()), UserBean.class);
        }

        // In maintenance mode initData leaves fragmentManager and fragments null, so this throws
        // inside selectTab, is caught there, and currentTab stays -1.
        this.selectTab(0);
        if (!StringUtils.isEmpty(SharedUtils.getStrategy(this))) {
            UserContact.listStrategys = new Gson().fromJson(SharedUtils.getStrategy(this), new TypeToken<List<String>>() {
            }.getType());
            Log.e("homeinitsetDatas: 0", "");
        }

        // When the spec table is empty this first call sets loading, so the unconditional call
        // below returns without sending while that request is pending.
        List<Idphoto> list = dao.queryIdphotos(true, null);
        if (list == null || list.size() == 0) {
            requestIdphotoLists(0);
        }
        Log.e("homeinitsetDatas: 1", "");

        requestIdphotoLists(0);
        requestColorLists();
        requestStrategys();

        //延迟2秒， 拉取冲印列表
        syncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPrintLists();
            }
        }, 2000L);

        syncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestExpressLists();
            }
        }, 5000L);
    }

    @Override
    public void initData() {
        // dao is read by setViews and by the sync threads.
        this.dao = IdphotoDatabaseManager.getInstance(this);
        EventBus.getDefault().register(this);

        // A repair value of 0 shows the maintenance notice with its text and time and disables
        // both tabs. The fragments are built only in the other branch.
        if (SharedUtils.getRepair(this) == 0) {
            this.repairLayout.setVisibility(View.VISIBLE);
            this.repairText.setText(SharedUtils.geRepairDesc(this) + "\n" + SharedUtils.geRepairTime(this));
            this.btnHome.setEnabled(false);
            this.btnMy.setEnabled(false);
        } else {
            this.repairLayout.setVisibility(View.GONE);

            this.fragmentManager = this.getSupportFragmentManager();
            this.tabButtons = new Button[]{this.btnHome, this.btnMy};

            this.homeFragment = new HomeFragment();
            this.myFragment = new MyFragment();
            this.fragments = new Fragment[]{this.homeFragment, this.myFragment};
        }

        // Clears any stored city data before the user bean is refreshed and the storage settings
        // are reloaded.
        SharedUtils.setCityData(this, "");
        refreshUserBean();
        TencentConfig.tencentCloudBean = SharedUtils.getTencentCloud(this); //获取腾讯存储桶
        requestAliOssToken();
    }

    /**
     * Called from the EventBus background thread with task already set. Code 10001 shows loading
     * and requests with callback type 2; code 10002 refreshes silently. A call while loading is
     * true sends nothing, and the task then waits for the reply already in flight.
     */
    public final void handleTaskEvent() {
        if (this.task == null) return;
        switch (this.task.getCode()) {
            // Code 10001 shows loading and requests with callback type 2. Code 10002 refreshes silently.
            // If a list request is already running, nothing is sent.
            case 10001:
                showLoadingView();
                requestIdphotoLists(2);
                break;
            case 10002:
                requestIdphotoLists(0);
                break;
        }
    }

    //保存快递列表
    public final void saveExpressLists() {
        // The database write runs off the main thread. The response is taken now, so a newer one
        // that arrives before the thread runs cannot take its place. Failures are dropped and the
        // old rows stay.
        final ExpressListsBean expressLists = this.expressLists;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.syncExpresses(expressLists.getData());
                } catch (Exception e) {

                }
            }
        }).start();
    }

    //保存规格列表
    public final void saveIdphotoLists() {
        final IdphotoListsBean idphotoLists = this.idphotoLists;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.syncIdphotos(idphotoLists.getData());
                    // Sent only after a successful write, so dispatchTask sees the new rows. A
                    // failed write leaves the task pending until a later 20004.
                    syncHandler.sendEmptyMessageDelayed(20004, 100L);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    //保存颜色列表
    public final void saveColorLists() {
        final IdphotoColorListsBean idphotoColorLists = this.idphotoColorLists;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.syncColors(idphotoColorLists.getData());
                } catch (Exception e) {

                }
            }
        }).start();
    }

    //保存冲印规格
    public final void savePrintLists() {
        final IdphotoPrintListsBean idphotoPrintLists = this.idphotoPrintLists;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.syncPrints(idphotoPrintLists.getData());
                    syncHandler.sendEmptyMessageDelayed(20004, 100L);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * Runs on the EventBus background thread. It decodes the photo, may recolor it and rescales
     * it, overwrites the file at the same path, then uploads that file.
     */
    public final void handlePrintUpload() {
        String photoPath = this.photoEvent.getPhotoPath();
        Log.e("handlePrintUpload: ", this.photoEvent.getOrderId());
        Log.e("handlePrintUpload: ", photoPath);
        // parseLong throws on a non-numeric id, and a missing order gives a null printOrder.
        // Either way the exception leaves this method.
        printOrder = dao.getOrderById(Long.parseLong(this.photoEvent.getOrderId()));
        // The product is looked up by treating the order's expressId as a cloud id; a miss gives
        // null and the else branch below.
        printProduct = dao.getIdphotoByCloudId(printOrder.getExpressId());

        Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
        // Only single-count orders get the background change. It uses the product's dpi and
        // printType as arguments, or the bitmap's own width and height when no product is found,
        // with a fully transparent color.
        if (printOrder.getCount() == 1 ) {
            if (printProduct != null) {
                bitmap = BitmapUtils.changeBackground(bitmap, printProduct.getDpi(),
                        printProduct.getPrintType() , Color.parseColor("#00000000"));
            } else {
                bitmap = BitmapUtils.changeBackground(bitmap, bitmap.getWidth(),
                        bitmap.getHeight(), Color.parseColor("#00000000"));
            }
        }

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float scale = 1f;
         //移动端压缩
        if (width > 600) {
            scale = .5f;
        } else if (width < 500) {
            scale = 1.5f;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The source rectangle is the whole bitmap, so only the matrix changes the size; filtering
        // is on for smoother scaling.
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
        Log.e("updatePicture: ", "2132");
        if (newBitmap != null) {
            Log.e("run: ", "2");
            // The upload key is "orig/", today's date, the name of the order's first info entry,
            // and ".png". getOrderInfos().get(0) throws if the order has no infos.
            BitmapUtils.saveBitmap(photoPath, newBitmap);
            OssUploader.upload(this, photoPath, "orig/" + DateUtils.today() + "/"+printOrder.getOrderInfos().get(0).getName() +".png", "2324");
        }
    }

    // 列表同步完成后按任务类型刷新首页或通知其它页面
    public final void dispatchTask() {
        // Called only from the 20004 handler while task is non-null.
        switch (this.task.getCode()) {
            case 10001:
                if (this.homeFragment != null) {
                    this.homeFragment.refreshRecords();
                    // Runs right after refreshRecords and only when the home fragment exists,
                    // closing the loading view opened in handleTaskEvent.
                    showLoadingError();
                }
                break;
            case 10002:
                // Tells other subscribers, through an EventMessage with code 20002, that the
                // silent refresh has been written.
                EventMessage msg = new EventMessage();
                msg.setCode(20002);
                EventBus.getDefault().post(msg);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_home: //首页
                selectTab(0);
                break;
            case R.id.btn_my:
                selectTab(1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives every posted object on a background thread; the event's type picks the handler, and
     * other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object event) {
        if (event instanceof EventMessage) {
            HomeActivity.this.task = (EventMessage) event;
            handleTaskEvent();
        } else if (event instanceof SessionEvent) {
            HomeActivity.this.sessionEvent = (SessionEvent) event;
            HomeActivity.this.requestUserSession();
        } else if (event instanceof PhotoEvent) {
            Log.e("PrintonEventBackgroundThread: ", "123");
            HomeActivity.this.photoEvent = (PhotoEvent) event;
            HomeActivity.this.handlePrintUpload();
        } else if (event instanceof TokenEvent) {
            HomeActivity.this.refreshEvent = (TokenEvent) event;
            HomeActivity.this.requestAliOssToken();
        }
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_home);
    }

    // 切换底部标签页
    public void selectTab(int tabIndex) {
        // Reselecting the current tab does nothing. Any tab change also cancels a pending
        // back-press exit.
        try {
            if (tabIndex == this.currentTab) return;
            this.exitPending = false;
            this.fragmentTransaction = this.fragmentManager.beginTransaction();
            // Each fragment is added to the container on its first show and only hidden or shown
            // after that, so it keeps its state between tab switches.
            if (!this.fragments[tabIndex].isAdded()) {
                this.fragmentTransaction.add(R.id.home_container, this.fragments[tabIndex]);
            }

            // Skipped on the first selection because no tab has been shown yet.
            if (this.currentTab > -1) {
                this.fragmentTransaction.hide(this.fragments[this.currentTab]);
                this.tabButtons[this.currentTab].setSelected(false);
                this.tabButtons[this.currentTab].setTextColor(this.getResources().getColor(R.color.colorBottomNavigationUnselected));
            }

            // commitAllowingStateLoss lets the switch go through even after the state has been
            // saved; button selection and color follow the shown fragment.
            this.fragmentTransaction.show(this.fragments[tabIndex]).commitAllowingStateLoss();
            this.tabButtons[tabIndex].setSelected(true);
            this.tabButtons[tabIndex].setTextColor(this.getResources().getColor(R.color.colorBottomNavigationSelected));
            this.currentTab = tabIndex;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { //退出app
        // Only the first key-down counts, because repeats from a held key are skipped. Both
        // branches consume the event, so back never finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (this.exitPending) {
                // Moves the whole task to the background instead of finishing, so the activity and
                // its fragments stay in memory.
                this.moveTaskToBack(false);
                return true;
            } else {
                this.exitPending = true;
                syncHandler.sendEmptyMessageDelayed(20005, 5000L);
                ToastUtils.show(this, "再按一次退出");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks a separate config service for a storage token, signed by a native state value computed
     * from an empty unionid and a seconds timestamp. The reply comes back as 10001. It runs at
     * startup and on each TokenEvent.
     */
    public final void requestAliOssToken() {
        ConfigUtils.setStsType("img");
        this.initCustomApiService("https://api.config.example/");

        this.requestHeaders = new HashMap<>();

        this.requestHeaders.put("stses", "img");
        String unionid = "";
        // The timestamp is in seconds; the same string is both signed and sent, so the two must
        // match.
        String times = System.currentTimeMillis() / 1000l + "";

        String state = NativeUtils.getAliOSSState(unionid, times);
        this.requestHeaders.put("sys", "android");
        this.requestHeaders.put("timestamp", times);
        this.requestHeaders.put("state", state);

        // Callback type 0 marks the reply as silent.
        this.handleCallState(customApiService.aliStsToken("cc.idphoto.ai.app", this.requestHeaders), 0);
    }

    public final void requestPrintLists() {
        this.handleCallState(apiService.idphotoPrintLists(), 0);
    }

    public final void requestExpressLists() {
        this.handleCallState(apiService.expressLists(), 0);
    }

    public final void requestColorLists() {
        this.handleCallState(apiService.idphotoColorLists(), 0);
    }

    /**
     * The loading flag is set after the call is queued, and a 20006 timeout is queued after that.
     * If the reply never comes, loading is released after five seconds so a later request can be
     * sent.
     */
    public final void requestIdphotoLists(int callbackType) {
        if (loading) return;
        this.handleCallState(apiService.idphotoLists(), callbackType);
        this.loading = true;
        // 5秒后仍未返回则解除加载状态
        syncHandler.sendEmptyMessageDelayed(20006, 5000L);
    }

    public final void requestStrategys() {
        this.handleCallState(apiService.idphotoStrategys("man"), 0);
    }

    /**
     * Maps the reply body type to a handler code and posts it with the body. A body of any other
     * type, or a null body, leaves what at 0, which the handler's default branch ignores.
     */
    @Override
    public void handleResponse(Response response, int callbackType) {
        super.handleResponse(response, callbackType);
        this.message = new Message();

        if (response.body() instanceof IdphotoListsBean) {
            this.message.what = 20001;
        } else if (response.body() instanceof IdphotoColorListsBean) {
            this.message.what = 20002;
        } else if (response.body() instanceof IdphotoPrintListsBean) {
            this.message.what = 20003;
        } else if (response.body() instanceof IdphotoStrategyBean) {
            this.message.what = 20007;
        } else if (response.body() instanceof UserLoginBean) {
            this.message.what = 20008;
        } else if (response.body() instanceof ExpressListsBean) {
            this.message.what = 20009;
        } else if (response.body() instanceof AliOssAuthStsTokenBean) {
            this.message.what = 10001;
        }

        this.message.obj = response.body();
        syncHandler.sendMessage(this.message);
    }

    /**
     * Acts only on session events of type 4444 when user JSON is stored. The stored unionid and
     * userType are copied into headers, then signed with a seconds timestamp. A JSON parse error
     * is printed and no request is sent.
     */
    public final void requestUserSession() {
        String unionid = "";
        if (this.sessionEvent == null) return;
        if (this.sessionEvent.getType() == 4444) {
            String userInfo = SharedUtils.getUserInfo(HomeActivity.this);
            if (!StringUtils.isEmpty(userInfo)) {
                try {
                    JSONObject json = new JSONObject(userInfo);

                    this.requestHeaders = new HashMap<>();
                    if (json.has("unionid")) this.requestHeaders.put("unionid", json.getString("unionid"));
                    if (json.has("userType")) this.requestHeaders.put("userType", json.getString("userType"));

                    String times = System.currentTimeMillis() / 1000l + "";

                    String temp = NativeUtils.getProjectState(json.has("unionid") ? json.getString("unionid") : "", times);
                    this.requestHeaders.put("sys", "android");
                    this.requestHeaders.put("timestamp", times);
                    this.requestHeaders.put("state", temp);
                    // This overwrites the unionid header set above; without a stored unionid it
                    // puts the empty string, which is also what was signed.
                    this.requestHeaders.put("unionid", json.has("unionid") ? json.getString("unionid") : unionid);
                    this.handleCallState(apiService.userSession("cc.idphoto.ai.app", this.requestHeaders), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
