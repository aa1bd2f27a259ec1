/*
 * Edits a recipient name, phone and address for one of two targets: the default pickup address
 * kept in shared preferences, or the address of one stored order. initData picks the target from
 * the orderId extra, makes sure city data is loaded, and fills the form. submitAddress validates
 * the form, closes without a request when nothing changed, and otherwise chooses among four update
 * calls. Replies reach handleResponse and are handed to uiHandler, which caches city data or shows
 * the server message and closes on state code 0. Area and detail are joined with the "&039"
 * separator when sent and split on it when an order is restored.
 */
package cc.idphoto.ai.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.database.IdphotoOrder;
import app.database.IdphotoOrderInfo;

import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import cc.idphoto.ai.app.view.CitySelecterView;

import com.google.gson.Gson;
import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.bean.CityListsBean;
import com.telririx.lib.bean.IdphotoUpdateAddrBean;
import com.telririx.lib.bean.OrderPrintInfoBean;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.ValidateUtils;
import com.telririx.lib.view.ClearEditText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import dialog.ConfirmDialog;

public class AddAddrActivity extends IdphotoBaseActivity implements CitySelecterView.CitySelectListener {

    public TextView backButton;
    public Button confirmButton;
    public ClearEditText inputName;
    public ClearEditText inputMobile;
    public ClearEditText inputDetail;

    public RelativeLayout cityLayout;
    public TextView areaText;
    public CitySelecterView cityPicker;
    public TextView nameHintText;
    public TextView mobileHintText;
    public TextView detailText;

    /**
     * Region text from the picker or from restored data. It is null or empty until one is chosen,
     * and submitAddress refuses to send without it.
     */
    public String area;
    public CityListsBean cityListsData;
    public IdphotoDatabaseManager addrDao;
    /**
     * Cloud id of the order being edited. It is 0 when the extra is absent, which selects the
     * default-address target.
     */
    public long orderId;
    public IdphotoOrder order;
    public Message message;
    public OrderPrintInfoBean orderPrintResult;
    public IdphotoUpdateAddrBean updateAddrResult;
    /**
     * First order info item of order. It is kept so submit can compare the form with what was
     * loaded.
     */
    public IdphotoOrderInfo addressItem;
    /**
     * Default address restored from preferences or built on the last submit. Submit compares it
     * with the form to skip unchanged saves.
     */
    public TakeAddrBean takeAddr;

    @Override
    public void initViews() {
        super.initViews();
        backButton = findViewById(R.id.tv_back_btn);
        confirmButton = findViewById(R.id.save_btn);
        inputName = findViewById(R.id.input_name);
        inputMobile = findViewById(R.id.input_mobile);
        cityLayout = findViewById(R.id.panl_city);
        areaText = findViewById(R.id.area_text);
        inputDetail = findViewById(R.id.input_detail);
        nameHintText = findViewById(R.id.input_name_text);
        mobileHintText = findViewById(R.id.tv_mobile_value);
        detailText = findViewById(R.id.detail_text);
        // The picker is built in code rather than found in the layout, and openCityPicker later
        // shows it inside a ConfirmDialog.
        cityPicker = new CitySelecterView(this);
    }

