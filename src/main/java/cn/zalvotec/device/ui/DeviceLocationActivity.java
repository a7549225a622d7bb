/*
 * Loads the first page of mUser's devices into mDeviceList, which the adapter shares, and lists
 * them. A tap on a device with a position stores it in mDevice and finishes. The overridden finish
 * reports to the CC caller on every exit, so both the return row and a pick end the call.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.R;
import cn.zalvotec.device.adapter.DeviceListAdapter;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.viewmodel.DeviceListViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Picks the device to locate, titled "page_title": the user's devices; a device with a position
 * goes to the CC caller ("callId") as map_key_selected_device, leaving without one gives an error.
 */
public class DeviceLocationActivity extends BaseActivity {
    /**
     * Only page 1 is requested, so a user with more than 100 devices sees just the first 100.
     */
    private static final int PAGE_SIZE = 100;
    private final List<Device> mDeviceList = new ArrayList<>();
    private String mCallId;
    private Device mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_location);
        mCallId = getIntent().getStringExtra("callId");
        String title = getIntent().getStringExtra("page_title");
        ((TextView) findViewById(R.id.tv_title)).setText(title != null ? title : getString(R.string.car_list));
        addListener(R.id.rl_return);

        RecyclerView recyclerView = findViewById(R.id.rv_data_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DeviceListAdapter adapter = new DeviceListAdapter(this, mDeviceList, new HashMap<>(), mUser);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(device -> {
            // Both coordinates being 0 counts as having no position. Such a device is not picked
            // and the screen stays open.
            if (device.LA == 0 && device.LO == 0) {
                ToastHelper.showToast(getString(R.string.device_no_location));
                return;
            }
            mDevice = device;
            finish();
        });

        DeviceListViewModel viewModel = ViewModelProviders.of(this, new DeviceListViewModel.Factory(new DeviceRepository())).get(DeviceListViewModel.class);
        viewModel.getIsLoading().observe(this, isLoading -> {
            if (isLoading) mLoadingDialog.show();
            else mLoadingDialog.dismiss();
        });
        viewModel.getDeviceList(1, PAGE_SIZE, mUser.UserId, "0", "", "").observe(this, model -> {
            // The list is cleared before adding so a repeated delivery does not duplicate rows.
            // When Code is not 1 or TerItems is null, the list stays empty.
            mDeviceList.clear();
            if (model.Code == 1 && model.Data != null && model.Data.TerItems != null) {
                mDeviceList.addAll(model.Data.TerItems);
            }
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    @Override
    public void finish() {
        // mDevice is set only by a pick, so leaving without one sends an error result with an
        // empty message.
        super.finish();
        if (mDevice != null) {
            CC.sendCCResult(mCallId, CCResult.success("map_key_selected_device", mDevice));
        } else {
            CC.sendCCResult(mCallId, CCResult.error(""));
        }
    }
}
