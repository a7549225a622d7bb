// Stand-in for the Baidu navigation SDK (com.baidu.navisdk.adapter): route planning. The handler
// gets 1000 when planning starts, then 1002 and 8000 (ready for guidance) or 1003 (failed).
package com.baidu.navisdk.adapter;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;

public interface IBNRoutePlanManager {
    void routeplanToNavi(List<BNRoutePlanNode> nodes, int preference, Bundle options, Handler handler);
}
