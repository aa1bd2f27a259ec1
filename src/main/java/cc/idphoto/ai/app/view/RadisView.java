/*
 * Draws a filled rounded rectangle over the whole view. The color comes from setBackgroundColor
 * and the corner radius, in dp, from setRadis.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.telririx.lib.utils.DisplayUtils;

public class RadisView extends View {

    public int color;
    public int radius = 2;

    public RadisView(Context context) {
        super(context, null);


    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The radius is converted from dp on every draw, so the default of 2 gives both corner
        // radii dp2px(2).
        canvas.drawRoundRect(0, 0, width, height, DisplayUtils.dp2px(getContext(), radius), DisplayUtils.dp2px(getContext(), radius), paint);
    }

    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
    }

    public void setRadis(int radis){
        this.radius = radis;
    }

    public RadisView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
