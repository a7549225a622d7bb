/*
 * Robolectric tests for the page that charts one vital sign of a watch, reached by tapping a sign
 * tile on the guardian main page after logging in through ShouHuMainActivityTest.login. open lays
 * out the tile list so a child exists to tap, builds the page from the started intent and waits
 * for its date button. pickDay sets a day through the date dialog. The tests may add readings to
 * the stub server's vitalSigns before opening the page, then wait for the shown latest value and
 * inspect the LineChart's data sets and axis.
 */
package cn.zalvotec.shouhu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import cn.zalvotec.shouhu.ui.PhysicalSignActivity;
import cn.zalvotec.shouhu.ui.ShouHuMainActivity;

import com.github.mikephil.charting.charts.LineChart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class PhysicalSignActivityTest {

    @Rule
    public ServerRule server = new ServerRule();

    /**
     * tile is the child index in the sign list, for example 1 for heart rate and 3 for oxygen in
     * these tests.
     */
    private static PhysicalSignActivity open(ShouHuMainActivity main, int tile) throws Exception {
        RecyclerView signs = main.findViewById(R.id.rv_device_list_sign);
        // A RecyclerView has no children until it is measured and laid out, so getChildAt would
        // return null without these two calls.
        signs.measure(0, 0);
        signs.layout(0, 0, 900, 600);
        signs.getChildAt(tile).performClick();
        // The tile's click only records the intent, and the page is built from it here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        PhysicalSignActivity activity = Robolectric.buildActivity(PhysicalSignActivity.class, intent).setup().get();
        // A non-empty date button marks the page as loaded.
        ServerRule.await(() -> ShouHuMainActivityTest.text(activity, R.id.btn_check_time).length() > 0);
        return activity;
    }

    /**
     * m is zero-based like DatePickerDialog's month, hence m + 1 in the expected label: m = 0 and
     * d = 5 must show -01-05.
     */
    private static void pickDay(PhysicalSignActivity activity, int y, int m, int d) throws Exception {
        activity.findViewById(R.id.tv_custom).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(y, m, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        ServerRule.await(() -> ShouHuMainActivityTest.text(activity, R.id.btn_check_time).equals(String.format("%d-%02d-%02d", y, m + 1, d)));
    }

    @Test
    public void aTileOpensThatSignsDayChartWhichSwitchesSignAndDay() throws Exception {
        ShouHuMainActivity main = ShouHuMainActivityTest.login("868120000000018");
        PhysicalSignActivity activity = open(main, 1);
        // Tile 1 passes HR as FieldName.
        assertEquals("HR", activity.getIntent().getStringExtra("FieldName"));
        assertEquals("Nana Watch", ShouHuMainActivityTest.text(activity, R.id.tv_title));
        LineChart chart = activity.findViewById(R.id.lc_sign_situation);
        ServerRule.await(() -> ShouHuMainActivityTest.text(activity, R.id.tv_sign_number).equals("110")); // today's latest
        // Two points for today, the second being the latest, 110.
        assertEquals(2, chart.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(110f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.01);

        activity.findViewById(R.id.rb_bp).performClick(); // a tap: RadioGroup.check would also report the old button
        shadowOf(Looper.getMainLooper()).idle();
        // The blood pressure value shows as two numbers, matching the two data sets checked at the
        // end.
        ServerRule.await(() -> ShouHuMainActivityTest.text(activity, R.id.tv_sign_number).equals("150/95"));
        LocalDate today = LocalDate.now();
        activity.findViewById(R.id.tv_yesterday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label uses yyyy-MM-dd, the same form LocalDate.toString gives.
        ServerRule.await(() -> ShouHuMainActivityTest.text(activity, R.id.btn_check_time).equals(today.minusDays(1).toString()));
        // getMonthValue counts from 1, so minus 1 gives pickDay's zero-based month.
        pickDay(activity, today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        // On today, blood pressure draws two data sets: the first number's values in set 0 and the
        // second's in set 1.
        ServerRule.await(() -> chart.getData() != null && chart.getData().getDataSetCount() == 2);
        assertEquals(150f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.01);
        assertEquals(95f, chart.getData().getDataSetByIndex(1).getEntryForIndex(1).getY(), 0.01);
    }

    @Test
    public void aHeartRateOfExactly60IsDescribedAsSlowInTheAlarmColour() throws Exception {
        ShouHuMainActivity main = ShouHuMainActivityTest.login("868120000000018");
        com.google.gson.JsonObject row = new com.google.gson.JsonObject();
        // An HR row of 60 for this watch's IMEI, stamped at the last second of today.
        row.addProperty("IMEI", 868120000000018L);
        row.addProperty("DT", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(new java.util.Date()) + "T23:59:59"); // after the seed's readings of today
        row.addProperty("HR", 60);
        // Added before the page opens so that its first load includes it.
        server.server.state.vitalSigns.add(row);
        PhysicalSignActivity activity = open(main, 1);
        ServerRule.await(() -> ShouHuMainActivityTest.text(activity, R.id.tv_sign_number).equals("60"));
        // 60 is the boundary, and the page must call it slow and use the alarm colour.
        assertEquals(activity.getString(R.string.shouhu_sign_text_bpm_slow), ShouHuMainActivityTest.text(activity, R.id.tv_sign_descripe));
        assertEquals(activity.getResources().getColor(R.color.text_sign_alarm), ((android.widget.TextView) activity.findViewById(R.id.tv_sign_descripe)).getCurrentTextColor());
    }

    @Test
    public void theOxygenChartReachesUpToTheHighestReadingNotTheFirstInRange() throws Exception {
        ShouHuMainActivity main = ShouHuMainActivityTest.login("868120000000018");
        com.google.gson.JsonObject row = new com.google.gson.JsonObject();
        row.addProperty("IMEI", 868120000000018L);
        row.addProperty("DT", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(new java.util.Date()) + "T23:59:59"); // after the seed's 98 and 93 of today
        row.addProperty("BO", 100);
        server.server.state.vitalSigns.add(row);
        // Tile 3 charts oxygen, the BO field of the added row.
        PhysicalSignActivity activity = open(main, 3);
        ServerRule.await(() -> ShouHuMainActivityTest.text(activity, R.id.tv_sign_number).equals("100"));
        LineChart chart = activity.findViewById(R.id.lc_sign_situation);
        ServerRule.await(() -> chart.getData() != null);
        // The left axis must reach 100, the highest of today's 98, 93 and 100, not 98, the first
        // in range.
        assertEquals(100f, chart.getAxisLeft().getAxisMaximum(0f), 0.01);
    }
}
