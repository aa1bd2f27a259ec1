/*
 * Paints a translucent mask around a rectangular capture area using four rectangles: a full-width
 * band at the top, one at the bottom, and two side strips between them. The central area is left
 * clear. Mask size comes from the screen width and height cached in BaseApplication at
 * construction, not from the view's own size. The margins are fixed dp values converted on each
 * draw. init also reads the system status bar height into statusBarHeight.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.DisplayUtils;

/**
 * 相机拍摄框外部的遮罩
 */
public class CameraRectView extends View {
    public int maskColor = 0x3f000000;
    public Paint maskPaint;

    public int screenWidth;
    public int screenHeight;

    public int statusBarHeight;

    public CameraRectView(Context context) {
        super(context);
        init(context, null);
    }

    public CameraRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CameraRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        // 获取屏幕宽高
        screenWidth = BaseApplication.screenWidth;
        screenHeight = BaseApplication.screenHeight;
        maskPaint = new Paint();
        maskPaint.setColor(maskColor); // 设置半透明黑色
        maskPaint.setStyle(Paint.Style.FILL);
        // The height comes from the platform's status_bar_height dimen. If the id is not found or
        // the size is not positive, it falls back to 105 pixels. Any exception is swallowed and
        // keeps whatever value was set so far.
        try {
            //获取状态栏高度
            int statusBarHeightId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusBarHeight = 105;
            if (statusBarHeightId > 0)
                statusBarHeight = getContext().getResources().getDimensionPixelSize(statusBarHeightId);
            if (statusBarHeight <= 0)
                statusBarHeight = 105;
            Log.e("statusBarHeight", statusBarHeight + "");
        } catch (Exception ex) {
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The clear area runs from 85dp below the top to 160dp above the bottom, inset 20dp from
        // each side. The left and right strips cover only that vertical span, so they never
        // overlap the top and bottom bands.
        float top = DisplayUtils.dp2px(getContext(), 85);
        float bottom = DisplayUtils.dp2px(getContext(), 160);
        float left = DisplayUtils.dp2px(getContext(), 20);
        float right = DisplayUtils.dp2px(getContext(), 20);

        // 绘制上方的遮罩区域
        canvas.drawRect(0, 0, screenWidth, top, maskPaint);


        // 绘制下方的遮罩区域
        canvas.drawRect(0, screenHeight - bottom, screenWidth, screenHeight, maskPaint);


        // 绘制左侧的遮罩区域
        canvas.drawRect(0, top, left, screenHeight - bottom, maskPaint);
        // 绘制右侧的遮罩区域
        canvas.drawRect(screenWidth - right, top, screenWidth, screenHeight - bottom, maskPaint);

    }
}
