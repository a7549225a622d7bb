// Stand-in for the Baidu navigation SDK (com.baidu.navisdk.adapter): the engine.
package com.baidu.navisdk.adapter;

import android.content.Context;

public interface IBaiduNaviManager {
    void init(Context context, String sdcardPath, String appFolderName, INaviInitListener listener);

    boolean isInited();

    interface INaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed(int code);
    }
}
