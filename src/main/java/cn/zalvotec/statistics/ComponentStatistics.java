/*
 * Routes the CC actions of component_statistics. Actions starting with statistics_open_ start
 * activities on the main thread, and the two get actions query the server on the io scheduler and
 * answer when the query ends. A call that returns true leaves its result to be sent later under
 * the same call id, by the started activity or by the query's callbacks. A call that returns false
 * has already sent its result.
 */
package cn.zalvotec.statistics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.statistics.data.StatisticsRepository;
import cn.zalvotec.statistics.data.remote.StatisGraphListRequest;
import cn.zalvotec.statistics.ui.MileageHistogramStatisticsActivity;
import cn.zalvotec.statistics.ui.MileageStatisticsActivity;
import cn.zalvotec.statistics.ui.RunSituationActivity;
import cn.zalvotec.statistics.ui.SignListActivity;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;

/**
 * Component "component_statistics": the statistics screens, and a device's run figures and graph
 * points for the Location tab. The run and sign screens answer later with the picked device.
 */
public class ComponentStatistics implements IComponent, IMainThread {

    @Override
    public String getName() {
        return "component_statistics";
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        // Only the statistics_open_ actions start activities, so only they are forced onto the
        // main thread; the query actions just subscribe and return.
        return actionName.startsWith("statistics_open_");
    }

    @Override
    public boolean onCall(final CC cc) {
        switch (cc.getActionName()) {
            case "statistics_open_mileage_stastistics":
                start(cc, new Intent(cc.getContext(), MileageStatisticsActivity.class)
                        .putExtra("page_title", (String) cc.getParamItem("page_title")));
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            // The call id goes to RunSituationActivity and true is returned, so the caller waits
            // until a result is sent under that id.
            case "statistics_open_run_situation":
                start(cc, new Intent(cc.getContext(), RunSituationActivity.class)
                        .putExtra("page_title", (String) cc.getParamItem("page_title"))
                        .putExtra("callId", cc.getCallId()));
                return true;
            case "statistics_open_sign_situation":
                // type and device_key_agent_id default to 0 when the caller leaves them out;
                // value_str is passed on as given.
                start(cc, new Intent(cc.getContext(), SignListActivity.class)
                        .putExtra("page_title", (String) cc.getParamItem("page_title"))
                        .putStringArrayListExtra("value_str", cc.<ArrayList<String>>getParamItem("value_str"))
                        .putExtra("type", (int) cc.<Integer>getParamItem("type", 0))
                        .putExtra("device_key_agent_id", (int) cc.<Integer>getParamItem("device_key_agent_id", 0))
                        .putExtra("callId", cc.getCallId()));
                return true;
            case "statistics_open_travel":
                // No travel screen exists: the chosen device's mileage by hour.
                Device device = cc.getParamItem("map_key_selected_device");
                start(cc, new Intent(cc.getContext(), MileageHistogramStatisticsActivity.class).putExtra("IMEI", device.II));
                CC.sendCCResult(cc.getCallId(), CCResult.success());
                return false;
            case "statistics_get_track_statis_by_dwm":
                // There is no observeOn here, so the result is sent from an io thread.
                // String.valueOf turns a null error message into the text "null" rather than
                // failing.
                new StatisticsRepository().getTrackStatisByDwm((String) cc.getParamItem("IMEI"), (String) cc.getParamItem("QueryTag"), (String) cc.getParamItem("Date"))
                        .subscribeOn(Schedulers.io())
                        .subscribe(model -> CC.sendCCResult(cc.getCallId(), CCResult.success("statistics_key_track_statis", model)),
                                e -> CC.sendCCResult(cc.getCallId(), CCResult.error(String.valueOf(e.getMessage()))));
                return true;
            case "statistics_get_statis_graphlist":
                StatisGraphListRequest request = new StatisGraphListRequest();
                // Each of the four parameters is copied under the same key and read as a String.
                for (String key : new String[]{"IMEI", "Tag", "Date", "Fields"}) {
                    request.addParams(key, (String) cc.getParamItem(key));
                }
                request.request().subscribeOn(Schedulers.io())
                        .subscribe(model -> CC.sendCCResult(cc.getCallId(), CCResult.success("statistics_key_graph_statis", model)),
                                e -> CC.sendCCResult(cc.getCallId(), CCResult.error(String.valueOf(e.getMessage()))));
                return true;
            default:
                // Unknown actions get an error at once, naming the action.
                CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
                return false;
        }
    }

    private static void start(CC cc, Intent intent) {
        Context context = cc.getContext();
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
