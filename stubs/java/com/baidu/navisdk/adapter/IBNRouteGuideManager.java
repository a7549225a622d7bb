// Stand-in for the Baidu navigation SDK (com.baidu.navisdk.adapter): the guidance screen's view.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.view.View;

public interface IBNRouteGuideManager {
    /** The guidance view for the planned route. */
    View onCreate(Activity activity);

    void onDestroy();

    /** Moves the destination of the running guidance. */
    void resetEndNodeInNavi(BNRoutePlanNode node);
}
