package cn.zalvotec.obd.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.obd.R;
import cn.zalvotec.obd.data.OBDDeviceRepository;
import cn.zalvotec.obd.data.remote.model.OBDDeviceInfoModel;
import cn.zalvotec.obd.viewmodel.OBDDeviceInfoViewModel;

/**
 * The OBD page of a device: the vehicle its OBD unit is fitted to (brand, series, OBD code). The
 * vehicle is picked with VehicleBrandAndModelActivity and saved on the server.
 */
public class OBDDeviceInfoActivity extends BaseActivity {

    private static final int REQUEST_VEHICLE = 1;

    private Device mDevice;
    private OBDDeviceInfoViewModel mViewModel;
    private TextView mTvBrand;
    private TextView mTvSeries;
    private TextView mTvObdCode;

    private final Observer<OBDDeviceInfoModel> mInfoObserver = new Observer<OBDDeviceInfoModel>() {
        @Override
        public void onChanged(OBDDeviceInfoModel info) {
            mTvBrand.setText(info.BrandName);
            mTvSeries.setText(info.SeriesName);
            mTvObdCode.setText(info.ObdCode);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_device_info);
        mDevice = getIntent().getParcelableExtra("map_key_selected_device");
        ((TextView) findViewById(R.id.tv_title)).setText(mDevice.TN);
        mTvBrand = findViewById(R.id.tv_brand);
        mTvSeries = findViewById(R.id.tv_series);
        mTvObdCode = findViewById(R.id.tv_obd_code);
        addListener(R.id.rl_return, R.id.tv_choose_vehicle);
        mViewModel = ViewModelProviders.of(this, new OBDDeviceInfoViewModel.Factory(new OBDDeviceRepository())).get(OBDDeviceInfoViewModel.class);
        mViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        mViewModel.getDeviceInfo(mUser.UserId, mDevice.II).observe(this, mInfoObserver);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_return) {
            finish();
        } else if (view.getId() == R.id.tv_choose_vehicle) {
            startActivityForResult(new Intent(this, VehicleBrandAndModelActivity.class), REQUEST_VEHICLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VEHICLE && resultCode == RESULT_OK && data != null) {
            OBDDeviceInfoModel info = new OBDDeviceInfoModel();
            info.IMEI = mDevice.II;
            info.BrandId = data.getIntExtra("BrandId", 0);
            info.SeriesId = data.getIntExtra("SeriesId", 0);
            info.ObdCode = data.getStringExtra("ObdCode");
            info.BMDL = data.getStringExtra("BMDL");
            mViewModel.saveDeviceInfo(mUser.UserId, info).observe(this, mInfoObserver);
        }
    }
}
