/*
 * Placeholder layout for an empty screen that inflates an icon and a text view and lets callers
 * replace either one.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.idphoto.ai.app.R;

import com.telririx.lib.utils.StringUtils;

import com.telririx.lib.activity.BaseApplication;

public class EmptyView extends RelativeLayout {
    public ImageView iconView;
    public TextView textView;

    public EmptyView(Context context) {
        // This constructor does not inflate the layout, so iconView and textView stay null and
        // both setters do nothing.
        super(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.layout_widget_empty, this);

        iconView = (ImageView) findViewById(R.id.iv_empty_icon);
        textView = (TextView) findViewById(R.id.tv_empty_txt);



        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin is a fifth of BaseApplication.screenHeight, so a screen height of 2000
        // gives 400.
        params.setMargins(0, 0, 0, BaseApplication.screenHeight/5);
        textView.setLayoutParams(params);

    }

    public void setEmptyIcon(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
    }

    public void setEmptyTxt(String txt) {
        // Null or empty text is ignored, which keeps whatever the layout or an earlier call set.
        if (textView != null && !StringUtils.isEmpty(txt)) {
            textView.setText(txt);
        }
    }
}
