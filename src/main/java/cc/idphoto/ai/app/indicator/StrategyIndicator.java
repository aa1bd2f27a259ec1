/*
 * Draws a row of dot indicators for a banner: onMeasure sizes the view from the banner config and
 * sets centerY, then onDraw paints one circle per item and highlights the current position. Both
 * methods do nothing when there is one item or none, so centerY stays zero until a measure pass
 * sees at least two items.
 */
package cc.idphoto.ai.app.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.telririx.lib.utils.DisplayUtils;
import com.youth.banner.indicator.BaseIndicator;

/**
 * 圆点指示器：当前位置的点为蓝色，其余为灰色
 */
public class StrategyIndicator extends BaseIndicator {

    public int normalRadius;
    public int selectedRadius;

    public int centerY;

    public StrategyIndicator(Context context) {
        this(context, null);
    }

    public StrategyIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrategyIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        normalRadius = config.getNormalWidth() / 2;
        selectedRadius = config.getSelectedWidth() / 2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = config.getIndicatorSize();

        if (count <= 1)
            return;

        float left = 0;

        for (int index = 0; index < count; index++) {
            //paint color
            mPaint.setColor(Color.parseColor(config.getCurrentPosition() == index ? "#1977ff" : "#999999"));

            //get item width
            int width = config.getNormalWidth();

            //calculate circle center x
            float centerX = left + (int) DisplayUtils.dp2px(getContext(), 3) - 1;

            // Every dot, selected or not, uses the same fixed radius of 3dp minus one pixel, and
            // its center sits one such radius right of left.
            canvas.drawCircle(centerX, centerY, (int) DisplayUtils.dp2px(getContext(), 3) - 1, mPaint);

            // Steps by the normal item width plus 7dp minus two pixels, not by the configured
            // indicator space.
            left += width + DisplayUtils.dp2px(getContext(), 7) - 2;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int count = config.getIndicatorSize();

        if (count <= 1)
            return;

        normalRadius = config.getNormalWidth() / 2;
        selectedRadius = config.getSelectedWidth() / 2;
        // Half the larger configured width, which centers the dots vertically in the measured
        // height.
        centerY = Math.max(normalRadius, selectedRadius);

        // Example: 3 items, normal and selected width 10, space 5 gives 2*5 + 10 + 10*2 = 40.
        setMeasuredDimension((count - 1) * config.getIndicatorSpace() + config.getSelectedWidth()
                + config.getNormalWidth() * (count - 1), Math.max(config.getNormalWidth(), config.getSelectedWidth()));
    }
}
