/*
 * Draws the index characters top to bottom in equal-height cells and maps each touch back to a
 * cell by its vertical position. onTouchEvent keeps the last reported cell in mTouched so the
 * listener hears only changes, and lifting or cancelling the touch clears it.
 */
package cn.zalvotec.obd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A-Z index bar ("#" last). Touching or dragging over it reports the letter under the
 * finger each time it changes.
 */
public class FancyIndexer extends View {

    public interface OnTouchLetterChangedListener {
        void onTouchLetterChanged(String letter);
    }

    /**
     * One entry per character of the literal; both drawing and touch mapping divide the height by
     * this array's length, so adding a character resizes every cell.
     */
    private static final String[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".split("");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangedListener mListener;
    /**
     * Index of the last cell reported to the listener, or -1 while no finger is down, so the first
     * cell of a new gesture is always reported, even when it is the same one as last time.
     */
    private int mTouched = -1;

    public FancyIndexer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // drawText places text by its baseline, not its top, so a baseline at 0.7 of each cell
        // puts the character roughly in the middle of its cell.
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.7f), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mTouched = -1;
            return true;
        }
        // Clamped so that drags above or below the view still map to the first or last entry: a
        // negative y gives 0, and a y equal to the height would give the array length, which is
        // clamped to length - 1.
        int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / getHeight() * LETTERS.length)));
        if (index != mTouched) {
            mTouched = index;
            if (mListener != null) {
                mListener.onTouchLetterChanged(LETTERS[index]);
            }
        }
        // Consuming every event, DOWN included, keeps the gesture's MOVE events coming to this
        // view.
        return true;
    }
}
