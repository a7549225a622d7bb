package cn.zalvotec.device.ui;

import android.os.Bundle;

/**
 * The device details of the guardian (ShouHu) pages, in their colours.
 */
public class DeviceInfoShouHuActivity extends DeviceInfoActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadStyle(2);
    }
}
