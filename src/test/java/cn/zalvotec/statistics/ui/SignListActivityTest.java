/*
 * Drives the sign-situation list and its search screen under Robolectric against a
 * StatisticsServer rule seeded with wearers and their readings. Each test opens the list through a
 * CC call, idles the main looper so the call can start an activity, and builds that activity from
 * the captured intent. Searches go through the search helper, which opens the search screen from
 * the list and submits keywords in order. Results arrive asynchronously, so assertions poll with
 * StatisticsServer.await until the adapter count or a row's text reaches the expected state.
 * mAnswer holds what the CC caller receives once a wearer is picked.
 */
package cn.zalvotec.statistics.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.zalvotec.statistics.StatisticsServer.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.StatisticsServer;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.ApiException;

@RunWith(RobolectricTestRunner.class)
public class SignListActivityTest {
    @Rule
    public StatisticsServer server = new StatisticsServer();
    /**
     * Filled by the callback of the call made in setUp; it stays null until a pick ends the list,
     * so tests wait for it to become non-null.
     */
    private final CCResult[] mAnswer = new CCResult[1];
    private SignListActivity mActivity;

    /**
     * Seeds two wearers and opens the list as if from the heart-rate tile, with tile labels and
     * counts passed in.
     */
    @Before
    public void openFromAHealthTile() {
        // Asha's later reading has heart rate 110, which the heart-rate page shows and colours as
        // an alarm; Ravi's 70 does not, which fits the count of 1 on the heart-rate tile.
        server.addWearer(868120000008001L, "Asha", new Object[]{"06:00", 36.5, 72, "118/76", 98, 16, 0},
                new Object[]{"08:00", 36.6, 110, "120/78", 97, 18, 0});
        server.addWearer(868120000008002L, "Ravi", new Object[]{"07:00", 36.4, 70, "115/75", 99, 15, 0});
        // in the server's order, not the pages'
        ArrayList<String> tiles = new ArrayList<>(Arrays.asList("All/0/2", "Heart rate/32/1", "Normal/10000/1", "Abnormal/10001/1"));
        CC.obtainBuilder("component_statistics").setActionName("statistics_open_sign_situation")
                .addParam("page_title", "Heart rate").addParam("value_str", tiles).addParam("type", 32)
                .addParam("device_key_agent_id", StatisticsServer.AGENT).build()
                .callAsyncCallbackOnMainThread((cc, result) -> mAnswer[0] = result);
        // Running the main looper lets the queued call do its work, so the activity it starts can
        // be read back on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs create, start and resume, so the views and fragments exist before any test
        // looks them up.
        mActivity = Robolectric.buildActivity(SignListActivity.class, started).setup().get();
    }