    @Override
    public void setViews() {
        setBoldText(backButton);
    }
    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.string_address_title));
        // A missing extra gives 0, so no lookup is made. A positive id with no stored match also
        // leaves order null, and then the default address is edited.
        orderId = getIntent().getLongExtra("orderId", 0);
        addrDao = IdphotoDatabaseManager.getInstance(AddAddrActivity.this);
        if (orderId > 0) {
            order = addrDao.getOrderByCloudId(orderId);
        }
        // City data is loaded before the form is filled. If none is held or cached, a request goes
        // out, and the picker is loaded after the reply arrives.
        loadCityData();

        if (order == null) {
            restoreTakeAddr();
        } else {
            restoreOrderAddr();
        }
    }

    @Override
    public void handleResponse(Response response, int type) {
        super.handleResponse(response, type);
        message = new Message();
        // Codes: 1 is the city list, 2 is an address update, 3 is an order info update. Any other
        // body leaves what at 0, which uiHandler ignores.
        if (response.body() instanceof CityListsBean) {
            message.what = 1;
        } else if (response.body() instanceof IdphotoUpdateAddrBean) {
            message.what = 2;
        } else if (response.body() instanceof OrderPrintInfoBean) {
            message.what = 3;
        }
        message.obj = response.body();
        // The result is processed on uiHandler's looper instead of inside this callback.
        uiHandler.sendMessage(message);
    }

    /**
     * 更新地址数据
     */
    public Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1://地址列表
                    cityListsData = (CityListsBean) msg.obj;
                    // The list is cached as JSON only when the state code is 0 and data is
                    // present. The second loadCityData call can then fill the static lists from
                    // that cache and load the picker.
                    if (cityListsData != null && cityListsData.getStateCode() == 0
                            && cityListsData.getData() != null) {
                        SharedUtils.setCityData(AddAddrActivity.this, new Gson().toJson(cityListsData.getData()));
                        loadCityData();
                    }
                    break;
                case 2://修改地址
                    updateAddrResult = (IdphotoUpdateAddrBean) msg.obj;
                    if (updateAddrResult != null) {
                        // The server message is shown for any state code, but the screen closes
                        // only on code 0.
                        ToastUtils.show(AddAddrActivity.this, updateAddrResult.getMsg());
                        if (updateAddrResult.getStateCode() == 0) {
                            finish();
                        }
                    }
                    break;
                case 3://修改地址
                    orderPrintResult = (OrderPrintInfoBean) msg.obj;
                    if (orderPrintResult != null) {
                        ToastUtils.show(AddAddrActivity.this, orderPrintResult.getMsg());
                        if (orderPrintResult.getStateCode() == 0) {
                            // For an order, the local record is updated with the name, mobile and
                            // address the server returns in its express data before the screen
                            // closes.
                            if(order != null) {
                                if (orderPrintResult.getData() != null) {
                                    addrDao.updateOrderAddress(order.getId(),
                                            orderPrintResult.getData().getExpress().getName(),
                                            orderPrintResult.getData().getExpress().getMobile(),
                                            orderPrintResult.getData().getExpress().getAddr());
                                }
                            }
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_addaddr);
    }

    @Override
    public void setListeners() {
        confirmButton.setOnClickListener(this);
        cityPicker.setOnCitySelectListener(this);
        cityLayout.setOnClickListener(this);
        // Each watcher copies its field into a preview text view and clears the preview when the
        // field becomes empty.
        inputName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isEmpty(s.toString())) {
                    nameHintText.setText(s);
                } else {
                    nameHintText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!StringUtils.isEmpty(s.toString())) {
                    mobileHintText.setText(s);
                } else {
                    mobileHintText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputDetail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // area may still be null before a city is picked, so it becomes an empty string
                // first. For example, area "X" and detail "Y" give the preview "X Y".
                if (StringUtils.isEmpty(area)) {
                    area = "";
                }
                if (!StringUtils.isEmpty(s.toString())) {
                    detailText.setText(area + " " + s.toString());
                } else {
                    detailText.setText(area);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.save_btn) {
            submitAddress();
        } else if(v.getId() == R.id.panl_city){
            // The keyboard is hidden first. The picker dialog opens 150 ms later, posted on
            // uiHandler, so the keyboard has time to close.
            hideKeyboard();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openCityPicker();
                }
            },150);
        }
    }

    /**
     * Uses the city lists held statically in UserContact when all three are non-empty. Otherwise
     * it reads the cached list of lists: index 0 fills provinces, 1 fills cities and 2 fills
     * areas, so a cache of size 1 fills only provinces. With no cache it requests the list and
     * returns without loading the picker, and uiHandler calls this method again once the reply is
     * saved.
     */
    public final void loadCityData(){
        if (UserContact.listProvinces == null || UserContact.listProvinces.size() == 0
            || UserContact.listCitys == null || UserContact.listCitys.size() == 0
            || UserContact.listAreas == null || UserContact.listAreas.size() == 0) {
            List<List<AreaBean>> arealist = SharedUtils.getCityData(this);
            if (arealist == null || arealist.size() == 0) {
                requestCityList();
                return;
            }
            if(arealist.size() > 0){
                UserContact.listProvinces = arealist.get(0);
                if(arealist.size() > 1){
                    UserContact.listCitys = arealist.get(1);
                }
                if(arealist.size() > 2){
                    UserContact.listAreas = arealist.get(2);
                }

            }

        }
        cityPicker.loadData();
    }
    /**
     * Points the custom API service at its base address and sends the city list call. The reply
     * comes back through handleResponse as code 1.
     */
    public final void requestCityList() {
        initCustomApiService("https://backend.example/");
        Call<CityListsBean> call = customApiService.cityLists();
        handleCallState(call, 0);
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: name, mobile, area
     * and detail must be non-empty, then the mobile format is checked, then the total length.
     */
    public final void submitAddress() {
        String name = inputName.getText().toString();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.show(AddAddrActivity.this, "请输入收件人姓名");
            return;
        }

        String mobile = inputMobile.getText().toString();
        if (StringUtils.isEmpty(mobile)) {
            ToastUtils.show(AddAddrActivity.this, "请输入收件人手机");
            return;
        }

        if (StringUtils.isEmpty(area)) {
            ToastUtils.show(AddAddrActivity.this, "请选择城市地址");
            return;
        }
        String detail = inputDetail.getText().toString();
        if (StringUtils.isEmpty(detail)) {
            ToastUtils.show(AddAddrActivity.this, "请输入详细地址");
            return;
        }

        if (!ValidateUtils.isMobile(mobile)) {
            ToastUtils.show(AddAddrActivity.this, "手机号格式错误");
            return;
        }
        // The sent address is area, the four-character separator and detail, capped at 150
        // characters. For example, an area of 20 and a detail of 127 characters give 151, so the
        // toast allows at most 150 - 20 - 4 = 126 characters of detail.
        int addrLength = 150;
        if (area.length() + detail.length() + 4 > addrLength) {
            ToastUtils.show(AddAddrActivity.this, "详细地址限制" + (addrLength - area.length() - 4) + "字以内");
            return;
        }

        // If the form equals what was loaded or last saved, the screen closes with no request. For
        // an order, the stored remark must start with area plus separator and end with separator
        // plus detail.
        if (order == null) {
            if (takeAddr != null) {
                if (takeAddr.getName().equals(name) && takeAddr.getMobile().equals(mobile)
                        && takeAddr.getArea().equals(area) && takeAddr.getAddr().equals(detail)) {
                    finish();
                    return;
                }
            }
        }else{
            if (addressItem != null) {
                if (addressItem.getAddress().equals(name) && addressItem.getPhone().equals(mobile)
                        && addressItem.getRemark().startsWith(area + "&039")
                        && addressItem.getRemark().endsWith("&039" + detail)) {
                    finish();
                    return;
                }
            }
        }

        if(order == null){
            // The new default address is written to preferences before the request is sent.
            takeAddr = new TakeAddrBean();
            takeAddr.setAddr(detail);
            takeAddr.setArea(area);
            takeAddr.setMobile(mobile);
            takeAddr.setName(name);
            SharedUtils.setTakeAddr(this,new Gson().toJson(takeAddr));
            requestHeaders = new HashMap<>();

            requestHeaders.put("name", name);
            requestHeaders.put("mobile", mobile);
            requestHeaders.put("addr", area + "&039" + detail);

            // Without a logged-in user the request is signed: timestamp is the current time in
            // seconds, and state comes from NativeUtils over the photo id and that timestamp. Both
            // are sent with the platform name and codeId. With a user, the token goes in the body
            // instead.
            if(UserContact.userBean == null){
                String time = (System.currentTimeMillis() /1000)+"";
                String state = NativeUtils.getProjectState(SharedUtils.getPhotoID(AddAddrActivity.this), time);

                requestHeaders.put("sys", "android");
                requestHeaders.put("timestamp", time);
                requestHeaders.put("state", state);
                requestHeaders.put("codeId", SharedUtils.getPhotoID(AddAddrActivity.this));
                Call<IdphotoUpdateAddrBean> call = apiService
                        .idphotoUpdateAddr("cc.idphoto.ai.app", requestHeaders);
                handleCallState(call,1);
            }else{
                Map<String,String> bodyParms = new HashMap<>();
                bodyParms.put("token",UserContact.userBean.getToken());

                Call<IdphotoUpdateAddrBean> call = apiService
                        .updateUserAddr(requestHeaders, bodyParms);
                handleCallState(call,1);
            }
        }else{
            String orderNo = order.getOrderNo();
            requestHeaders = new HashMap<>();
            // The server is sent the order's update time as the id header, not its orderNo.
            requestHeaders.put("id", order.getUpdateTime()+"");
            requestHeaders.put("name", name);
            requestHeaders.put("mobile", mobile);
            requestHeaders.put("addr", area + "&039" + detail);

            // The first letter of orderNo picks the call: T uses the signed call and U uses the
            // token call. Any other prefix sends nothing, and the screen stays open.
            if(orderNo.startsWith("T")){
                String time = (System.currentTimeMillis() /1000)+"";
                String state = NativeUtils.getProjectState(SharedUtils.getPhotoID(AddAddrActivity.this), time);

                requestHeaders.put("sys", "android");
                requestHeaders.put("timestamp", time);
                requestHeaders.put("state", state);
                requestHeaders.put("codeId", SharedUtils.getPhotoID(AddAddrActivity.this));
                Call<OrderPrintInfoBean> call = apiService
                        .updateOrderInfo("cc.idphoto.ai.app", requestHeaders);
                // Every update call passes 1 to handleCallState. The reply is routed by its body
                // type in handleResponse, which gives code 3 for these order calls.
                handleCallState(call,1);
            }else if(orderNo.startsWith("U")){
                Map<String,String> bodyParms = new HashMap<>();
                bodyParms.put("token",UserContact.userBean.getToken());

                Call<OrderPrintInfoBean> call = apiService
                        .updateUserOrderInfo(requestHeaders, bodyParms);
                handleCallState(call,1);

            }



        }



    }

    @Override
    public void onCitySelected(String area) {
        if (StringUtils.isEmpty(area)) {
            area = "";
        }
        areaText.setText(area);
        if (!StringUtils.isEmpty(inputDetail.getText().toString())) {
            detailText.setText(area + " " + inputDetail.getText().toString());
        } else {
            detailText.setText(area + "");
        }
        this.area = area;
    }

    /**
     * Hands the current area to the picker and shows the picker as the custom content of a
     * ConfirmDialog. It runs 150 ms after the city panel is tapped.
     */
    public final void openCityPicker(){
        cityPicker.setAreaDetails(area);
        new ConfirmDialog.DialogBuilder(AddAddrActivity.this)
                .asCustom(cityPicker)
                .show();
    }

    /**
     * Fills the form from the default address JSON in preferences, copying each non-empty value to
     * its input and preview. area is assigned before inputDetail.setText, so the detail watcher
     * that setText fires reads the restored area.
     */
    public final void restoreTakeAddr() {
        String takeAddrJson = SharedUtils.getTakeAddr(this);
        if (!StringUtils.isEmpty(takeAddrJson)) {
            takeAddr = new Gson().fromJson(takeAddrJson,TakeAddrBean.class);
            if (takeAddr != null) {

                if (!StringUtils.isEmpty(takeAddr.getName())) {
                    inputName.setText(takeAddr.getName());
                    nameHintText.setText(takeAddr.getName());
                }
                if (!StringUtils.isEmpty(takeAddr.getMobile())) {
                    inputMobile.setText(takeAddr.getMobile());
                    mobileHintText.setText(takeAddr.getMobile());
                }
                if (!StringUtils.isEmpty(takeAddr.getArea())) {
                    this.area = takeAddr.getArea();
                    areaText.setText(this.area);
                    detailText.setText(this.area);
                }
                if (!StringUtils.isEmpty(takeAddr.getAddr())) {
                    inputDetail.setText(takeAddr.getAddr());
                    detailText.append(takeAddr.getAddr());
                }

            }
        }
    }
    /**
     * Fills the form from the first order info item only. The remark is split on the separator and
     * used only when it yields exactly two parts: "A&039B" gives area A and detail B. A remark
     * without the separator is not used.
     */
    public final void restoreOrderAddr(){
        List<IdphotoOrderInfo> addrs = order.getOrderInfos();
        if (addrs != null && addrs.size() > 0) {
            addressItem = addrs.get(0);

            if (addressItem != null) {

                if (!StringUtils.isEmpty(addressItem.getAddress())) {
                    inputName.setText(addressItem.getAddress());
                    nameHintText.setText(addressItem.getAddress());
                }
                if (!StringUtils.isEmpty(addressItem.getPhone())) {
                    inputMobile.setText(addressItem.getPhone());
                    mobileHintText.setText(addressItem.getPhone());
                }
                if (!StringUtils.isEmpty(addressItem.getRemark())) {
                    String[] address = addressItem.getRemark()
                            .split("&039");
                    if (address != null && address.length == 2) {
                        if (!StringUtils.isEmpty(address[0])) {
                            this.area = address[0];
                            areaText.setText(this.area);
                            detailText.setText(this.area);
                        }
                        if (!StringUtils.isEmpty(address[1])) {
                            inputDetail.setText(address[1]);
                            detailText.append(address[1]);
                        }
                    }
                }
            }
        }
    }

}
