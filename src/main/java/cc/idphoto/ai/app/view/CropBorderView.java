/*
 * Draws a crop frame overlay: thin border lines inset from the view edges, with a gap in the
 * middle of each side, plus thicker L-shaped corner brackets and up to four size labels placed in
 * those gaps. Every constructor calls initPaint, which derives all dimensions from a 1 dp unit and
 * builds the three paints. setSizes stores the pixel and millimetre values and requests a redraw,
 * and onDraw prints each label only when its value is positive. onDraw also records the largest
 * width and height the view has been drawn at, which getMaxWidth and getMaxHeight report.
 */
package cc.idphoto.ai.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.telririx.lib.utils.DisplayUtils;

public class CropBorderView extends View {

    /**
     * Read only by initPaint, which copies it into all three paints during construction, so
     * assigning it later recolors nothing unless initPaint runs again.
     */
    public int lineColor = 0xEF1F2339;

    /**
     * These only grow, being raised in onDraw, and they stay 0 until the first draw.
     */
    public int maxHeight = 0;
    public int maxWidth = 0;

    public CropBorderView(Context context) {
        super(context);
        initPaint();
    }

    public CropBorderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CropBorderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public Paint borderPaint;
    public Paint cornerPaint;
    public Paint textPaint;

    public float borderWidth;
    public float cornerWidth;
    public float padding;
    public float textTop;

    public final void initPaint(){
        // Every other dimension is a multiple of this unit: if dp2px returns 3, then cornerWidth
        // is 84 and padding is 12.
        borderWidth = DisplayUtils.dp2px(getContext(), 1);
        cornerWidth = 28 * borderWidth;
        padding = 4 * borderWidth;


        borderPaint = new Paint();
        borderPaint.setColor(lineColor);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStrokeWidth(borderWidth);

        cornerPaint = new Paint();
        cornerPaint.setColor(lineColor);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setStrokeWidth(3 * borderWidth);


        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(1.2f * borderWidth);
        textPaint.setTextSize(DisplayUtils.sp2px(getContext(), 12));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(lineColor);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Offset from a box's vertical centre to the text baseline that centres the glyphs on it:
        // with top -30 and bottom 8 it is 38/2 - 8 = 11, so the text spans centre-19 to centre+19.
        textTop = (fontMetrics.bottom - fontMetrics.top)/2 - fontMetrics.bottom;
    }

