/*
 * Drives the "component_statistics" component through the CC bus with the same action names and
 * parameters a caller uses, against the StatisticsServer rule. It checks both the screen an action
 * opens and the figures the data actions return. The call helper turns alternating name and value
 * strings into parameters, collects the asynchronous result on the main thread and blocks until it
 * arrives, so each data test can read its answer straight away. Several fields are compared as one
 * space-joined string, so a single assertion shows them all.
 */
package cn.zalvotec.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.StatisticGraphBean;
import cn.zalvotec.base.bean.TrackStatisByDwmModel;
import cn.zalvotec.statistics.ui.MileageHistogramStatisticsActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentStatisticsTest {
    @Rule
    public StatisticsServer server = new StatisticsServer();
    /**
     * Today's date without dashes, e.g. 2024-05-20 becomes 20240520, the form the Date parameters
     * are sent in.
     */
    private static final String TODAY = StatisticsServer.TODAY.replace("-", "");

    /** Calls the action as the Location tab does and waits for its answer. */
    private static CCResult call(String action, String... params) throws Exception {
        CC.Builder builder = CC.obtainBuilder("component_statistics").setActionName(action);
        // Parameters come as name then value, so ("IMEI", "1", "QueryTag", "1") adds two; an odd
        // count throws on the missing value.
        for (int i = 0; i < params.length; i += 2) builder.addParam(params[i], params[i + 1]);
        // A one-element array because the callback lambda cannot assign a local variable; it stays
        // null until the answer comes.
        final CCResult[] result = new CCResult[1];
        builder.build().callAsyncCallbackOnMainThread((cc, r) -> result[0] = r);
        StatisticsServer.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void travelStatisticsOpensTheDevicesMileageByHour() {
        CC.obtainBuilder("component_statistics").setActionName("statistics_open_travel")
                .addParam("map_key_selected_device", new Device(868120000000101L)).build().call();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records startActivity on the application instead of launching it, so the
        // intent is read back here after the looper ran.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MileageHistogramStatisticsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(868120000000101L, started.getLongExtra("IMEI", 0));
    }

    @Test
    public void runFiguresOfTheDayAndWeekAndOfAnUnknownDevice() throws Exception {
        // The latest Sunday on or before today in the same compact form, e.g. Wednesday 2024-05-22
        // gives 20240519; the week query is given this date.
        String sunday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).toString().replace("-", "");
        // QueryTag 1 with today and QueryTag 3 with that Sunday must both give the same figures.
        for (String[] tagAndDate : new String[][]{{"1", TODAY}, {"3", sunday}}) {
            BaseModel<?> model = call("statistics_get_track_statis_by_dwm", "IMEI", "868120000000101", "QueryTag", tagAndDate[0], "Date", tagAndDate[1])
                    .getDataItem("statistics_key_track_statis");
            TrackStatisByDwmModel figures = (TrackStatisByDwmModel) model.Data;
            assertEquals("900 1 1.66 28.6195 28.6315", figures.TD + " " + figures.TT + " " + figures.TM + " " + figures.StartLatitude + " " + figures.EndLatitude);
            assertEquals(StatisticsServer.TODAY + "T08:10:00 " + StatisticsServer.TODAY + "T08:25:00", figures.StartTime + " " + figures.EndTime);
        }
        // An IMEI that matches no added device still answers, with Code 0.
        BaseModel<?> unknown = call("statistics_get_track_statis_by_dwm", "IMEI", "1", "QueryTag", "1", "Date", TODAY)
                .getDataItem("statistics_key_track_statis");
        assertEquals(0, unknown.Code);
    }

    @Test
    public void graphPointsAreTheDaysQuarterHours() throws Exception {
        BaseModel<List<StatisticGraphBean>> model = call("statistics_get_statis_graphlist", "IMEI", "868120000000101", "Tag", "0",
                "Date", TODAY, "Fields", "TM,SP,GSM,OV,CLT,ROL").getDataItem("statistics_key_graph_statis");
        // 96 points, one per quarter hour: 24 × 4.
        assertEquals(96, model.Data.size());
        // Index 32 is 8 × 4, the 08:00 quarter, and 33 the 08:15 one.
        StatisticGraphBean from0800 = model.Data.get(32), from0815 = model.Data.get(33);
        assertEquals("0.0 35.0 4 1.66 42.5 12.6", from0800.TM + " " + from0800.SP + " " + from0800.GSM + " " + from0815.TM + " " + from0815.SP + " " + from0815.OV);
        // Index 34 is the 08:30 quarter, expected to carry GSM 0.
        assertEquals(0, model.Data.get(34).GSM);
    }
}
