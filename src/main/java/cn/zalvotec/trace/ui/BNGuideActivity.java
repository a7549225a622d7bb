/*
 * Shows the navigation SDK's route-guidance view as this screen's content and passes the
 * activity's create and destroy on to the SDK's route-guide manager.
 */
package cn.zalvotec.trace.ui;

import android.os.Bundle;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;

import com.baidu.navisdk.adapter.BaiduNaviManagerFactory;

/**
 * The turn-by-turn guidance of the route NavigationActivity planned, in the navigation SDK's view.
 */
public class BNGuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager's onCreate builds the guidance view for this activity, and that view becomes
        // the whole content.
        setContentView(BaiduNaviManagerFactory.getRouteGuideManager().onCreate(this));
    }

    @Override
    protected void onDestroy() {
        // The SDK's guidance is torn down before the base activity's own destroy runs.
        BaiduNaviManagerFactory.getRouteGuideManager().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
