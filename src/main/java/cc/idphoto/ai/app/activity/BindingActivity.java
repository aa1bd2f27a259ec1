/*
 * Lets a logged-in user bind a mobile number. The screen pre-fills any number passed in the
 * intent, checks the entry on submit, and sends it with the user's token under update code 1.
 * handleResponse wraps the reply in a Message and posts it to bindingHandler. The handler toasts
 * the server message and, on state code 0, writes the bound number into the shared
 * UserContact.userBean, saves that user as JSON and closes the screen. The header skip action only
 * closes the screen.
 */
package cc.idphoto.ai.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;

import com.google.gson.Gson;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.bean.UserBindingBean;
import com.telririx.lib.bean.UserBindingInfoBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.ValidateUtils;
import com.telririx.lib.view.ClearEditText;

import retrofit2.Response;

public class BindingActivity extends IdphotoBaseActivity {

    /**
     * Defaults to true when the intent has no "skip" extra, so the header skip text shows unless a
     * caller passes false.
     */
    public boolean skipOption;
    public ClearEditText mobileInput;
    public Button submitButton;
    public String mobile;

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_binding);
    }
    @Override
    public void initViews(){
        super.initViews();
        mobileInput = this.findViewById(R.id.ced_phone_id);
        submitButton = this.findViewById(R.id.btn_submit);
    }
    @Override
    public void setViews(){
        mobileInput.requestFocus();
    }
    @Override
    public void initData(){
        setHeaderTitle(getString(R.string.binding_header_title));
        this.skipOption = getIntent().getBooleanExtra("skip",true);
        this.mobile = getIntent().getStringExtra("mobile");
        if (skipOption){
            setHeaderRightText(getString(R.string.header_right_skip));
        }
        if (!StringUtils.isEmpty(mobile)){
            mobileInput.setText(mobile);
            // Puts the cursor after the pre-filled number; for example, an 11-digit value leaves
            // the selection at 11.
            mobileInput.setSelection(mobile.length());
        }
    }

    @Override
    public void setListeners() {
        submitButton.setOnClickListener(this);
    }

    /**
     * 执行退出页面的操作
     */
    @Override
    public void onRightClick(){
        finish();
    }

    /**
     * 处理响应值的方法
     * @param response  响应对象
     * @param updateCode    请求编码，可用于分类处理来自不同接口的请求
     */
    @Override
    public void handleResponse(Response response,int updateCode){
        super.handleResponse(response,updateCode);
        // A new Message is built for each response, because a Message already handed to
        // sendMessage cannot be sent again.
        responseMessage = new Message();
        // Only a UserBindingInfoBean body gets what 1. Any other body, or a null one, leaves what
        // 0, which bindingHandler ignores.
        if (response.body() instanceof UserBindingInfoBean){
            responseMessage.what = 1;
        }
        responseMessage.obj = response.body();
        //通知Handler更新界面
        bindingHandler.sendMessage(responseMessage);
    };

    public UserBindingInfoBean bindingInfo;

    public Message responseMessage;
    /**
     * 处理绑定接口返回结果的Handler
     */
    public Handler bindingHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1){
                bindingInfo = (UserBindingInfoBean)msg.obj;
                if (bindingInfo != null){
                    // The server message is shown for every UserBindingInfoBean, success or not. A
                    // non-zero state code only toasts and keeps the screen open.
                    ToastUtils.show(BindingActivity.this,bindingInfo.getMsg());
                    if (bindingInfo.getStateCode() == 0){
                        if (bindingInfo.getData() != null){
                            UserBean userBean = UserContact.userBean;
                            if (userBean != null){
                                // Creates the binding holder on first bind so that setMobile has
                                // an object to write into.
                                if (userBean.getUserBinding() == null) userBean.setUserBinding(new UserBindingBean());
                                userBean.getUserBinding().setMobile(bindingInfo.getData().getMobile());
                                SharedUtils.setUserInfo(BindingActivity.this,new Gson().toJson(UserContact.userBean));
                            }

                        }
                        // State code 0 closes the screen even when data is null; in that case the
                        // cached user is left unchanged.
                        BindingActivity.this.finish();
                    }
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_submit) {
            // Checks run in this order: logged in, non-empty, valid format. The first failure
            // toasts and returns without sending a request.
            if (UserContact.userBean == null) {
                ToastUtils.show(this, "请先登录");
                return;
            }
            String mobile = mobileInput.getText().toString();
            if (StringUtils.isEmpty(mobile)){
                ToastUtils.show(this, "请输入手机号");
                return;
            }
            if (!ValidateUtils.isMobile(mobile)){
                ToastUtils.show(this, "手机号格式错误");
                return;
            }
            // Update code 1 is passed along, but handleResponse here does not branch on it.
            handleCallState(apiService.userBinding(mobile,UserContact.userBean.getToken()),1);
        }
    }
}
