/*
 * Run-situation host that answers a component call identified by the callId extra. A device chosen
 * in RunSituationSearchActivity comes back through onActivityResult. selectedDevice, which is
 * public, asks component_device for that device's data and sends the device to the caller. finish
 * always sends an error result, so a caller that got no device still gets an answer.
 */
package cn.zalvotec.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.statistics.R;
import cn.zalvotec.statistics.adapter.RunSituationPagerAdapter;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

/**
 * Run situation: day, week and month pages. The device picked on a page (or in the search) is
 * looked up and handed back to the caller of statistics_open_run_situation.
 */
public class RunSituationActivity extends BaseActivity {
    private static final int REQUEST_SEARCH = 1;
    /**
     * The id of the component call to answer. Both the success and the error result are sent to
     * it.
     */
    private String mCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run_situation);
        mCallId = getIntent().getStringExtra("callId");
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("page_title"));
        ImageView ivSearch = findViewById(R.id.iv_head_right);
        ivSearch.setImageResource(R.mipmap.nav_btn_search);
        ivSearch.setVisibility(View.VISIBLE);
        ViewPager pager = findViewById(R.id.vp_run_situation);
        pager.setAdapter(new RunSituationPagerAdapter(getSupportFragmentManager()));
        TabLayout tabs = findViewById(R.id.tl_run_situation);
        tabs.setupWithViewPager(pager);
        int[] titles = {R.string.statistics_run_day, R.string.statistics_run_week, R.string.statistics_run_month};
        for (int i = 0; i < titles.length; i++) {
            // Titles are set after setupWithViewPager, because that call rebuilds the tabs from
            // the pager. The pager adapter needs at least three pages, or getTabAt returns null
            // here.
            tabs.getTabAt(i).setText(titles[i]);
        }
        addListener(R.id.rl_return, R.id.iv_head_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.iv_head_right) {
            startActivityForResult(new Intent(this, RunSituationSearchActivity.class), REQUEST_SEARCH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK && data != null) {
            // A missing extra gives IMEI 0, which is still looked up.
            selectedDevice(data.getLongExtra("selected_device_imei", 0));
        }
    }

    /**
     * Fetches the device's latest data and answers the caller with it, then closes.
     */
    public void selectedDevice(long imei) {
        // The call is cancelled if this activity is destroyed first. The callback runs on the main
        // thread, so finish can be called from it directly.
        CC.obtainBuilder("component_device").setActionName("device_get_device_digital")
                .addParam("map_key_selected_device", new Device(imei))
                .cancelOnDestroyWith(this)
                .build()
                .callAsyncCallbackOnMainThread(new IComponentCallback() {
                    @Override
                    public void onResult(CC cc, CCResult result) {
                        Device device = result.getDataItem("device_key_device_digital");
                        // On failure or with no device, nothing is sent and the screen stays open.
                        if (result.isSuccess() && device != null) {
                            CC.sendCCResult(mCallId, CCResult.success("map_key_selected_device", device));
                            finish();
                        }
                    }
                });
    }

    /**
     * Reached by the return button, by the back key through Activity's default, and after a
     * successful selection.
     */
    @Override
    public void finish() {
        // Ignored when the device was already handed back.
        CC.sendCCResult(mCallId, CCResult.error("no device selected"));
        super.finish();
    }
}
