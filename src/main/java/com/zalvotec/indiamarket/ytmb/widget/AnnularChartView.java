package com.zalvotec.indiamarket.ytmb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring chart: one arc a value, sized by its share of the total, coloured by position (the colours
 * repeat when there are more values than colours). No values, or all zero, draws a grey ring.
 */
public class AnnularChartView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int[] mColors = new int[]{0xff3aa1ff};
    private float[] mData = new float[0];

    public AnnularChartView(Context context) {
        this(context, null);
    }

    public AnnularChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setColors(int[] colors) {
        mColors = colors;
        invalidate();
    }

    public void setData(float[] data) {
        mData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()), stroke = size / 6;
        mPaint.setStrokeWidth(stroke);
        mOval.set((getWidth() - size) / 2 + stroke / 2, (getHeight() - size) / 2 + stroke / 2,
                (getWidth() + size) / 2 - stroke / 2, (getHeight() + size) / 2 - stroke / 2);
        float total = 0;
        for (float v : mData) total += v;
        if (total <= 0) {
            mPaint.setColor(0xffdddddd);
            canvas.drawArc(mOval, 0, 360, false, mPaint);
            return;
        }
        float start = -90;
        for (int i = 0; i < mData.length; i++) {
            float sweep = mData[i] / total * 360;
            mPaint.setColor(mColors[i % mColors.length]);
            canvas.drawArc(mOval, start, sweep, false, mPaint);
            start += sweep;
        }
    }
}
