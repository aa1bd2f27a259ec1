/*
 * Receives the intent WeChat sends back after a payment and lets the SDK parse it, which calls
 * onResp on this object. The activity shows nothing and closes at once. Only a pay reply sets
 * GlobalFlags.payReturning; requests and other reply types are ignored.
 */
package cc.idphoto.ai.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import common.GlobalFlags;

/**
 * Where WeChat hands back a payment: it tells the pay screen, which resumes next, to ask the
 * order's state, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The flag is set whatever the reply's error code, so success, failure and cancel all lead
        // the pay screen to check the order.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            GlobalFlags.payReturning = true;
        }
    }
}
