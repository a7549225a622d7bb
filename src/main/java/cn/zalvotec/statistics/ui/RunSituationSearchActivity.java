/*
 * Search screen for the run situation. It hosts a day-mode RunSituationFragment and passes the
 * typed name to it. selectedDevice returns the chosen IMEI to the starting activity under
 * selected_device_imei with RESULT_OK.
 */
package cn.zalvotec.statistics.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.statistics.R;

/**
 * Finds devices by name in today's run situation; a picked one goes back as selected_device_imei.
 */
public class RunSituationSearchActivity extends BaseActivity {
    private RunSituationFragment mFragment;
    private EditText mEtSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_sign_situation);
        mEtSearch = findViewById(R.id.et_head_search_body);
        // Makes the result area visible in this shared search layout.
        findViewById(R.id.rv_search).setVisibility(View.VISIBLE);
        mFragment = new RunSituationFragment();
        // Set before the fragment is added, so the fragment is in day mode when it first runs.
        mFragment.DATE_TYPE = RunSituationFragment.DAY;
        getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, mFragment).commit();
        addListener(R.id.rl_return, R.id.tv_head_search_btn);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        } else if (v.getId() == R.id.tv_head_search_btn) {
            String name = mEtSearch.getText().toString().trim();
            if (!name.isEmpty()) {
                closeKeyboard();
                // The fragment does the searching. A blank name leaves its current list as it is.
                mFragment.setTerName(name);
            }
        }
    }

    public void selectedDevice(long imei) {
        // Read by RunSituationActivity.onActivityResult, which then looks the device up.
        setResult(RESULT_OK, new Intent().putExtra("selected_device_imei", imei));
        finish();
    }
}
