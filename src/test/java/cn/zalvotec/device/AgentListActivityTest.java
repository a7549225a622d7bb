package cn.zalvotec.device;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ServerRule.await;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.zalvotec.base.utils.AppExecutors;
import cn.zalvotec.device.ui.AgentListActivity;
import cn.zalvotec.device.viewmodel.AgentListViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AgentListActivityTest {
    @Rule
    public LoggedInRule rule = new LoggedInRule("agent01");
    private final List<CCResult> results = new ArrayList<>();

    private AgentListActivity open(String firstRow) throws Exception {
        CC.obtainBuilder("component_device").setActionName("device_open_agent_list")
                .setContext(RuntimeEnvironment.getApplication()).build()
                .callAsyncCallbackOnMainThread((cc, result) -> results.add(result));
        shadowOf(getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AgentListActivity> controller = Robolectric.buildActivity(AgentListActivity.class, intent).setup();
        await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return rows(controller.get()).startsWith(firstRow);
        });
        return controller.get();
    }

    /** The shown rows as "sign name" joined by "|". */
    private static String rows(AgentListActivity activity) {
        RecyclerView rv = DeviceListActivityTest.laidOut(activity.findViewById(R.id.rv_agent_branch_node));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            sb.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.tv_agent_expand)).getText())
                    .append(((TextView) row.findViewById(R.id.tv_agent_name)).getText());
        }
        return sb.toString();
    }

    private static View row(AgentListActivity activity, int position) {
        return DeviceListActivityTest.laidOut(activity.findViewById(R.id.rv_agent_branch_node)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String breadcrumb(AgentListActivity activity) {
        GridView grid = activity.findViewById(R.id.gv_agent_root_node);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getCount(); i++) {
            sb.append(((TextView) grid.getAdapter().getView(i, null, grid)).getText());
        }
        return sb.toString();
    }

    @Test
    public void treeExpandsCollapsesGoesUpAndReturnsThePickedAgentThenComesBackAsLeft() throws Exception {
        AgentListActivity activity = open("-Delhi");
        assertEquals("-Delhi Fleet Services|+Noida Fleet Partners|Gurugram Logistics", rows(activity));

        row(activity, 0).findViewById(R.id.tv_agent_expand).performClick();
        assertEquals("+Delhi Fleet Services", rows(activity));
        row(activity, 0).findViewById(R.id.tv_agent_expand).performClick();

        row(activity, 1).findViewById(R.id.tv_agent_expand).performClick();
        assertEquals("-Noida Fleet Partners|Noida Sector 62 Branch|Gurugram Logistics", rows(activity));
        assertEquals("Delhi Fleet Services", breadcrumb(activity));

        activity.findViewById(R.id.tv_return_to_previous_level).performClick();
        assertEquals("-Delhi Fleet Services|+Noida Fleet Partners|Gurugram Logistics", rows(activity));
        assertEquals("", breadcrumb(activity));

        row(activity, 1).findViewById(R.id.tv_agent_expand).performClick();
        row(activity, 1).findViewById(R.id.tv_agent_name).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("103,Noida Sector 62 Branch", results.get(0).getDataItem("device_key_agent"));
        CountDownLatch saved = new CountDownLatch(1);
        new AppExecutors().diskIO().execute(saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        AgentListActivity again = open("-Noida");
        assertEquals("-Noida Fleet Partners|Noida Sector 62 Branch|Gurugram Logistics", rows(again));
        // The breadcrumb comes from its own query, which may answer after the rows.
        await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return breadcrumb(again).equals("Delhi Fleet Services");
        });
    }

    @Test
    public void aRefreshDropsAgentsGoneFromTheServerFromTheSearch() throws Exception {
        AgentListActivity activity = open("-Delhi");
        rule.server.state.agents.removeIf(agent -> agent.AgentId == 102);
        // The agent list is kept for 30 s.
        RuntimeEnvironment.getApplication().getSharedPreferences("net_cache", Context.MODE_PRIVATE).edit().clear().commit();
        activity.findViewById(R.id.iv_head_agent).performClick();
        await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return rows(activity).equals("-Delhi Fleet Services|+Noida Fleet Partners");
        });
        activity.findViewById(R.id.iv_head_right).performClick();
        Map<?, ?> agents = (Map<?, ?>) shadowOf(activity).getNextStartedActivityForResult().intent.getSerializableExtra("AGENT_LIST");
        assertEquals("[100, 101, 103]", new TreeSet<>(agents.keySet()).toString());
    }

    @Test
    public void aSavedPathOutsideTheUsersNewTreeIsNotOffered() throws Exception {
        // Whatever an earlier test left saved, a reload shows the top of the tree.
        AgentListActivity activity = open("-");
        activity.findViewById(R.id.iv_head_agent).performClick();
        LiveData<Boolean> loading = ViewModelProviders.of(activity).get(AgentListViewModel.class).getIsLoading();
        await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return !loading.getValue() && rows(activity).startsWith("-Delhi");
        });
        row(activity, 1).findViewById(R.id.tv_agent_expand).performClick();
        assertEquals("Delhi Fleet Services", breadcrumb(activity));
        activity.findViewById(R.id.rl_return).performClick();
        CountDownLatch saved = new CountDownLatch(1);
        new AppExecutors().diskIO().execute(saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        rule.user.AgentId = 300;
        AgentListActivity again = open("-Sunshine Care Group");
        assertEquals("-Sunshine Care Group|Sunshine Care Beijing", rows(again));
        assertEquals(View.GONE, again.findViewById(R.id.tv_return_to_previous_level).getVisibility());
    }
}
