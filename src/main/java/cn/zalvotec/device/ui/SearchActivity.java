/*
 * Each change to the search box calls search. In device mode, search asks the DeviceListViewModel
 * for page 1 of up to 50 matches; in agent mode, it filters the passed agent map locally. Both
 * paths end in show, which keeps mResults and the adapter rows in the same order, so a tapped
 * position finds its object. pick returns the object by setResult or, for a device with a callId,
 * through mDevice and the overridden finish.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.Device;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.AgentModel;
import cn.zalvotec.device.data.remote.model.DeviceListModel;
import cn.zalvotec.device.viewmodel.DeviceListViewModel;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Finds devices by name or IMEI as the user types, or, given "AGENT_LIST", agents by name. A
 * picked device goes to the CC caller ("callId") or back as "device_selected"; a picked agent goes
 * back as "AgentID" and "AgentName".
 */
public class SearchActivity extends BaseActivity {
    private String mCallId;
    /**
     * This map is non-null only when the caller passed "AGENT_LIST". Its presence switches the
     * whole screen to agent mode, and no device view model is made.
     */
    private HashMap<Integer, AgentModel> mAgentMap;
    /**
     * Holds a Device or an AgentModel at each adapter position, since the adapter itself only
     * holds the labels.
     */
    private final List<Object> mResults = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private DeviceListViewModel mDeviceListViewModel;
    /**
     * The key of the latest search. mDeviceObserver reads it.
     */
    private String mKey = "";
    private Device mDevice;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mCallId = getIntent().getStringExtra("callId");
        mAgentMap = (HashMap<Integer, AgentModel>) getIntent().getSerializableExtra("AGENT_LIST");
        ((TextView) findViewById(R.id.tv_title)).setText(mAgentMap != null ? R.string.device_search_agent : R.string.device_search_device);
        addListener(R.id.rl_return);

        ListView listView = findViewById(R.id.lv_search_result);
        mAdapter = new ArrayAdapter<>(this, R.layout.item_device_pop);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> pick(mResults.get(position)));

        if (mAgentMap == null) {
            mDeviceListViewModel = ViewModelProviders.of(this, new DeviceListViewModel.Factory(new DeviceRepository())).get(DeviceListViewModel.class);
        }
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
    }

    private final Observer<DeviceListModel> mDeviceObserver = model -> {
        List<Object> devices = new ArrayList<>();
        // A reply that arrives after the box was emptied finds mKey empty and adds nothing.
        if (model.Code == 1 && model.Data != null && model.Data.TerItems != null && !mKey.isEmpty()) {
            devices.addAll(model.Data.TerItems);
        }
        show(devices);
    };

    private void search(String key) {
        mKey = key;
        if (mAgentMap == null) {
            // An empty key clears the list without sending a request.
            if (key.isEmpty()) show(new ArrayList<>());
            else mDeviceListViewModel.getDeviceList(1, 50, mUser.UserId, "0", key, "").observe(this, mDeviceObserver);
            return;
        }
        List<Object> agents = new ArrayList<>();
        for (AgentModel agent : mAgentMap.values()) {
            // This is a case-insensitive substring match, so the key "north" matches "North
            // Branch". An empty key or a null name matches nothing, and results follow the
            // HashMap's iteration order.
            if (!key.isEmpty() && agent.AgentName != null && agent.AgentName.toLowerCase().contains(key.toLowerCase())) {
                agents.add(agent);
            }
        }
        show(agents);
    }

    private void show(List<Object> results) {
        mResults.clear();
        mResults.addAll(results);
        mAdapter.clear();
        for (Object result : results) {
            // A device is labelled as TN, two spaces, then II; an agent is labelled by AgentName.
            mAdapter.add(result instanceof Device ? ((Device) result).TN + "  " + ((Device) result).II : ((AgentModel) result).AgentName);
        }
    }

    private void pick(Object result) {
        if (result instanceof AgentModel) {
            setResult(RESULT_OK, new Intent().putExtra("AgentID", ((AgentModel) result).AgentID)
                    .putExtra("AgentName", ((AgentModel) result).AgentName));
        } else if (mCallId == null) {
            setResult(RESULT_OK, new Intent().putExtra("device_selected", (Device) result));
        } else {
            mDevice = (Device) result;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every exit reports to the CC caller, even in agent mode or after setResult. The caller
        // gets the device if one was kept, otherwise an error with an empty message.
        super.finish();
        if (mDevice != null) {
            CC.sendCCResult(mCallId, CCResult.success("map_key_selected_device", mDevice));
        } else {
            CC.sendCCResult(mCallId, CCResult.error(""));
        }
    }
}
