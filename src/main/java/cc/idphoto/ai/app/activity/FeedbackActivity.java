/*
 * Collects a contact handle and feedback text and sends them through apiService.userFeedback.
 * onClick checks both fields and builds the request map. handleResponse forwards the body to
 * mHandler, which shows the server's message and closes the screen on success.
 */
package cc.idphoto.ai.app.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;

import com.telririx.lib.bean.CommonBean;

import java.util.HashMap;

import retrofit2.Response;

public class FeedbackActivity extends IdphotoBaseActivity {

    public EditText etContact, etMessage;
    public Button btnFeedbackSubmit;
    public CommonBean response;
    public Message msg;
    /**
     * Created with the looper of the thread building the activity; every response body is posted
     * here, so the toast and finish run on that looper.
     */
    public Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    FeedbackActivity.this.response = (CommonBean) msg.obj;
                    if (response != null) {
                        ToastUtils.show(FeedbackActivity.this, response.getMsg());
                        // A state code of 0 closes the screen; any other code keeps the input for
                        // another try.
                        if (response.getStateCode() == 0) finish();
                    }
                    break;
            }
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        etContact = findViewById(R.id.et_contact);
        etMessage = findViewById(R.id.et_message);
        btnFeedbackSubmit = findViewById(R.id.btn_submit);
    }

    @Override
    public void setListeners() {
        btnFeedbackSubmit.setOnClickListener(this);
    }

    @Override
    public void setViews() {

    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initData() {
        setHeaderTitle(getString(R.string.string_feedback));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Contact is checked before the message, so only the first missing field is
                // reported.
                if (StringUtils.isEmpty(etContact.getText().toString())) {
                    ToastUtils.show(this, "请输入微信|QQ");
                    return;
                }
                if (StringUtils.isEmpty(etMessage.getText().toString())) {
                    ToastUtils.show(this, "请输入反馈内容");
                    return;
                }
                // A new map on each submit; its two entries go to userFeedback, and the call is
                // tracked with tag 1.
                requestHeaders = new HashMap<>();
                requestHeaders.put("contactUs", etContact.getText().toString());
                requestHeaders.put("description", etMessage.getText().toString());
                handleCallState(apiService.userFeedback(requestHeaders), 1);
                break;
        }
    }

    @Override
    public void handleResponse(Response response, int tag) {
        super.handleResponse(response, tag);
        msg = new Message();
        // Only a CommonBean body gets code 1; any other body leaves what at 0, which mHandler
        // ignores.
        if (response.body() instanceof CommonBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        mHandler.sendMessage(msg);
    }
}
