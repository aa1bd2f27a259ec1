/*
 * Paints one fill color as a trapezoid and then a small-cornered rectangle over its middle band.
 * The trapezoid's top edge spans the full width and its bottom edge is inset by radius on each
 * side.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.telririx.lib.utils.DisplayUtils;

public class TrapezoidView extends View {

    public int color = 0xFFE3EEFF;

    public float radius;

    public Paint paint;

    public TrapezoidView(Context context) {
        super(context);

        initPaint();
    }

    public TrapezoidView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TrapezoidView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint(){
        // The paint takes color only here, so later writes to the color field leave the drawing
        // unchanged.
        radius = DisplayUtils.dp2px(getContext(),10);
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        Path path = new Path();
        path.moveTo(0,0);
        path.lineTo(width,0);
        // With a radius of 30 px and a view 200 wide, the bottom corners sit at x 170 and x 30, a
        // few pixels above the bottom edge.
        path.lineTo(width - radius,height - 2);
        path.lineTo(radius,height - 3);
        path.close();
        canvas.drawPath(path,paint);

        canvas.drawRoundRect(radius,0,width - radius,height,3,3,paint);

    }
}
