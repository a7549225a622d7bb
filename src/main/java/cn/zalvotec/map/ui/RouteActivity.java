/*
 * Shows a page titled with the routes string and, when a device is passed, its TN; the return
 * button closes it.
 */
package cn.zalvotec.map.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.map.R;

/**
 * The routes of a device (map_key_selected_device), in its plainest form: a titled page.
 */
public class RouteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        // Without the device extra the title is the routes string alone; with TN "A1" it reads
        // "<routes> - A1".
        Device device = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(device == null ? getString(R.string.map_routes)
                : getString(R.string.map_routes) + " - " + device.TN);
        // Clicks on rl_return reach onClick through addListener.
        addListener(R.id.rl_return);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
