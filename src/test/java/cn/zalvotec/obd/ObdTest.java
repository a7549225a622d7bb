/*
 * Robolectric tests for the OBD vehicle pages, run against the stub server held by ServerRule with
 * accounts seeded through SeedComponents. openObdPage opens the device info page through a CC
 * component call and waits for the stored brand to appear. The other tests drive the brand picker,
 * its sliding series drawer and the search page by simulated taps. Lists and labels fill only
 * after the stub server answers, so each check first waits with ServerRule.await on a condition.
 * logIn picks the seeded account before each test, and a test can switch it with seed.use to check
 * data kept per account.
 */
package cn.zalvotec.obd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.utils.SPUtil;
import cn.zalvotec.base.utils.ScreenUtil;
import cn.zalvotec.obd.data.remote.model.BrandModel;
import cn.zalvotec.obd.ui.OBDDeviceInfoActivity;
import cn.zalvotec.obd.ui.VehicleBrandAndModelActivity;
import cn.zalvotec.obd.ui.VehicleSearchActivity;

import com.billy.cc.core.component.CC;
import com.google.gson.JsonObject;
import com.zalvotec.individualandstudent.SeedComponents;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ObdTest {

    /**
     * Stub server whose state the tests read back, for example the vehicles list after a save.
     */
    @Rule
    public ServerRule rule = new ServerRule();
    /**
     * Built from rule, so it seeds the same stub server; its use method switches the seeded
     * account the pages act for, which the per-account history test relies on.
     */
    @Rule
    public SeedComponents seed = new SeedComponents(rule);

    @Before
    public void logIn() {
        // Every test starts as account 1001; a test that needs another account calls use again.
        seed.use(1001);
    }

    private static String text(Activity activity, int id) {
        // The cast needs the id to name a TextView or a subclass, else it throws
        // ClassCastException.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private OBDDeviceInfoActivity openObdPage() throws Exception {
        // Asks component_obd for its device_open_obd action with the seeded device 868120000000101
        // as the selected device.
        CC.obtainBuilder("component_obd").setActionName("device_open_obd")
                .addParam("map_key_selected_device", seed.device(868120000000101L)).build().call();
        // Robolectric records started activities instead of running them, so the intent is taken
        // here and the page is built from it by hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final OBDDeviceInfoActivity page = Robolectric.buildActivity(OBDDeviceInfoActivity.class, intent).setup().get();
        // Toyota is the seeded device's brand, so waiting for it means the vehicle data has
        // arrived before callers assert.
        ServerRule.await(() -> "Toyota".equals(text(page, R.id.tv_brand)));
        return page;
    }

    @Test
    public void locationMenuOpensTheObdPageWithTheStoredVehicle() throws Exception {
        OBDDeviceInfoActivity page = openObdPage();
        // The title and the series and OBD protocol labels all come from the seeded vehicle of
        // that device.
        assertEquals("DL-01-AB-1234", text(page, R.id.tv_title));
        assertEquals("Innova", text(page, R.id.tv_series));
        assertEquals("ISO9141", text(page, R.id.tv_obd_code));
    }

    @Test
    public void pickingABrandAndSeriesSavesTheVehicle() throws Exception {
        final VehicleBrandAndModelActivity picker = Robolectric.buildActivity(VehicleBrandAndModelActivity.class).setup().get();
        final ListView brands = picker.findViewById(R.id.lv_brand_list);
        // The brand list loads from the stub server; 11 is the seeded brand count.
        ServerRule.await(() -> brands.getAdapter().getCount() == 11);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            names.add(((BrandModel) brands.getAdapter().getItem(i)).Name);
        }
        // In plain String order 9ff would come first, so this checks the list's own sort with its
        // mix of Latin and Chinese names.
        assertEquals(Arrays.asList("Audi", "比亚迪", "BMW", "Honda", "Hyundai", "吉利", "Mahindra", "Maruti Suzuki",
                "Tata", "Toyota", "9ff"), names);

        // "H" is the 8th of the 27 letters on the bar
        View indexer = picker.findViewById(R.id.fi_index);
        // 7.5/27 of the height is the middle of band 7 of 27 equal bands (from 7/27 to 8/27), so
        // the touch falls on H and not on an edge.
        float y = indexer.getHeight() * 7.5f / 27;
        indexer.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        // Idling the looper runs the scroll the touch posted before the checks.
        shadowOf(picker.getMainLooper()).idle();
        assertEquals("H", text(picker, R.id.tv_index_center));
        // Position 3 is Honda, the first brand under H in the list above.
        assertEquals(3, brands.getFirstVisiblePosition());

        // performItemClick needs a row view; getView with no convertView builds one for position
        // 3, Honda.
        brands.performItemClick(brands.getAdapter().getView(3, null, brands), 3, 3);
        final ListView series = picker.findViewById(R.id.model_list);
        // Picking a brand loads its series into the drawer's list; the seed gives Honda two.
        ServerRule.await(() -> series.getAdapter().getCount() == 2);
        assertEquals("Honda", text(picker, R.id.brand_name));
        // Picking the second series ends the picker with a result intent rather than saving there.
        series.performItemClick(series.getAdapter().getView(1, null, series), 1, 1);
        assertTrue(picker.isFinishing());
        // The result carries the brand and series ids, the OBD protocol and the BMDL string that
        // the device page needs.
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(4, result.getIntExtra("BrandId", 0));
        assertEquals(402, result.getIntExtra("SeriesId", 0));
        assertEquals("CAN11-500", result.getStringExtra("ObdCode"));
        assertEquals("HondaAmaze", result.getStringExtra("BMDL"));

        // The second half feeds that result back to a device page as if the picker had returned
        // it.
        final OBDDeviceInfoActivity page = openObdPage();
        page.findViewById(R.id.tv_choose_vehicle).performClick();
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(VehicleBrandAndModelActivity.class.getName(), pick.getComponent().getClassName());
        // receiveResult is given the very intent the page started, so it finds the matching
        // request code.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, result);
        // The labels change only after the stub server answers, hence the wait.
        ServerRule.await(() -> "Honda".equals(text(page, R.id.tv_brand)));
        assertEquals("Amaze", text(page, R.id.tv_series));
        assertEquals("CAN11-500", text(page, R.id.tv_obd_code));
        // The first stored vehicle on the stub server now holds the picked series, so the save
        // reached the server.
        JsonObject stored = rule.server.state.vehicles.get(0);
        assertEquals(402, stored.get("SeriesId").getAsInt());
        assertEquals("HondaAmaze", stored.get("BMDL").getAsString());
    }

    /** Runs the main looper for that many 15 ms frames, so a 300 ms slide moves step by step. */
    private static void frames(int count) {
        for (int i = 0; i < count; i++) {
            // idleFor moves the fake clock by 15 ms and runs what falls due, so with the
            // choreographer paused each call is one frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15));
        }
    }

    @Test
    public void drawerEndsInPlaceAfterASecondTapWhileItSlides() throws Exception {
        // frames come only as the clock moves, so a tap can fall inside a slide
        ShadowChoreographer.setPaused(true);
        final VehicleBrandAndModelActivity picker = Robolectric.buildActivity(VehicleBrandAndModelActivity.class).setup().get();
        final ListView brands = picker.findViewById(R.id.lv_brand_list);
        // With the choreographer paused nothing waiting on a frame runs unless the clock moves, so
        // each poll advances one frame.
        ServerRule.await(() -> {
            frames(1);
            return brands.getAdapter().getCount() == 11;
        });
        // 25 frames are 375 ms, more than a 300 ms slide, so the page has settled before the first
        // tap.
        frames(25);
        View drawer = picker.findViewById(R.id.include_sec);
        brands.performItemClick(brands.getAdapter().getView(3, null, brands), 3, 3);
        // Counts changes on the series list; a one-element array lets the anonymous observer
        // update it.
        final int[] changes = {0};
        ((ListView) picker.findViewById(R.id.model_list)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // One change is the first load of Honda's series.
        ServerRule.await(() -> {
            frames(1);
            return changes[0] == 1;
        });
        // the brand is tapped again left of the drawer as it slides in
        frames(10);
        brands.performItemClick(brands.getAdapter().getView(3, null, brands), 3, 3);
        ServerRule.await(() -> {
            frames(1);
            // Three changes in all: the second tap on the same brand must change the series list
            // twice more.
            return changes[0] == 3;
        });
        frames(25);
        // 375 ms later the drawer must rest fully open at x = 0, not where the second slide found
        // it.
        assertEquals(0, drawer.getX(), 0);

        // the mask is tapped again as the drawer slides out
        View outside = picker.findViewById(R.id.outside);
        // Two taps on the mask 150 ms apart; after the slides end the drawer must sit just off
        // screen, its x equal to the screen width.
        outside.performClick();
        frames(10);
        outside.performClick();
        frames(25);
        assertEquals(ScreenUtil.getScreenWidth(picker), drawer.getX(), 0);
    }

    @Test
    public void vehicleSearchListsMatchingBrandsAndKeepsItsHistoryPerAccount() throws Exception {
        // The search runs as account 1002 so that its history can be told apart from 1001's.
        seed.use(1002);
        VehicleSearchActivity first = Robolectric.buildActivity(VehicleSearchActivity.class).setup().get();
        ListView found = first.findViewById(R.id.lv_search_list);
        ((EditText) first.findViewById(R.id.et_head)).setText("Toyota");
        // A search waits for the brand list: taps while it loads do nothing.
        ServerRule.await(() -> {
            // The click is repeated on each poll, since a single early click could be lost.
            first.findViewById(R.id.tv_search).performClick();
            return found.getAdapter().getCount() > 0;
        });
        // Only Toyota matches among the 11 seeded brands.
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Toyota", ((BrandModel) found.getAdapter().getItem(0)).Name);
        // Finishing the page comes before reading the store, since the check expects the history
        // to be saved by then.
        first.finish();
        // History is stored as terms each followed by a comma, so one search gives "Toyota,".
        assertEquals("Toyota,", SPUtil.getString("vehicleSearchHistoryuser01", null));

        seed.use(1001);
        VehicleSearchActivity search = Robolectric.buildActivity(VehicleSearchActivity.class).setup().get();
        // Account 1001 has no history, so the history section is hidden and its list empty.
        assertEquals(View.GONE, search.findViewById(R.id.cl_history_content).getVisibility());
        assertEquals(0, ((ListView) search.findViewById(R.id.lv_search_history_list)).getAdapter().getCount());

        seed.use(1002);
        // Back on 1002, the stored Toyota returns as the first history entry.
        search = Robolectric.buildActivity(VehicleSearchActivity.class).setup().get();
        ListView history = search.findViewById(R.id.lv_search_history_list);
        assertEquals(View.VISIBLE, search.findViewById(R.id.cl_history_content).getVisibility());
        assertEquals("Toyota", history.getAdapter().getItem(0));
        // Deleting the history empties the list and stores an empty string rather than removing
        // the key.
        search.findViewById(R.id.iv_delete_history).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals("", SPUtil.getString("vehicleSearchHistoryuser01", null));
    }

    @Test
    public void searchedTermWithACommaComesBackAsOneEntry() throws Exception {
        // Runs as account 1001, the one logIn selects.
        final VehicleSearchActivity first = Robolectric.buildActivity(VehicleSearchActivity.class).setup().get();
        final ListView history = first.findViewById(R.id.lv_search_history_list);
        ((EditText) first.findViewById(R.id.et_head)).setText("Tata, Toyota");
        // The searched term shows up in the history list once the search has run, so the wait
        // polls that list.
        ServerRule.await(() -> {
            first.findViewById(R.id.tv_search).performClick();
            return history.getAdapter().getCount() > 0;
        });
        first.finish();

        // A fresh page reloads history from the store; although terms are stored comma-separated,
        // the term with its comma must come back whole as one entry.
        VehicleSearchActivity again = Robolectric.buildActivity(VehicleSearchActivity.class).setup().get();
        ListView reloaded = again.findViewById(R.id.lv_search_history_list);
        assertEquals(1, reloaded.getAdapter().getCount());
        assertEquals("Tata, Toyota", reloaded.getAdapter().getItem(0));
    }
}
