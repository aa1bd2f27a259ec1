/*
 * Receives results from the WeChat app through the OpenSDK and stores them in static fields of
 * UserContact, then finishes at once. onCreate creates the API object, which both the first launch
 * and onNewIntent need in order to pass the incoming intent on to onReq or onResp.
 */
package cc.idphoto.ai.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telririx.lib.utils.UserContact;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    // IWXAPI 是第三方app和微信通信的openapi接口
    public IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent runs first so that getIntent matches the intent being handled when the
        // activity is reused.
        api.handleIntent(intent, this);

    }

    /**
     * 请求回调
     */
    @Override
    public void onReq(BaseReq req) {


    }

    /**
     * 分享/登录回调
     *
     */

    @Override
    public void onResp(BaseResp resp) {
        Log.i("WXTest123", String.valueOf(resp.errCode));

        // The error code is stored for every response. The auth code is stored only when a login
        // request succeeds, so otherwise wxCode keeps its earlier value.
        UserContact.wxErrCode = resp.errCode;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK){
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                UserContact.wxCode = ((SendAuth.Resp) resp).code;

            } else {
                resp.getType();
            }
        }

        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            Toast.makeText(this, String.format("openid=%s\nextMsg=%s\nerrStr=%s", launchMiniProResp.openId, launchMiniProResp.extMsg,
                    launchMiniProResp.errStr), Toast.LENGTH_LONG).show();
        }
        // Finishes for every response type, so the activity lives only long enough to record the
        // result.
        finish();

    }
}
