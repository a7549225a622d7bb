/*
 * Hosts a fragment obtained through a synchronous CC call. Type 2, read from the intent extra
 * user_key_main_fragment_type (default 1), asks component_msg; any other value asks
 * component_user. The returned fragment fills fl_blank_container.
 */
package cn.zalvotec.shouhu.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.shouhu.R;

import com.billy.cc.core.component.CC;

/**
 * A page holding one fragment of another module: type 1 the Mine page (as "more"), type 2 the
 * messages.
 */
public class BlankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shouhu_blank);
        int type = getIntent().getIntExtra("user_key_main_fragment_type", 1);
        Fragment fragment = type == 2
                ? CC.obtainBuilder("component_msg").setActionName("get_message_fragment")
                .addParam("user_key_main_fragment_type", type).build().call().getDataItem("msg_key_msg_fragment")
                : CC.obtainBuilder("component_user").setActionName("user_get_main_fragment")
                .addParam("user_key_main_fragment_type", type).build().call().getDataItem("user_key_main_fragment");
        // No fragment comes back when the call fails or the component returns none, and the
        // container then stays empty. This code runs on every creation, so replace also swaps out
        // any fragment restored after the activity is recreated.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_blank_container, fragment).commit();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
