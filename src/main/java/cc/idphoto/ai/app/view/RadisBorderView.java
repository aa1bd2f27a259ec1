/*
 * Draws a filled rounded rectangle over the view's full measured size, using the color passed to
 * setBackgroundColor and a corner radius given in dp.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.telririx.lib.utils.DisplayUtils;

public class RadisBorderView extends View {

    /**
     * Defaults to 0, a fully transparent color, so nothing visible is drawn until
     * setBackgroundColor is called.
     */
    public int fillColor;
    public int radius = 2;

    public RadisBorderView(Context context) {
        this(context, null);
    }

    public RadisBorderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        Paint paint = new Paint();
        paint.setColor(this.fillColor);
        paint.setStyle(Paint.Style.FILL);

        // The radius is converted from dp on every draw, and the same value is used on both axes;
        // the default is 2 dp.
        canvas.drawRoundRect(0, 0, w, h,
                DisplayUtils.dp2px(getContext(), this.radius),
                DisplayUtils.dp2px(getContext(), this.radius),
                paint);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Keeps the color for onDraw instead of setting the View background, and does not
        // invalidate, so the change shows at the next redraw; setRadis behaves the same way.
        this.fillColor = color;
    }

    public void setRadis(int radius){
        this.radius = radius;
    }
}
