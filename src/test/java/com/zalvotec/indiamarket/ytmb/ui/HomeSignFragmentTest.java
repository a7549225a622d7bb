/*
 * Robolectric tests for the vital-sign Home dashboard as careagent01 sees it: tiles, ring chart
 * and legend, province map, district statistics page and agent picker. Each test logs in against
 * the stub server from ServerRule and takes the HomeSignFragment view. It then polls with await
 * until the replies have reached the views, because every load is asynchronous. The helpers title,
 * tiles and province read the rendered state back as short strings, so one assertion can compare a
 * whole screen. The statistics FakeComponent records each call made to component_statistics and
 * answers the sign-situation action with an error result.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import static com.zalvotec.indiamarket.ytmb.ui.HomeFragmentTest.rows;
import static com.zalvotec.indiamarket.ytmb.ui.HomeFragmentTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ServerRule.await;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.device.ui.AgentListActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.wxy.chinamapview.model.ProvinceModel;
import com.wxy.chinamapview.view.ChinaMapView;
import com.zalvotec.indiamarket.ytmb.FakeComponent;
import com.zalvotec.indiamarket.ytmb.R;
import com.zalvotec.indiamarket.ytmb.widget.AnnularChartView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class HomeSignFragmentTest {
    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Tile taps get an error result back, and no page opens; the test only checks the parameters
     * of the call, which last() keeps.
     */
    @Rule
    public FakeComponent statistics = new FakeComponent("component_statistics")
            .answer("statistics_open_sign_situation", CCResult.error("closed without a pick"));
    /**
     * Set by openHealthHome or directly by a test; every helper reads through it, so none may run
     * before it is set.
     */
    private View root;

    private String title() {
        return ((TextView) root.findViewById(R.id.tv_title)).getText().toString();
    }

    private String tiles() {
        // Each row becomes its title and sum joined by a space, and rows are joined by '|', e.g.
        // "All 3|Normal 1|...".
        return rows(root.findViewById(R.id.rv_sign_list), R.id.tv_device_state_title, R.id.tv_device_state_sum);
    }

    /** The province's count, and "!" when it wears the alarm colour. */
    private String province(String name) {
        // A name must match exactly; "3!" means a count of 3 drawn in the alarm colour, and a
        // plain "0" means nothing to show.
        for (ProvinceModel p : ((ChinaMapView) root.findViewById(R.id.map)).getChinaMapModel().getProvinceslist()) {
            if (p.getName().equals(name)) return p.getCount() + (p.getColor() == Color.parseColor("#F2637B") ? "!" : "");
        }
        // An unknown name fails loudly instead of comparing null, so a misspelt province cannot
        // pass by accident.
        throw new AssertionError(name);
    }

    /**
     * getDeclaredField looks only at the object's own class, so this fails with
     * NoSuchFieldException if the field is declared in a superclass.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** careagent01 (IndexType 1) on the Home tab with its tiles and name in. */
    private void openHealthHome() throws Exception {
        MainActivity main = MainActivityTest.openAfterLogin("careagent01");
        root = HomeFragmentTest.tab(main, HomeSignFragment.class).getView();
        // Tiles, agent name and map arrive from separate requests in any order, so all three are
        // awaited together before any test asserts.
        await(() -> tiles().startsWith("All") && title().equals("Sunshine Care Group") && province("Beijing").equals("3!"));
    }

    @Test
    public void healthDashboardShowsTilesRingWithItsLegendAndTheMapByDistrict() throws Exception {
        openHealthHome();
        // All 3 splits into Normal 1 and Abnormal 2, yet the alarm-type tiles add up to 5, so one
        // abnormal device can count under several types.
        assertEquals("All 3|Normal 1|Abnormal 2|High temperature 1|Abnormal heart rate 1|High blood pressure 1|Low blood oxygen 1|Abnormal breathing 0|Cough 1", tiles());
        TextView normal = HomeFragmentTest.row(root.findViewById(R.id.rv_sign_list), 1).findViewById(R.id.tv_device_state_sum);
        assertEquals(Color.parseColor("#4ECB73"), normal.getCurrentTextColor());

        ListView legend = root.findViewById(R.id.lv_alarm_type_list);
        List<String> names = new ArrayList<>();
        int[] legendColors = new int[legend.getAdapter().getCount()];
        TextView[] legendRows = new TextView[legendColors.length];
        for (int i = 0; i < legendColors.length; i++) {
            legendRows[i] = (TextView) legend.getAdapter().getView(i, null, legend);
            names.add(legendRows[i].getText().toString());
        }
        for (int i = 0; i < legendColors.length; i++) { // once every row is made: each marker keeps its own colour
            // Index 0 of getCompoundDrawables is the marker drawn at the start of the row.
            legendColors[i] = ((GradientDrawable) legendRows[i].getCompoundDrawables()[0]).getColor().getDefaultColor();
        }
        assertEquals("[Normal, High temperature, Abnormal heart rate, High blood pressure, Low blood oxygen, Abnormal breathing, Cough]", names.toString());
        AnnularChartView ring = root.findViewById(R.id.acv_sign);
        // The ring's values follow the legend order: Normal 1, then one per alarm type, with 0.0
        // where the Abnormal breathing tile shows 0.
        assertEquals("[1.0, 1.0, 1.0, 1.0, 1.0, 0.0, 1.0]", Arrays.toString((float[]) field(ring, "mData")));
        // Ring slice colours must equal the legend marker colours index for index, so legend and
        // ring cannot drift apart.
        assertEquals(Arrays.toString(legendColors), Arrays.toString((int[]) field(ring, "mColors")));

        // Shanghai 2 and Beijing 3 wear the alarm colour; Tibet has no devices and shows a plain
        // 0.
        assertEquals("2! 3! 0", province("Shanghai") + " " + province("Beijing") + " " + province("Tibet"));
        ChinaMapView map = root.findViewById(R.id.map);
        map.layout(0, 0, 480, 320); // 8 x 8 tiles of 60 x 40; Beijing is column 4, row 1
        long down = SystemClock.uptimeMillis();
        // x 270 falls in column 4 (240 to 300) and y 60 falls in row 1 (40 to 80), so the down/up
        // pair taps Beijing's tile.
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 270, 60, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 270, 60, 0));
        assertEquals("Beijing:3", ShadowToast.getTextOfLatestToast());

        // Row 8 is Cough, counting All as row 0, so the call carries type 8 and that row's title.
        HomeFragmentTest.row(root.findViewById(R.id.rv_sign_list), 8).performClick();
        await(() -> statistics.last("statistics_open_sign_situation") != null);
        CC call = statistics.last("statistics_open_sign_situation");
        assertEquals("Cough", call.getParamItem("page_title"));
        assertEquals(8, (int) call.getParamItem("type"));
        assertEquals(300, (int) call.getParamItem("device_key_agent_id"));
        // value_str holds one "name/type/count" entry per row, and entry 8 is the Cough tile with
        // count 1.
        assertEquals("Cough/8/1", ((List<?>) call.getParamItem("value_str")).get(8));
    }

    @Test
    public void districtStatisticsShowEachDistrictWithItsTotal() throws Exception {
        openHealthHome();
        root.findViewById(R.id.tv_china_detail).performClick();
        // The statistics page is built from started() and set up by Robolectric rather than
        // launched by the tap.
        ActivityController<SignMonitoringInfoActivity> controller = Robolectric.buildActivity(SignMonitoringInfoActivity.class, started()).setup();
        SignMonitoringInfoActivity page = controller.get();
        RecyclerView rv = page.findViewById(R.id.recyclerview);
        await(() -> rv.getAdapter().getItemCount() > 0);
        assertEquals("Vital-sign Alarms by Region", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // Only districts with readings are listed: Shanghai 2 and Beijing 3, matching the map.
        assertEquals("Shanghai 2|Beijing 3", rows(rv, R.id.tv_device_state_title, R.id.tv_device_state_sum));

        server.server.state.vitalSigns.clear(); // no readings now, so no district
        RecyclerView turned;
        synchronized (server.server.state) { // the reload answers once the turned page shows the kept list
            controller.recreate();
            turned = controller.get().findViewById(R.id.recyclerview);
            // Before any reply can arrive, the recreated page must already show the rows it had,
            // so the list survives recreation.
            assertEquals("Shanghai 2|Beijing 3", rows(turned, R.id.tv_device_state_title, R.id.tv_device_state_sum));
        }
        RecyclerView list = turned;
        // The empty reply takes the list down to zero rows instead of keeping the old ones.
        await(() -> list.getAdapter().getItemCount() == 0);
        assertNull(list.findViewHolderForAdapterPosition(0)); // the shown rows are let go
    }

    @Test
    public void theMapIsLoadedAgainWhenThePageComesBackFromAPauseOrAnotherTab() throws Exception {
        // This test builds MainActivity through its own controller, not openAfterLogin, so it can
        // pause and resume it.
        LocationFragmentTest.login("careagent01");
        CC.obtainBuilder("component_app").setActionName("app_open_main").build().call();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started()).setup();
        root = HomeFragmentTest.tab(controller.get(), HomeSignFragment.class).getView();
        await(() -> province("Beijing").equals("3!"));
        controller.pause();
        // Pausing clears the map counts at once; the data is only fetched again on resume.
        assertEquals("0", province("Beijing"));
        controller.resume();
        await(() -> province("Shanghai").equals("2!") && province("Beijing").equals("3!"));

        TabLayout tabs = controller.get().findViewById(R.id.tl_tab);
        tabs.getTabAt(1).select();
        // Leaving for tab 1 clears the map just as a pause does, and coming back to tab 0 reloads
        // it.
        assertEquals("0", province("Beijing"));
        tabs.getTabAt(0).select();
        await(() -> province("Shanghai").equals("2!") && province("Beijing").equals("3!"));
    }

    @Test
    public void aPickedAgentReloadsTilesMapAndDistrictDetailsForThatAgent() throws Exception {
        openHealthHome();
        // The right header icon opens the agent list, which is built here and set up by
        // Robolectric.
        root.findViewById(R.id.iv_head_right).performClick();
        AgentListActivity agents = Robolectric.buildActivity(AgentListActivity.class, started()).setup().get();
        RecyclerView tree = agents.findViewById(R.id.rv_agent_branch_node);
        await(() -> rows(tree, R.id.tv_agent_name).equals("Sunshine Care Group|Sunshine Care Beijing"));
        HomeFragmentTest.row(tree, 1).findViewById(R.id.tv_agent_name).performClick();
        // Running the main looper delivers the pick back to the Home tab before its title is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Sunshine Care Beijing", title());
        // For the Beijing agent the tiles drop to All 2, and High temperature goes to 0.
        await(() -> tiles().startsWith("All 2|Normal 1|Abnormal 1|High temperature 0|"));
        // Shanghai falls to a plain 0 and Beijing keeps 3 in the alarm colour, so the map follows
        // the picked agent too.
        await(() -> province("Shanghai").equals("0") && province("Beijing").equals("3!"));

        root.findViewById(R.id.tv_china_detail).performClick();
        SignMonitoringInfoActivity page = Robolectric.buildActivity(SignMonitoringInfoActivity.class, started()).setup().get();
        RecyclerView rv = page.findViewById(R.id.recyclerview);
        await(() -> rv.getAdapter().getItemCount() > 0);
        // The district page opened afterwards uses the picked agent as well and lists only
        // Beijing.
        assertEquals("Beijing 3", rows(rv, R.id.tv_device_state_title, R.id.tv_device_state_sum));
    }
}
