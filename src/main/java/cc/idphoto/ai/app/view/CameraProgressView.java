/*
 * Draws a horizontal progress bar as two rounded rectangles: a full-width background and, on top
 * of it, a foreground whose width is progress divided by maxProgress. setProgress stores the value
 * and requests a redraw. setStatus switches the foreground paint between the normal and error
 * colors and also redraws. Each constructor calls initPaints, which prepares both paints and the
 * 5dp corner radius.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.telririx.lib.utils.DisplayUtils;

public class CameraProgressView extends View {

    public int backgroundColor = 0xff303135;
    public int progressColor = 0xff1e57fa;
    public int errorColor = 0x99888888;

    public float progress = 0;
    public float maxProgress = 100;
    public float cornerRadius;

    public Paint backgroundPaint;
    public Paint progressPaint;

    public CameraProgressView(Context context) {
        super(context);
        initPaints();
    }

    public CameraProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CameraProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void initPaints() {
        cornerRadius = DisplayUtils.dp2px(getContext(), 5);
        // 初始化背景画笔
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        // 初始化进度条画笔
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The clamp is written back to the field, so later reads of progress also see the capped
        // value.
        if (progress > maxProgress) {
            progress = maxProgress;
        }

        int width = getWidth();
        int height = getHeight();

        // 绘制背景
        canvas.drawRoundRect(0, 0, width, height, cornerRadius, cornerRadius,backgroundPaint);

        // 绘制进度条
        float progressWidth = width * progress / maxProgress;

        // Example: width 300 px, progress 40 of 100 gives a 120 px foreground; progress 0 gives
        // zero width, so only the background shows.
        canvas.drawRoundRect(0, 0, progressWidth, height, cornerRadius, cornerRadius,progressPaint);

    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * false selects errorColor and true restores progressColor; the progress value is left
     * unchanged.
     */
    public void setStatus(boolean normal) {
        if (!normal) progressPaint.setColor(errorColor);
        else progressPaint.setColor(progressColor);
        invalidate();
    }

}
