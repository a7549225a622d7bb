package cn.zalvotec.shouhu.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.shouhu.R;

/**
 * Street view at the device's position: the map here has no street imagery, so the page says so.
 */
public class StreetViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouhu_street_view);
        Device device = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(device.TN);
        ((TextView) findViewById(R.id.tv_street_view)).setText(getString(R.string.shouhu_street_view_none, device.LA, device.LO));
        addListener(R.id.rl_return);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) finish();
    }
}
