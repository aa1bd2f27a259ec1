/*
 * Routes both the header back action and the hardware back key into onBack, so leaving always
 * finishes with the same result.
 */
package cc.idphoto.ai.app.activity;

import android.content.Intent;
import android.view.KeyEvent;

/**
 * Shows a payment's web page ("title", "url") as WebBrowseActivity does. Leaving the page returns
 * code 1, so the pay screen asks whether the payment is done and then asks the order's state.
 */
public class WebPayActivity extends WebBrowseActivity {

    @Override
    public void onBack() {
        setResult(RESULT_OK, new Intent().putExtra("code", 1));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            // Returning true consumes the key, so the inherited back handling is skipped.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
