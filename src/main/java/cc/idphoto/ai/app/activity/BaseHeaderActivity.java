/*
 * Abstract activity base for TopHeaderView events: a back tap finishes the activity, and a right
 * tap does nothing by default.
 */
package cc.idphoto.ai.app.activity;

import cc.idphoto.ai.app.view.TopHeaderView;

import com.telririx.lib.activity.BaseActivity;

public abstract class BaseHeaderActivity extends BaseActivity implements TopHeaderView.TopHeaderListener {
    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onRightClick() {
    }
}
