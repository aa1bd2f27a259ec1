/*
 * Base for screens that have an optional top header view: it finds the header, registers itself as
 * its listener, and passes title and right-button updates to it. Each setter does nothing when the
 * header is missing, and the text setters also do nothing for empty text. The back action finishes
 * the activity, and the right click does nothing unless a subclass overrides it.
 */
package cc.idphoto.ai.app.activity;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telririx.lib.utils.StringUtils;

import cc.idphoto.ai.app.R;
import cc.idphoto.ai.app.view.TopHeaderView;

import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.DisplayUtils;

public abstract class IdphotoBaseActivity extends BaseActivity implements TopHeaderView.TopHeaderListener {

    public TopHeaderView headerView;

    public void setHeaderBgVisible(int visible) {
        if(this.headerView != null) this.headerView.setBgVisible(visible);
    }

    public void setHeaderRightButton(int resId) {
        if(this.headerView != null) this.headerView.setRightBtn(resId);
    }

    /**
     * The header is looked up by id; layouts without it leave headerView null, and the setters
     * then do nothing.
     */
    @Override public void initViews() {
        this.headerView = findViewById(R.id.top_header_view);
        if(this.headerView != null) this.headerView.setOnTopHeaderListener(this);
    }

    public void setHeaderRightText(String txt) {
        if(!StringUtils.isEmpty(txt)) {
            if(this.headerView != null) this.headerView.setRightBtn(txt);
        }
    }

    public void setHeaderTitle(String title) {
        if(!StringUtils.isEmpty(title)) {
            if(this.headerView != null) this.headerView.setTitle(title);
        }
    }

    @Override public void onRightClick() {

    }

    @Override public void onBack() {
        finish();
    }

    /**
     * Height is screenWidth times 264 over 1125, using integer division, plus 63dp. For a
     * 1080-pixel screen that is 253 px plus 63dp. The params are LinearLayout ones, so the given
     * layout is expected to sit in a LinearLayout.
     */
    public void adjustHeaderLayout(RelativeLayout headerLayout) {
        int iHeight = BaseApplication.screenWidth * 264 / 1125 + (int)DisplayUtils.dp2px(this, 63);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iHeight));
    }
}
