/*
 * Shows a customer-service QQ number and opens a QQ chat with it when tapped. The number comes
 * from the static customerBean cache, which the first successful customer request fills, so later
 * visits in the same process skip the request. handleResponse posts the reply to customerHandler.
 * On state code 0 with data, the handler stores the bean and updates the text; otherwise the
 * default qqNumber stays in use.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.telririx.lib.utils.StringUtils;
import com.telririx.lib.utils.ToastUtils;

import cc.idphoto.ai.app.R;

import com.telririx.lib.bean.CustomerBean;
import com.telririx.lib.bean.UserCostomerBean;
import com.telririx.lib.utils.ValidateUtils;

import retrofit2.Response;

public class CustomerActivity extends IdphotoBaseActivity {
    public TextView qqTextView;
    public UserCostomerBean userCustomer;
    /**
     * Used when the fetched bean has no pre_customer value, and by onClick until a fetch succeeds.
     */
    public String qqNumber = "1234567890";
    @Override
    public void setContentLayout() {
        setContentView(R.layout.activity_customer);
    }
    @Override
    public void initViews(){
        super.initViews();
        qqTextView = this.findViewById(R.id.tv_qq_number);
    }
    @Override
    public void setViews() {
        setBoldText(qqTextView);
        // 已有缓存的客服信息时直接显示，否则请求接口
        if (customerBean == null) {
            // The text is not set on this path until the request succeeds, though a tap still
            // opens a chat with the default number.
            requestCustomer();
        } else {
            showQqText();
        }
    }
    @Override
    public void initData(){
        setHeaderTitle(getString(R.string.setting_item_contact_customer));
    }

    @Override
    public void setListeners() {
        qqTextView.setOnClickListener(this);
    }
    public final void requestCustomer(){
        handleCallState(apiService.customer(),1);
    }

    /**
     * 处理响应值的方法
     *
     * @param response   响应对象
     * @param updateCode 请求编码，可用于分类处理来自不同接口的请求
     */
    @Override
    public void handleResponse(Response response, int updateCode) {
        super.handleResponse(response, updateCode);
        responseMessage = new Message();
        if (response.body() instanceof UserCostomerBean) {
            // Other or null bodies keep what 0 and are ignored by customerHandler.
            responseMessage.what = 1;
        }
        responseMessage.obj = response.body();
        //通知Handler更新界面
        customerHandler.sendMessage(responseMessage);
    }
    public Message responseMessage;
    /**
     * Created with the constructing thread's looper, so showQqText updates the view on that
     * thread.
     */
    public Handler customerHandler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1){
                userCustomer = (UserCostomerBean)msg.obj;
                if (userCustomer != null && userCustomer.getStateCode() == 0){
                    if (userCustomer.getData() != null){
                        customerBean = userCustomer.getData();
                        showQqText();
                    }

                }
            }
        }
    };

    /**
     * Requires customerBean to be non-null; both callers only reach this point after it has been
     * set.
     */
    public final void showQqText(){
        //显示客服信息
        if (!StringUtils.isEmpty(customerBean.getPre_customer())){
            qqNumber = customerBean.getPre_customer();
        }
        qqTextView.setText("客服QQ：" + qqNumber);
    }
    /**
     * Static, so it outlives this activity and is shared by every instance in the process.
     */
    public static CustomerBean customerBean;
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_qq_number) {
            // Without the QQ client, only a toast is shown and no intent is started.
            if (ValidateUtils.isQQClientAvailable(this)) {
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNumber;// uin是发送过去的qq号码
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                ToastUtils.show(this, "未安装QQ");
            }
        }
    }
}