    public int widthPx;
    public int heightPx;
    public int widthMm;
    public int heightMm;
    public void setSizes(int widthPx, int heightPx, int widthMm, int heightMm){
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.widthMm = widthMm;
        this.heightMm = heightMm;
        invalidate();

    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Distance from the view edge to the border lines, truncated to whole pixels: 3 + 12 gives 15.
     */
    public int getPadding(){
        return (int) (borderWidth + padding);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        if(this.maxHeight < h){
            this.maxHeight = h;
        }
        if(this.maxWidth < w){
            this.maxWidth = w;
        }

        // Each edge is drawn as two segments, leaving the middle third of the top and bottom (w/3
        // to 2w/3) and the middle fifth of the sides (2h/5 to 3h/5) open for labels; with w=300
        // and h=500, integer division gives gaps at x 100..200 and y 200..300.
        canvas.drawLine(borderWidth + padding, borderWidth + padding, borderWidth + padding, 2*h/5, borderPaint);
        canvas.drawLine(borderWidth + padding, borderWidth + padding, w/3, borderWidth + padding, borderPaint);
        canvas.drawLine(2*w/3, borderWidth + padding, w - borderWidth - padding, borderWidth + padding, borderPaint);
        canvas.drawLine(w - borderWidth - padding, borderWidth + padding, w - borderWidth - padding, 2*h/5, borderPaint);
        canvas.drawLine(borderWidth + padding, 3*h/5, borderWidth + padding, h - borderWidth - padding, borderPaint);
        canvas.drawLine(borderWidth + padding, h - borderWidth - padding, w/3, h - borderWidth - padding, borderPaint);
        canvas.drawLine(2*w/3, h - borderWidth - padding, w - borderWidth - padding, h - borderWidth - padding, borderPaint);
        canvas.drawLine(w - borderWidth - padding, 3*h/5, w - borderWidth - padding, h - borderWidth - padding, borderPaint);

        // Brackets use the 3x stroke and start at padding rather than at the inset, so each one
        // extends borderWidth past the outer end of the thin line.
        canvas.drawLine(borderWidth + padding, padding, borderWidth + padding, cornerWidth, cornerPaint);
        canvas.drawLine(padding, borderWidth + padding, cornerWidth, borderWidth + padding, cornerPaint);
        canvas.drawLine(w - cornerWidth - borderWidth, borderWidth + padding, w - padding, borderWidth + padding, cornerPaint);
        canvas.drawLine(w - borderWidth - padding, padding, w - borderWidth - padding, cornerWidth, cornerPaint);
        canvas.drawLine(borderWidth + padding, h - cornerWidth - borderWidth, borderWidth + padding, h - padding, cornerPaint);
        canvas.drawLine(padding, h - borderWidth - padding, cornerWidth, h - borderWidth - padding, cornerPaint);
        canvas.drawLine(w - cornerWidth - borderWidth, h - borderWidth - padding, w - padding, h - borderWidth - padding, cornerPaint);
        canvas.drawLine(w - borderWidth - padding, h - cornerWidth - borderWidth, w - borderWidth - padding, h - padding, cornerPaint);

        if(widthPx > 0) {
            // The box spans the top gap from y 0 to twice the inset plus borderWidth, which is 33
            // with the example sizes, and the text is centred in it.
            float boxH = borderWidth;
            boxH = (padding + borderWidth) * 2 + boxH;
            RectF rectF = new RectF(w / 3, 0, 2 * w / 3, boxH);
            float valueY = rectF.centerY() + textTop;
            canvas.drawText(this.widthPx + " px", rectF.centerX(), valueY, textPaint);
        }
        if(heightPx > 0) {
            // the canvas is rotated so the label runs along the left edge
            float x = borderWidth + padding + borderWidth * 2;
            float y = padding + borderWidth + 2*h/5 + borderWidth * 2;
            canvas.rotate(90, x, y);
            float boxW = h/5;
            float boxH = (padding + borderWidth) * 2 + 2*h/5 + borderWidth * 4;
            RectF rectF = new RectF(0, 2*h/5, boxW, boxH);
            float valueY = rectF.centerY() + textTop;
            canvas.drawText(this.heightPx + " px", rectF.centerX(), valueY, textPaint);
            // Rotating back by the same angle about the same pivot restores the canvas, so the
            // labels after this one are drawn unrotated.
            canvas.rotate(-90, x, y);
        }
        if(widthMm > 0) {
            float boxH = borderWidth * 2;
            boxH = (padding + borderWidth) * 2 + boxH;
            // The box is measured up from the bottom edge: with the example sizes it is 36 tall,
            // running from h-36 to h.
            boxH = h - boxH;
            RectF rectF = new RectF(w / 3, boxH, 2 * w / 3, h);
            float valueY = rectF.centerY() + textTop;
            canvas.drawText(this.widthMm + " mm", rectF.centerX(), valueY, textPaint);
        }
        if(heightMm > 0) {
            // the canvas is rotated so the label runs along the right edge
            float x = w - (borderWidth + padding) - borderWidth;
            float y = 3*h/5 - (padding + borderWidth) - borderWidth;
            canvas.rotate(90, x, y);
            float boxW = w - h/5;
            float boxH = 3*h/5 - (padding + borderWidth) * 2 - borderWidth * 2;
            RectF rectF = new RectF(boxW - borderWidth, boxH, w, 3*h/5);
            float valueY = rectF.centerY() + textTop;
            canvas.drawText(this.heightMm + " mm", rectF.centerX(), valueY, textPaint);
            canvas.rotate(-90, x, y);
        }

    }
}
