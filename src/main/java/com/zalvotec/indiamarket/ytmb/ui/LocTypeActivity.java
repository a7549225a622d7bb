/*
 * Shows the activity_loc_type layout with its title set, and finishes when the rl_return control
 * is tapped.
 */
package com.zalvotec.indiamarket.ytmb.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;

import com.zalvotec.indiamarket.ytmb.R;

public class LocTypeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loc_type);

        initView();
        // rl_return is handed to the base class's addListener; onClick below finishes the activity
        // for that id.
        addListener(R.id.rl_return);
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.text_loc_type_intro_title);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_return) {
            finish();
        }
    }
}
