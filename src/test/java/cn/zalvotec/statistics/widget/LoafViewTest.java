/*
 * Checks what LoafView draws and how it responds to pinch and pan, using a Canvas subclass that
 * records draw calls instead of painting. Each test measures and lays out the view at 516 × 60 px
 * so that positions are fixed, then compares the recorded bar spans and labels to exact values.
 * The touch test sends built multi-pointer events straight to onTouchEvent and draws again after
 * each gesture.
 */
package cn.zalvotec.statistics.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoafViewTest {

    /** Notes the bars and labels drawn on it. */
    static class Recorder extends Canvas {
        final List<String> bars = new ArrayList<>();
        final List<String> labels = new ArrayList<>();

        @Override
        public void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
            bars.add("day " + r.left + "-" + r.right);
        }

        @Override
        public void drawRect(RectF r, Paint paint) {
            // toHexString gives the colour as ARGB, so an opaque colour begins with ff, as in
            // fffd9e23.
            bars.add(Integer.toHexString(paint.getColor()) + " " + r.left + "-" + r.right);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            labels.add(text);
        }
    }

    @Test
    public void drawsTheDayBarWithItsHourLabelsAndSegments() {
        LoafView view = new LoafView(RuntimeEnvironment.getApplication());
        // at density 1 the padding is 18 px, so the 24 hours span 480 px: 20 px an hour
        view.measure(View.MeasureSpec.makeMeasureSpec(516, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 516, 60);
        Recorder canvas = new Recorder();
        view.draw(canvas);
        // With 20 px an hour from x 18, the day bar ends at 18 + 24 × 20 = 498, the first segment
        // 258-278 covers hour 12 to 13, and the second, 378-418, covers hour 18 to 20.
        assertEquals("[day 18.0-498.0, fffd9e23 258.0-278.0, ff1e90ff 378.0-418.0]", canvas.bars.toString());
        // 25 labels means one for each hour mark from 0:00 to 24:00, so index 24 is the last.
        assertEquals("25 0:00 24:00", canvas.labels.size() + " " + canvas.labels.get(0) + " " + canvas.labels.get(24));
    }

    /** A touch event with one pointer at each x, all at y 30. */
    private static MotionEvent touch(int action, float... xs) {
        // Pointer ids equal their index, so the second finger keeps id 1 in every event of a
        // gesture.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 30;
        }
        // Downtime and event time are 0, precision 1, and meta state, buttons, device, edges,
        // source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchingBackTo1xAfterPanningToTheEndShowsTheWholeBar() {
        LoafView view = new LoafView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(516, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 516, 60);
        // Putting index 1 into the pointer-index bits marks the second finger going down or up,
        // not the first.
        int second = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int secondUp = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // spread two fingers from 100 px apart to 600: 2x
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
        view.onTouchEvent(touch(second, 200, 300));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 400));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -50, 550));
        view.onTouchEvent(touch(secondUp, -50, 550));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, -50));
        // drag left to the bar's right end
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 500));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 0));
        Recorder zoomed = new Recorder();
        view.draw(zoomed);
        // The bar is 960 px wide, twice 480, and its right end stays at 498, the same edge as at
        // 1x, so -462 = 498 - 960.
        assertEquals("day -462.0-498.0", zoomed.bars.get(0));
        // and pinch from 600 px apart to 200: back to 1x
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        view.onTouchEvent(touch(second, 0, 600));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 550));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 450));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 400));
        view.onTouchEvent(touch(secondUp, 200, 400));
        view.onTouchEvent(touch(MotionEvent.ACTION_UP, 200));
        Recorder canvas = new Recorder();
        view.draw(canvas);
        // After zooming back out the bar must fill 18-498 again; an offset left over from the pan
        // would shift it.
        assertEquals("day 18.0-498.0", canvas.bars.get(0));
    }
}
