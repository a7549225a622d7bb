/*
 * Draws a horizontal 24-hour strip: a rounded background bar with two highlighted hour ranges and
 * hour labels below it. The user can pinch to zoom between 1x and 5x and drag with one finger to
 * pan. Touch events go to a scale detector and a gesture detector, which update the shared
 * scaleFactor and mDistanceX and then invalidate. onDraw reads both, so every x position is
 * mPadding + mDistanceX + hour * perWidth * scaleFactor. perWidth is set in onMeasure, so drawing
 * relies on measure having run first. While a gesture is under way, the parent is told not to
 * intercept touches.
 */
package cn.zalvotec.statistics.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import cn.zalvotec.base.utils.LogUtil;

public class LoafView extends View {
    private Context mContext;
    private Paint mPaint;
    private int mWidth;
    /**
     * Pixel width of one hour at zoom 1, which is the usable width divided by 24. For example, a
     * 1080 px view with 54 px padding on each side gives 972 / 24 = 40.5.
     */
    private float perWidth;
    private int mPadding;
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetector mGestureDetector;
    /**
     * Horizontal pan offset in pixels. It starts at 0 and is kept between -mWidth*(scaleFactor-1)
     * and 0, so the zoomed strip never leaves a gap inside the paddings.
     */
    private float mDistanceX = 0;
    private float focusX = 0;
    /**
     * Zoom multiplier applied to every x width; onScale keeps it between 1 and 5.
     */
    private float scaleFactor = 1f;

    public LoafView(Context context) {
        this(context, null);
    }

    public LoafView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoafView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initGestureDetector();
        mPaint=new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextSize(dp2px(12));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Left and right inset of the strip; onMeasure subtracts it twice from the width.
        mPadding=dp2px(18);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(mWidth,MeasureSpec.getSize(heightMeasureSpec));
        // mWidth is reassigned only after setMeasuredDimension, so the view still reports its full
        // width while drawing uses the width inside both paddings.
        mWidth=mWidth-mPadding*2;
        perWidth=mWidth/24F;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTime(canvas);
        drawLoaf(canvas);
        super.onDraw(canvas);
    }

    private void drawLoaf(Canvas canvas) {
        LogUtil.e("focusX "+focusX);

        float left;
        float right;
        float top;
        float bottom;

        left=mPadding+mDistanceX;
        // The background spans the full zoomed width. At zoom 2 with mWidth 972 it is 1944 px wide
        // and starts at the padding plus the pan offset.
        right=mPadding+mDistanceX+mWidth*scaleFactor;
        top=dp2px(20);
        bottom=dp2px(29-1);
        mPaint.setColor(Color.parseColor("#E0EFFD"));
        canvas.drawRoundRect(new RectF(left,top,right,bottom), dp2px(4), dp2px(4),mPaint);

        // Highlight covering hour slot 12 to 13. With perWidth 40.5 at zoom 1 it runs from 486 to
        // 526.5 px past the padding.
        left=mPadding+mDistanceX+perWidth*12*scaleFactor;
        right=mPadding+mDistanceX+perWidth*13*scaleFactor;
        top=dp2px(20);
        bottom=dp2px(29-1);
        mPaint.setColor(Color.parseColor("#FD9E23"));
        canvas.drawRect(new RectF(left,top,right,bottom),mPaint);


        // Second highlight, covering slots 18 to 20.
        left=mPadding+mDistanceX+perWidth*18*scaleFactor;
        right=mPadding+mDistanceX+perWidth*20*scaleFactor;
        top=dp2px(20);
        bottom=dp2px(29-1);
        mPaint.setColor(Color.parseColor("#1E90FF"));
        canvas.drawRect(new RectF(left,top,right,bottom),mPaint);
    }

    private void drawTime(Canvas canvas) {
        mPaint.setColor(Color.parseColor("#999999"));
        // There are 25 labels, 0:00 through 24:00, so the last one sits at the strip's right end.
        for (int i=0;i<25;i++){
            String time=i+":00";
            float left=mPadding+mDistanceX+perWidth*i*scaleFactor;
            float bottom=dp2px(44);
            // A label is drawn only when its measured text is narrower than one zoomed hour slot,
            // so more labels appear as the user zooms in. For example, a 30 px label fits at
            // perWidth 40.5 and zoom 1, but not at perWidth 25 and zoom 1. 0:00, 12:00 and 18:00
            // are drawn regardless; the last two mark the starts of the highlights.
            boolean noColide=mPaint.measureText(time) < perWidth * scaleFactor  ||i==0||i==12|| i==18;
            if (noColide){
                canvas.drawText(time,left,bottom,mPaint);
            }
        }
    }

    private void initGestureDetector(){
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the change since the previous scale event, so it is multiplied
                // into the running zoom.
                scaleFactor*=detector.getScaleFactor();
                if (scaleFactor<1){
                    scaleFactor=1.0f;
                }else if(scaleFactor>5){
                    scaleFactor=5f;
                }
                // The pan offset is clamped again to the new zoom, as in onScroll.
                if (mDistanceX<-mWidth*(scaleFactor-1)){
                    mDistanceX=-mWidth*(scaleFactor-1);
                }
                focusX = detector.getFocusX();
                invalidate();
                // Stops the parent from intercepting the rest of the pinch.
                disableScroll();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }
        });
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only single-finger drags pan, so the two-finger motion of a pinch does not also
                // scroll.
                if (e2.getPointerCount() == 1) {
                    // distanceX is positive when the finger moves left, so subtracting it moves
                    // the content with the finger.
                    mDistanceX -= distanceX;
                    // The bound of 0 keeps the strip's left edge at the padding, and the lower
                    // bound keeps its right edge at the right padding. At zoom 2 with mWidth 972
                    // the offset ranges from -972 to 0; at zoom 1 it is pinned to 0.
                    if (mDistanceX>0){
                        mDistanceX=0;
                    }else if (mDistanceX<-mWidth*(scaleFactor-1)){
                        mDistanceX=-mWidth*(scaleFactor-1);
                    }
                    LogUtil.e("mDistanceX "+mDistanceX+" scaleFactor "+scaleFactor+" mWidth "+(-mWidth*(scaleFactor-1)-50F));
                    invalidate();
                    disableScroll();
                }
                return false;
            }
        });
    }
    /**
     * 禁止父布局处理Touch事件, 使View可进行连续拖动
     */
    public void disableScroll() {
        ViewParent parent = getParent();
        if (parent != null)
            parent.requestDisallowInterceptTouchEvent(true);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is fed to both detectors, so pinches update the zoom and drags update the
        // pan from the same event stream.
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true keeps this view receiving the whole gesture after ACTION_DOWN.
        return true;
    }

    public int dp2px(float dp){
        float scale=mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 12 dp at density
        // 2.75 gives 33.5, which is truncated to 33.
        return (int) (dp*scale+0.5f);
    }
}
