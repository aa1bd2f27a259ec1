/*
 * Inflates layout_widget_app_header into itself and keeps references to its back button, title,
 * right-hand text and image buttons and background view. The view registers itself as the click
 * listener on all three buttons, so onClick is the single place where clicks are matched by view
 * id and forwarded. Callers set the listener and change title, right-button content and visibility
 * through the setters after construction.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.idphoto.ai.app.R;

/**
 * A title bar with a back button and an optional right-hand text button. Both report clicks
 * through TopHeaderListener. The right button is text or an image.
 */
public class TopHeaderView extends RelativeLayout implements View.OnClickListener {

    public View rootView;
    public RelativeLayout.LayoutParams rootLayoutParams;

    public RelativeLayout backButton;
    public TextView titleView;

    public TextView rightView;
    public ImageView rightImage;
    public View background;

    /**
     * At most one listener is kept, and setOnTopHeaderListener replaces it. While it is null,
     * clicks are dropped.
     */
    public TopHeaderListener listener;

    public TopHeaderView(Context context) {
        this(context, null);
    }

    public TopHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating without a parent drops the layout root's params, so MATCH_PARENT params are
        // set explicitly before addView.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_widget_app_header, null);
        rootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootLayoutParams);

        // The cast assumes the view with id iv_head_back in the layout is a RelativeLayout; any
        // other type throws ClassCastException here.
        backButton = (RelativeLayout) rootView.findViewById(R.id.iv_head_back);
        titleView = (TextView) rootView.findViewById(R.id.tv_app_title);
        rightView = (TextView) rootView.findViewById(R.id.tv_head_right);
        rightImage = rootView.findViewById(R.id.iv_head_right);
        background = rootView.findViewById(R.id.v_head_bg);

        // Fake bold makes the paint draw the title thicker, whatever typeface the layout sets.
        titleView.getPaint().setFakeBoldText(true);
        // The right button stays hidden until setRightBtn gets non-empty text. Nothing here hides
        // it again afterwards.
        rightView.setVisibility(View.GONE);
        // The back button and both right-hand buttons send their clicks to this view, and onClick
        // tells them apart by id.
        backButton.setOnClickListener(this);

        rightView.setOnClickListener(this);
        rightImage.setOnClickListener(this);

        addView(rootView);
    }

    public void setTitle(String title) {
        // Empty titles are ignored and the previous title stays.
        if (!TextUtils.isEmpty(title)) {
            if (titleView != null) {
                titleView.setText(title);
            }
        }
    }

    public void setOnTopHeaderListener(TopHeaderListener listener) {
        this.listener = listener;
    }

    /**
     * Empty or null content is ignored, leaving the current text and visibility as they are.
     */
    public void setRightBtn(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (rightView != null) {
                rightView.setVisibility(View.VISIBLE);
                rightView.setText(content);
            }
        }
    }

    /**
     * Unlike the text version, this has no empty check: it always sets the image and makes it
     * visible, and nothing here hides it again.
     */
    public void setRightBtn(int imageResId) {
        rightImage.setImageResource(imageResId);
        rightImage.setVisibility(View.VISIBLE);
    }

    /**
     * visibility is passed straight to setVisibility, so it should be View.VISIBLE, INVISIBLE or
     * GONE.
     */
    public void setBgVisible(int visibility) {
        background.setVisibility(visibility);
    }

    public void setBack(int visibility) {
        backButton.setVisibility(visibility);
    }

    /**
     * onBack fires for the back button. onRightClick fires for either the right-hand text or the
     * image, which the listener cannot tell apart.
     */
    public interface TopHeaderListener {
        void onBack();
        void onRightClick();
    }


    @Override
    public void onClick(View view) {
        // Clicks with no listener set are ignored.
        if (listener == null) {
            return;
        }
        // Clicks are matched by the view ids found in the constructor, so those ids must stay in
        // step with the layout.
        if (view.getId() == R.id.iv_head_back) {
            listener.onBack();
        } else if (view.getId() == R.id.tv_head_right || view.getId() == R.id.iv_head_right) {
            listener.onRightClick();
        }
    }
}
