/*
 * Registers a CC component named component_device that routes each call, by action name, to one of
 * the processors built once in the constructor and keyed by each processor's getActionName. An
 * unknown action gets an error result at once, and onCall returns false because that result has
 * already been sent. Actions whose names start with device_open_ run on the main thread. The
 * public statics hold state shared with the processors and screens; this class does not read or
 * write them.
 */
package cn.zalvotec.device;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.bean.Menu;
import cn.zalvotec.device.processor.GetAddressByLatLng;
import cn.zalvotec.device.processor.GetAgentByAgentName;
import cn.zalvotec.device.processor.GetCollectDeviceListByUser;
import cn.zalvotec.device.processor.GetDeviceBottomMenuByTerid;
import cn.zalvotec.device.processor.GetDeviceInfoByIMEI;
import cn.zalvotec.device.processor.GetDeviceLocation;
import cn.zalvotec.device.processor.GetDeviceLocationByTerId;
import cn.zalvotec.device.processor.GetNewCountByIMEI;
import cn.zalvotec.device.processor.IActionProcessor;
import cn.zalvotec.device.processor.OpenAgentList;
import cn.zalvotec.device.processor.OpenDeviceInfo;
import cn.zalvotec.device.processor.OpenDeviceInfoShouHu;
import cn.zalvotec.device.processor.OpenDeviceList;
import cn.zalvotec.device.processor.OpenDeviceLocation;
import cn.zalvotec.device.processor.OpenDeviceSearch;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * component_device: hands each call to the processor of its action. The statics keep the last
 * device list screen (list, menus, condition, total, agent) for DeviceListActivity's next visit.
 */
public class ComponentDevice implements IComponent, IMainThread {
    public static int sTotalSize = 0;
    public static List<Device> sDeviceList = new ArrayList<>();
    public static Map<String, Menu> sMenuMap = new HashMap<>();
    public static long sSaveTime = 0;
    public static String sCondition = "0";
    public static String sAgentName = "";
    public static String sAgentId = "";

    private final Map<String, IActionProcessor> mProcessors = new HashMap<>();

    public ComponentDevice() {
        IActionProcessor[] processors = {new GetAddressByLatLng(), new GetAgentByAgentName(),
                new GetCollectDeviceListByUser(), new GetDeviceBottomMenuByTerid(), new GetDeviceInfoByIMEI(),
                new GetDeviceLocation(), new GetDeviceLocationByTerId(), new GetNewCountByIMEI(),
                new OpenAgentList(), new OpenDeviceInfo(), new OpenDeviceInfoShouHu(), new OpenDeviceList(),
                new OpenDeviceLocation(), new OpenDeviceSearch()};
        for (IActionProcessor processor : processors) {
            // If two processors report the same action name, only the later one stays in the map.
            mProcessors.put(processor.getActionName(), processor);
        }
    }

    @Override
    public String getName() {
        return "component_device";
    }

    @Override
    public boolean onCall(CC cc) {
        IActionProcessor processor = mProcessors.get(cc.getActionName());
        if (processor == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error("unknown action " + cc.getActionName()));
            return false;
        }
        // The processor's return value goes to CC unchanged, so each processor decides whether it
        // answers now or later.
        return processor.onActionCall(cc);
    }

    /**
     * The screens are started on the main thread.
     */
    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        // A null action name runs off the main thread, like every other name without the
        // device_open_ prefix.
        return actionName != null && actionName.startsWith("device_open_");
    }
}
