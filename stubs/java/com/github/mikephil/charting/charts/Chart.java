// Stand-in for MPAndroidChart (v3.0 API): the chart view. It draws the line data it is given with
// Canvas (axes, grid, labels, lines, legend, description, the no-data text) and picks the nearest
// value on touch, showing the marker and telling the listener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Handles only LineData, unlike the library's Chart, which is generic over its chart data type.
 */
public abstract class Chart extends View {
    private LineData mData;
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT), mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private IMarker mMarker;
    private OnChartValueSelectedListener mListener;
    private Highlight mHighlight;
    private String mNoDataText = "No chart data available.";
    private int mNoDataTextColor = 0xfff7bd33;
    private boolean mTouchEnabled = true, mDragEnabled = true, mScaleEnabled = true, mScaleYEnabled = true,
            mDoubleTapToZoom = true, mDrawGridBackground, mDrawBorders;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDp;
    // content area and ranges of the last draw, used to map touches back to values
    private float mLeft, mTop, mRight, mBottom, mXMin, mXMax;
    private final float[] mYMin = new float[2], mYMax = new float[2];

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDp = context.getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) { mData = data; mHighlight = null; invalidate(); }
    public LineData getData() { return mData; }
    public void clear() { mData = null; mHighlight = null; invalidate(); }
    /** Stops an ongoing touch gesture; this stand-in keeps none. */
    public void resetTracking() { }
    public Description getDescription() { return mDescription; }
    public Legend getLegend() { return mLegend; }
    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }
    public void setMarker(IMarker marker) { mMarker = marker; }
    public IMarker getMarker() { return mMarker; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mListener = l; }
    public void setNoDataText(String text) { mNoDataText = text; invalidate(); }
    public void setNoDataTextColor(int color) { mNoDataTextColor = color; invalidate(); }
    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; mScaleYEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { mScaleYEnabled = enabled; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { mDoubleTapToZoom = enabled; }
    public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
    public void setDrawBorders(boolean enabled) { mDrawBorders = enabled; }
    public Highlight getHighlighted() { return mHighlight; }

    private boolean hasData() { return mData != null && mData.getEntryCount() > 0; }

    private YAxis axis(int side) { return side == 0 ? mAxisLeft : mAxisRight; }

    private void computeRanges() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] yMin = {Float.MAX_VALUE, Float.MAX_VALUE}, yMax = {-Float.MAX_VALUE, -Float.MAX_VALUE};
        for (ILineDataSet set : mData.getDataSets()) {
            int side = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 0 : 1;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
                yMin[side] = Math.min(yMin[side], e.getY()); yMax[side] = Math.max(yMax[side], e.getY());
            }
        }
        mXMin = mXAxis.getAxisMinimum(xMin); mXMax = mXAxis.getAxisMaximum(xMax);
        if (mXMax <= mXMin) mXMax = mXMin + 1;
        for (int s = 0; s < 2; s++) {
            if (yMin[s] == Float.MAX_VALUE) { yMin[s] = 0; yMax[s] = 1; }
            mYMin[s] = axis(s).getAxisMinimum(yMin[s]); mYMax[s] = axis(s).getAxisMaximum(yMax[s]);
            if (mYMax[s] <= mYMin[s]) mYMax[s] = mYMin[s] + 1;
        }
    }

    private float px(float x) { return mLeft + (x - mXMin) / (mXMax - mXMin) * (mRight - mLeft); }

    private float py(float y, int side) { return mBottom - (y - mYMin[side]) / (mYMax[side] - mYMin[side]) * (mBottom - mTop); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint p = mPaint;
        p.reset();
        p.setAntiAlias(true);
        if (!hasData()) {
            p.setColor(mNoDataTextColor);
            p.setTextSize(12 * mDp);
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, p);
            return;
        }
        computeRanges();
        float pad = 8 * mDp, legendH = mLegend.isEnabled() ? 16 * mDp : 0;
        boolean legendTop = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        boolean xBottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        float xLabelH = mXAxis.isEnabled() ? mXAxis.getTextSize() * mDp + 4 * mDp : 0;
        mLeft = pad + (mAxisLeft.isEnabled() ? 30 * mDp : 0);
        mRight = getWidth() - pad - (mAxisRight.isEnabled() ? 30 * mDp : 0);
        mTop = pad + (legendTop ? legendH : 0) + (xBottom ? 0 : xLabelH);
        mBottom = getHeight() - pad - (legendTop ? 0 : legendH) - (xBottom ? xLabelH : 0);
        if (mDrawGridBackground) { p.setColor(0xfff0f0f0); canvas.drawRect(mLeft, mTop, mRight, mBottom, p); }
        if (mDrawBorders) { p.setStyle(Paint.Style.STROKE); p.setColor(0xff000000); canvas.drawRect(mLeft, mTop, mRight, mBottom, p); }
        drawYAxis(canvas, 0);
        drawYAxis(canvas, 1);
        drawXAxis(canvas, xBottom);
        for (ILineDataSet set : mData.getDataSets()) drawSet(canvas, set);
        drawLegend(canvas, legendTop ? pad : getHeight() - pad - legendH + 12 * mDp);
        if (mDescription.isEnabled()) {
            p.reset(); p.setColor(mDescription.getTextColor()); p.setTextSize(mDescription.getTextSize() * mDp);
            p.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), getWidth() - pad, getHeight() - pad, p);
        }
        drawHighlight(canvas);
    }

    private void drawYAxis(Canvas canvas, int side) {
        YAxis a = axis(side);
        if (!a.isEnabled()) return;
        Paint p = mPaint;
        p.reset(); p.setAntiAlias(true);
        p.setTextSize(a.getTextSize() * mDp);
        p.setTextAlign(side == 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        // Labels are spread evenly from the axis minimum to maximum, with at least two; the
        // library rounds the interval to a readable step and so may show other values.
        int n = Math.max(2, a.getLabelCount());
        for (int i = 0; i < n; i++) {
            float v = mYMin[side] + (mYMax[side] - mYMin[side]) * i / (n - 1), y = py(v, side);
            if (a.isDrawGridLinesEnabled()) {
                p.setColor(0xffcccccc);
                p.setPathEffect(a.getGridDash() == null ? null : new DashPathEffect(new float[]{a.getGridDash()[0], a.getGridDash()[1]}, a.getGridDash()[2]));
                canvas.drawLine(mLeft, y, mRight, y, p);
                p.setPathEffect(null);
            }
            p.setColor(a.getTextColor());
            if (a.isDrawLabelsEnabled()) canvas.drawText(a.getFormattedLabel(v), side == 0 ? mLeft - 4 * mDp : mRight + 4 * mDp, y, p);
        }
        p.setColor(0xff999999);
        p.setStrokeWidth(a.getAxisLineWidth() * mDp);
        if (a.isDrawAxisLineEnabled()) canvas.drawLine(side == 0 ? mLeft : mRight, mTop, side == 0 ? mLeft : mRight, mBottom, p);
        if (a.isDrawZeroLineEnabled() && mYMin[side] < 0 && mYMax[side] > 0) canvas.drawLine(mLeft, py(0, side), mRight, py(0, side), p);
    }

    private void drawXAxis(Canvas canvas, boolean bottom) {
        if (!mXAxis.isEnabled()) return;
        Paint p = mPaint;
        p.reset(); p.setAntiAlias(true);
        float y = bottom ? mBottom : mTop;
        p.setColor(0xff999999);
        p.setStrokeWidth(mXAxis.getAxisLineWidth() * mDp);
        if (mXAxis.isDrawAxisLineEnabled()) canvas.drawLine(mLeft, y, mRight, y, p);
        p.setTextSize(mXAxis.getTextSize() * mDp);
        p.setTextAlign(Paint.Align.CENTER);
        float step = mXAxis.getGranularity() > 0 ? mXAxis.getGranularity() : 1;
        // at most about 6 labels, on multiples of the granularity
        while ((mXMax - mXMin) / step > 6) step *= 2;
        float ty = bottom ? mBottom + mXAxis.getTextSize() * mDp + 2 * mDp : mTop - 4 * mDp;
        for (float v = mXMin; v <= mXMax; v += step) {
            p.setColor(0xffdddddd);
            if (mXAxis.isDrawGridLinesEnabled()) canvas.drawLine(px(v), mTop, px(v), mBottom, p);
            p.setColor(mXAxis.getTextColor());
            if (mXAxis.isDrawLabelsEnabled()) canvas.drawText(mXAxis.getFormattedLabel(v), px(v), ty, p);
        }
    }

    private void drawSet(Canvas canvas, ILineDataSet set) {
        int n = set.getEntryCount(), side = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 0 : 1;
        if (n == 0) return;
        Paint p = mPaint;
        p.reset(); p.setAntiAlias(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(set.getLineWidth() * mDp);
        p.setColor(set.getColor());
        Path path = new Path();
        float lx = 0, ly = 0;
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX()), y = py(e.getY(), side);
            // Every mode other than STEPPED and LINEAR, CUBIC_BEZIER included, is drawn with both
            // control points at the horizontal midpoint, which the library does only for
            // HORIZONTAL_BEZIER; its CUBIC_BEZIER uses the cubic intensity and the neighbouring
            // points.
            if (i == 0) path.moveTo(x, y);
            else if (set.getMode() == LineDataSet.Mode.STEPPED) { path.lineTo(x, ly); path.lineTo(x, y); }
            else if (set.getMode() == LineDataSet.Mode.LINEAR) path.lineTo(x, y);
            else { float mx = lx + (x - lx) / 2; path.cubicTo(mx, ly, mx, y, x, y); }
            lx = x; ly = y;
        }
        canvas.drawPath(path, p);
        p.setStyle(Paint.Style.FILL);
        // Values use a fixed 9dp text and plain number strings, whereas the library uses the set's
        // value text size and value formatter.
        p.setTextSize(9 * mDp);
        p.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX()), y = py(e.getY(), side);
            // The circle radius is fixed at 4dp with no hole, while the library uses the set's
            // circle radius (8dp by default) and draws a hole.
            if (set.isDrawCirclesEnabled()) { p.setColor(set.getCircleColor()); canvas.drawCircle(x, y, 4 * mDp, p); }
            if (set.isDrawValuesEnabled()) { p.setColor(set.getColor()); canvas.drawText(valueLabel(e.getY()), x, y - 6 * mDp, p); }
        }
    }

    private static String valueLabel(float v) { return v == (int) v ? String.valueOf((int) v) : String.valueOf(v); }

    private void drawLegend(Canvas canvas, float top) {
        if (!mLegend.isEnabled()) return;
        Paint p = mPaint;
        p.reset(); p.setAntiAlias(true);
        p.setTextSize(mLegend.getTextSize() * mDp);
        float form = 8 * mDp, gap = 6 * mDp, width = 0;
        for (ILineDataSet set : mData.getDataSets()) width += form + gap + p.measureText(String.valueOf(set.getLabel())) + 2 * gap;
        float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT ? mLeft
                : mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT ? mRight - width : (getWidth() - width) / 2;
        for (ILineDataSet set : mData.getDataSets()) {
            p.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) canvas.drawCircle(x + form / 2, top - form / 2, form / 2, p);
            else if (mLegend.getForm() != Legend.LegendForm.NONE) canvas.drawRect(x, top - form, x + form, top, p);
            x += form + gap;
            p.setColor(mLegend.getTextColor());
            canvas.drawText(String.valueOf(set.getLabel()), x, top, p);
            x += p.measureText(String.valueOf(set.getLabel())) + 2 * gap;
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null || mHighlight.getDataSetIndex() >= mData.getDataSetCount()) return;
        ILineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        int side = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 0 : 1;
        float x = px(mHighlight.getX()), y = py(mHighlight.getY(), side);
        Paint p = mPaint;
        p.reset();
        p.setColor(set.getHighLightColor());
        // The highlight line is always dashed; in the library it is solid unless the data set
        // enables a dashed highlight line.
        p.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        if (set.isVerticalHighlightIndicatorEnabled()) canvas.drawLine(x, mTop, x, mBottom, p);
        if (set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(mLeft, y, mRight, y, p);
        if (mMarker != null) mMarker.draw(canvas, x, y);
    }

    /** Picks the value nearest to the touched point and highlights it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || !hasData()) return false;
        // Selects on touch down, and on each move when drag is enabled, and touching the same
        // value again keeps it selected; the library highlights on a tap, and a tap on the
        // highlighted value clears it and calls onNothingSelected.
        if (event.getAction() != MotionEvent.ACTION_DOWN && !(mDragEnabled && event.getAction() == MotionEvent.ACTION_MOVE)) return true;
        if (mRight <= mLeft) computeRanges();
        Entry best = null;
        int bestSet = -1;
        float bestDist = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            int side = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? 0 : 1;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(px(e.getX()) - event.getX()), dy = Math.abs(py(e.getY(), side) - event.getY());
                float d = dx * 1000 + dy; // nearest in x first, then in y
                if (d < bestDist) { bestDist = d; best = e; bestSet = s; }
            }
        }
        if (best == null) {
            mHighlight = null;
            if (mListener != null) mListener.onNothingSelected();
        } else {
            mHighlight = new Highlight(best.getX(), best.getY(), bestSet);
            if (mMarker != null) mMarker.refreshContent(best, mHighlight);
            if (mListener != null) mListener.onValueSelected(best, mHighlight);
        }
        invalidate();
        return true;
    }
}
