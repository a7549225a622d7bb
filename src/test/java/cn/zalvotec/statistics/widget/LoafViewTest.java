package cn.zalvotec.statistics.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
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
        assertEquals("[day 18.0-498.0, fffd9e23 258.0-278.0, ff1e90ff 378.0-418.0]", canvas.bars.toString());
        assertEquals("25 0:00 24:00", canvas.labels.size() + " " + canvas.labels.get(0) + " " + canvas.labels.get(24));
    }
}
