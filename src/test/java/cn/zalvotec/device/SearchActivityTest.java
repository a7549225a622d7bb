/*
 * Robolectric tests of the device search screen against the stub server, with agent01 logged in
 * through LoggedInRule. Each test opens SearchActivity the way one caller does: a component_device
 * call, the device list's head button, or an intent carrying an agent map. The type helper enters
 * the query and waits for the expected number of rows. The test then clicks a row and checks what
 * reaches the caller.
 */
package cn.zalvotec.device;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ServerRule.await;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.data.remote.model.AgentModel;
import cn.zalvotec.device.ui.DeviceListActivity;
import cn.zalvotec.device.ui.SearchActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public LoggedInRule rule = new LoggedInRule("agent01");
    /**
     * Filled by the main-thread callback of the component_device call; entry 0 is the result of
     * the pick.
     */
    private final List<CCResult> results = new ArrayList<>();

    /**
     * Sets the query, then polls with ServerRule.await until the adapter holds exactly expected
     * rows, so a test only goes on once the count matches.
     */
    private static ListView type(SearchActivity activity, String text, int expected) throws Exception {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        ListView list = activity.findViewById(R.id.lv_search_result);
        await(() -> list.getAdapter().getCount() == expected);
        return list;
    }

    @Test
    public void typingFindsDevicesAndThePickGoesToTheCaller() throws Exception {
        CC.obtainBuilder("component_device").setActionName("device_open_device_search")
                .setContext(RuntimeEnvironment.getApplication()).build()
                .callAsyncCallbackOnMainThread((cc, result) -> results.add(result));
        // Running the main looper lets the component call start the search screen; the recorded
        // intent is then built into a real activity.
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        type(activity, "dl-01", 1);
        // The IMEI prefix matches three devices; row 1 shows plate and IMEI separated by two
        // spaces.
        ListView list = type(activity, "8681200000001", 3);
        assertEquals("UP-16-CD-5678  868120000000102", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        // The click ends the component call, and idling delivers its result to the callback,
        // carrying the device of row 1.
        shadowOf(getMainLooper()).idle();
        assertEquals(868120000000102L, ((Device) results.get(0).getDataItem("map_key_selected_device")).II);
    }

    @Test
    public void theListsSearchHandsTheDeviceBackToTheList() throws Exception {
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.findViewById(R.id.iv_head_right).performClick();
        // The head button starts the search for a result; the same intent builds the search screen
        // and later routes its result back to the list.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        type(search, "hr-26", 1).performItemClick(null, 0, 0);

        Intent result = shadowOf(search).getResultIntent();
        assertEquals(868120000000103L, ((Device) result.getParcelableExtra("device_selected")).II);
        // Handing the search's result to the list should make the list finish.
        shadowOf(list).receiveResult(intent, shadowOf(search).getResultCode(), result);
        assertTrue(list.isFinishing());
    }

    @Test
    public void agentSearchFindsAgentsByName() throws Exception {
        HashMap<Integer, AgentModel> agents = new HashMap<>();
        // Two names contain Noida, so the upper-case query NOIDA shows matching ignores case; only
        // one contains sector.
        for (String[] a : new String[][]{{"100", "Delhi Fleet Services"}, {"101", "Noida Fleet Partners"}, {"103", "Noida Sector 62 Branch"}}) {
            AgentModel model = new AgentModel();
            model.AgentID = Integer.parseInt(a[0]);
            model.AgentName = a[1];
            agents.put(model.AgentID, model);
        }
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("AGENT_LIST", agents)).setup().get();
        type(activity, "NOIDA", 2);
        type(activity, "sector", 1).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(103, shadowOf(activity).getResultIntent().getIntExtra("AgentID", 0));
        assertEquals("Noida Sector 62 Branch", shadowOf(activity).getResultIntent().getStringExtra("AgentName"));
    }
}