    /**
     * Throws if the view under that id is missing or is not a TextView, so a wrong id fails
     * loudly.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the search from the list's search icon and searches each keyword in turn. */
    private SignSituationSearchActivity search(String... keyWords) {
        // The icon starts the search for a result; Robolectric only records that start, so the
        // search activity is built here from the recorded intent.
        mActivity.findViewById(R.id.iv_head_right).performClick();
        SignSituationSearchActivity search = Robolectric.buildActivity(SignSituationSearchActivity.class,
                shadowOf(mActivity).getNextStartedActivityForResult().intent).setup().get();
        // Each keyword is typed and submitted, and the looper is run before the next one so each
        // click's work is done in order; passing no keywords just reopens the screen, which is how
        // tests read the stored history.
        for (String keyWord : keyWords) {
            ((EditText) search.findViewById(R.id.et_head_search_body)).setText(keyWord);
            search.findViewById(R.id.tv_head_search_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return search;
    }

    /** A wearer with one ordinary reading, placed where the geocoder knows no place. */
    private void addWearerWithNoAddress(long imei, String name) {
        server.addWearer(imei, name, new Object[]{"06:00", 36.5, 72, "118/76", 98, 16, 0});
        server.server.state.device(imei).LA = -60;
    }

    @Test
    public void aCallWithoutTilesOpensTheListWithUntitledTabs() {
        // Unlike setUp this call passes no page_title or value_str, so the list has no tile labels
        // to show.
        CC.obtainBuilder("component_statistics").setActionName("statistics_open_sign_situation").addParam("type", 32)
                .addParam("device_key_agent_id", StatisticsServer.AGENT).build().callAsyncCallbackOnMainThread((cc, result) -> { });
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        TabLayout tabs = Robolectric.buildActivity(SignListActivity.class, started).setup().get().findViewById(R.id.tl_tab_date);
        // Nine tabs still appear without tiles, so the tab count does not depend on the tiles
        // passed in.
        assertEquals(9, tabs.getTabCount());
        assertEquals("", text(tabs.getTabAt(4).getCustomView(), R.id.tv_menu_item));
    }

    @Test
    public void aWearerWhoseAddressIsNotFoundStillShows() throws Exception {
        addWearerWithNoAddress(868120000008003L, "Lone");
        final RecyclerView list = search("lone").findViewById(R.id.rv_sign_situation);
        StatisticsServer.await(() -> {
            // idleFor moves the clock forward 20 ms on each poll, so work posted with a delay also
            // runs; a plain idle would leave it queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == 1;
        });
        assertEquals("Lone", text(list.getChildAt(0), R.id.tv_device_name));
    }

    @Test
    public void aFurtherPageThatFailsIsAskedForAgain() throws Exception {
        // Six matching wearers, while the first page holds five, so the sixth can only arrive on a
        // further page.
        for (int i = 1; i <= 6; i++) {
            server.addWearer(868120000008020L + i, "Mira " + i, new Object[]{"06:00", 36.5, 72, "118/76", 98, 16, 0});
        }
        final RecyclerView list = search("mira").findViewById(R.id.rv_sign_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 5);
        StatisticsServer.awaitLoaded();
        // The further page's request to this route fails once; the count then reaching 6 shows the
        // list asked for that page again.
        server.loadMoreFailingOnce(list, "StatisService/v1.0/Statis/SignStatus", 4);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 6);
    }

    @Test
    public void aRowReusedForAWearerWithoutAddressShowsNoneOfTheLastOnes() throws Exception {
        // Only Kiran 1 has an address; Kiran 2 to 5 are placed where none is found.
        server.addWearer(868120000008011L, "Kiran 1", new Object[]{"06:00", 36.5, 72, "118/76", 98, 16, 0});
        for (int i = 2; i <= 5; i++) addWearerWithNoAddress(868120000008010L + i, "Kiran " + i);
        final RecyclerView list = search("kiran").findViewById(R.id.rv_sign_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 5);
        final View first = row(list, 0);
        // Waits until the first row shows an address, so a recycled view has text that could leak
        // into later rows.
        StatisticsServer.await(() -> !text(first, R.id.tv_address).isEmpty());
        // Scrolls 50 px at a time until the list can go no further; views scrolled off are reused
        // for later positions, which is where stale text would show.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 50);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                // Position 0 legitimately has an address, so it is skipped; a child not yet bound
                // reports NO_POSITION (-1), which the check also skips.
                if (list.getChildAdapterPosition(row) > 0) assertEquals("", text(row, R.id.tv_address));
            }
        }
    }

    @Test
    public void aFailedDeviceLookupLeavesTheRowWithoutDevice() throws Exception {
        server.addWearer(868120000008004L, "Noor", new Object[]{"06:00", 36.5, 72, "118/76", 98, 16, 0});
        final boolean[] asked = new boolean[1];
        // Every device lookup on this route fails; asked records that the screen made the request
        // at all.
        server.server.routes.put("LocationService/v1.0/Location/GetTerDigital", r -> {
            asked[0] = true;
            throw new ApiException(0, "Timed out");
        });
        SignSituationSearchActivity search = search("noor");
        final RecyclerView list = search.findViewById(R.id.rv_sign_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 1);
        View noor = row(list, 0);
        StatisticsServer.await(() -> asked[0]);
        // About 25 rounds of running the looper and sleeping 20 ms give the failed lookup's
        // callback time to reach the main thread before the row is checked.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("", text(noor, R.id.tv_address));
        // Tapping a row whose device lookup failed must not end the search with a pick.
        noor.findViewById(R.id.sign_description).performClick();
        assertFalse(search.isFinishing());
    }

    @Test
    public void aPressureOfZeroOverZeroShowsDashesInTheNormalColor() throws Exception {
        // Blood pressure "0/0" must show as "--" and keep the normal colour rather than the alarm
        // one.
        server.addWearer(868120000008005L, "Zara", new Object[]{"06:00", 36.5, 72, "0/0", 98, 16, 0});
        final RecyclerView list = search("zara").findViewById(R.id.rv_sign_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 1);
        TextView bp = row(list, 0).findViewById(R.id.tv_bp);
        assertEquals("--", bp.getText().toString());
        assertEquals(ContextCompat.getColor(mActivity, R.color.text_sign_color), bp.getCurrentTextColor());
    }


    @Test
    public void theTilesTypeShowsTodaysWearersAndAPickedOneGoesBackToTheCaller() throws Exception {
        TabLayout tabs = mActivity.findViewById(R.id.tl_tab_date);
        assertEquals(9, tabs.getTabCount());
        // The pager opens on page 4, the heart-rate page, even though heart rate is second in the
        // tile list.
        assertEquals(4, ((ViewPager) mActivity.findViewById(R.id.vp_sign_container)).getCurrentItem());
        View hrTab = tabs.getTabAt(4).getCustomView();
        assertEquals("Heart rate 1", text(hrTab, R.id.tv_menu_item) + " " + text(hrTab, R.id.tv_menu_item_num));
        // The abnormal tile lands on tab 2 and tab 3 gets no label, so tiles are not laid out in
        // list order.
        assertEquals("Abnormal 1", text(tabs.getTabAt(2).getCustomView(), R.id.tv_menu_item) + " " + text(tabs.getTabAt(2).getCustomView(), R.id.tv_menu_item_num));
        assertEquals("", text(tabs.getTabAt(3).getCustomView(), R.id.tv_menu_item));

        View page = null;
        // Finds the page by its TYPE field; if no fragment matches, page stays null and the next
        // line throws.
        for (Fragment f : mActivity.getSupportFragmentManager().getFragments()) {
            if (((SignSituationFragment) f).TYPE == SignSituationFragment.HREXC) page = f.getView();
        }
        final RecyclerView list = page.findViewById(R.id.rv_sign_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 1);
        final View asha = row(list, 0);
        StatisticsServer.await(() -> !text(asha, R.id.tv_address).isEmpty());
        // Status and battery are not part of this test's seed, so they come from whatever
        // StatisticsServer supplies for the wearer.
        assertEquals("Asha IMEI:868120000008001 Status: Wear Battery: 64%", text(asha, R.id.tv_device_name) + " "
                + text(asha, R.id.tv_device_imei) + " " + text(asha, R.id.tv_device_state) + " " + text(asha, R.id.tv_device_battery));
        // These are the values of the 08:00 reading, the later of Asha's two.
        assertEquals("110 120/78 97 36.6", text(asha, R.id.tv_hr) + " " + text(asha, R.id.tv_bp) + " " + text(asha, R.id.tv_bo) + " " + text(asha, R.id.tv_bt));
        assertEquals(ContextCompat.getColor(mActivity, R.color.text_sign_alarm), ((TextView) asha.findViewById(R.id.tv_hr)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(mActivity, R.color.text_sign_color), ((TextView) asha.findViewById(R.id.tv_bp)).getCurrentTextColor());
        assertEquals(6, ((LineChart) asha.findViewById(R.id.lc_sign_situation)).getData().getDataSetCount());

        // Tapping the row hands the picked device to the CC caller and closes the list.
        asha.findViewById(R.id.sign_description).performClick();
        StatisticsServer.await(() -> mAnswer[0] != null);
        assertEquals(868120000008001L, ((Device) mAnswer[0].getDataItem("map_key_selected_device")).II);
        assertTrue(mActivity.isFinishing());
    }

    /**
     * Searches twice on one screen, reopens the screen to check the stored history, then picks
     * through it and follows the result back to the list.
     */
    @Test
    public void searchListsMatchingWearersKeepsItsHistoryAndAPickReachesTheCaller() throws Exception {
        mActivity.findViewById(R.id.iv_head_right).performClick();
        Intent search = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        SignSituationSearchActivity first = Robolectric.buildActivity(SignSituationSearchActivity.class, search).setup().get();
        for (String name : new String[]{"asha", "ravi"}) {
            ((EditText) first.findViewById(R.id.et_head_search_body)).setText(name);
            first.findViewById(R.id.tv_head_search_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the second search's results replace the first's
        final RecyclerView list = first.findViewById(R.id.rv_sign_situation);
        StatisticsServer.await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Ravi", text(row(list, 0), R.id.tv_device_name));
        // Leaves the first search screen so its history can be read by a new instance.
        first.findViewById(R.id.rl_return).performClick();

        // A new instance built from the same intent still sees both searches, so history outlives
        // the screen.
        SignSituationSearchActivity again = Robolectric.buildActivity(SignSituationSearchActivity.class, search).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.cl_history_content).getVisibility());
        ListView history = again.findViewById(R.id.lv_search_history_list);
        // Newest first: "ravi" was searched last.
        assertEquals("ravi asha", history.getAdapter().getItem(0) + " " + history.getAdapter().getItem(1));
        // Uses the adapter's own view for entry 0, so the click acts like a tap on "ravi".
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView found = again.findViewById(R.id.rv_sign_situation);
        StatisticsServer.await(() -> found.getAdapter().getItemCount() == 1);
        final View ravi = row(found, 0);
        StatisticsServer.await(() -> !text(ravi, R.id.tv_address).isEmpty());
        ravi.findViewById(R.id.sign_description).performClick();
        StatisticsServer.await(() -> mAnswer[0] != null);
        assertEquals(868120000008002L, ((Device) mAnswer[0].getDataItem("map_key_selected_device")).II);
        assertTrue(again.isFinishing());
        // The search screen's result is passed to the list by hand; the list then finishing shows
        // the pick travels through both screens.
        shadowOf(mActivity).receiveResult(search, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void aKeywordWithACommaComesBackAsOneHistoryEntry() {
        // The keyword must come back whole as a single history entry, not split at the comma.
        search("Asha, Ravi").findViewById(R.id.rl_return).performClick();
        ListView history = search().findViewById(R.id.lv_search_history_list);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("Asha, Ravi", history.getAdapter().getItem(0));
    }

    @Test
    public void inRightToLeftLayoutATappedHistoryEntrySearchesWithoutTheDirectionMark() throws Exception {
        search("asha").findViewById(R.id.rl_return).performClick();
        // The language is switched only after the first search screen has closed, so the reopened
        // screen is the first to lay out right to left.
        SPUtil.putString("current_language_sp", "ar_IQ");
        SignSituationSearchActivity again = search();
        ListView history = again.findViewById(R.id.lv_search_history_list);
        history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The search box must hold exactly "asha", with no direction mark added, and that search
        // must still find one wearer.
        assertEquals("asha", ((EditText) again.findViewById(R.id.et_head_search_body)).getText().toString());
        final RecyclerView found = again.findViewById(R.id.rv_sign_situation);
        StatisticsServer.await(() -> found.getAdapter().getItemCount() == 1);
    }
}
