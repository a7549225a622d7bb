package com.zalvotec.individualandstudent.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;

import com.zalvotec.individualandstudent.R;

/**
 * Asks whether to call the device at phoneNum; confirming opens the phone's dialler with it.
 */
public class IASMakeCallDialogActivity extends BaseActivity {

    private String mPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ias_dialog);
        mPhoneNum = getIntent().getStringExtra("phoneNum");
        ((TextView) findViewById(R.id.tv_message)).setText(getString(R.string.ias_make_call_tip, mPhoneNum));
        addListener(R.id.tv_cancel, R.id.tv_confirm);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_confirm) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mPhoneNum)));
        }
        finish();
    }
}
