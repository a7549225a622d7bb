/*
 * Subclasses give the title, read one field of the parcelled DeviceInfoModel and write it back in
 * save. onCreate loads the model before the first getValue call, fills the edit box with the
 * trimmed value, and wires a DeviceInfoViewModel whose loading flag shows or hides the base
 * class's mLoadingDialog. onClick then handles the return row, the clear icon and the save text.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.DeviceInfoModel;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;

/**
 * Edits one text field of the device in "device_info", as DeviceContactActivity does: blank input
 * is refused, an unchanged value just closes, a save with Code 1 returns RESULT_OK.
 */
public abstract class DeviceFieldEditActivity extends BaseActivity {
    protected DeviceInfoModel mDeviceInfoModel;
    private EditText mEtDeviceName;
    // The field's value as stored on the server; save puts the new one into the model first.
    private String mSavedValue;
    private DeviceInfoViewModel mDeviceInfoViewModel;

    protected abstract int getTitleRes();

    protected abstract String getValue();

    /**
     * Puts value into mDeviceInfoModel and saves it.
     */
    protected abstract LiveData<BaseModel> save(DeviceInfoViewModel viewModel, String value);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_contact_edit);
        // This must come before getValue(), because subclasses implement getValue by reading a
        // field of this model.
        mDeviceInfoModel = getIntent().getParcelableExtra("device_info");
        mSavedValue = getValue();

        findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleRes());
        TextView tvSave = findViewById(R.id.tv_clear_msg);
        tvSave.setText(R.string.device_save);
        tvSave.setVisibility(View.VISIBLE);
        mEtDeviceName = findViewById(R.id.et_device_name);
        mEtDeviceName.setHint(getString(R.string.device_please_input) + getString(getTitleRes()));
        // A null field shows as empty. The box holds the trimmed text while mSavedValue stays
        // untrimmed, so a stored " Car1 " saved without edits compares "Car1" against " Car1 " and
        // sends a save.
        String value = getValue() == null ? "" : getValue().trim();
        mEtDeviceName.setText(value);
        mEtDeviceName.setSelection(value.length());
        // The clear icon is shown only when there is text at start; clicking it empties the box.
        findViewById(R.id.iv_device_name_clean).setVisibility(value.isEmpty() ? View.GONE : View.VISIBLE);

        addListener(R.id.rl_return, R.id.iv_device_name_clean, R.id.tv_clear_msg);

        mDeviceInfoViewModel = ViewModelProviders.of(this, new DeviceInfoViewModel.Factory(new DeviceRepository())).get(DeviceInfoViewModel.class);
        mDeviceInfoViewModel.getIsLoading().observe(this, isLoading -> {
            if (isLoading) mLoadingDialog.show();
            else mLoadingDialog.dismiss();
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_device_name_clean) {
            mEtDeviceName.setText("");
        } else if (id == R.id.tv_clear_msg) {
            String content = mEtDeviceName.getText().toString().trim();
            if (content.isEmpty()) {
                ToastHelper.showToast(getString(R.string.device_please_input) + getString(getTitleRes()));
            } else if (content.equals(mSavedValue)) {
                finish();
            } else {
                // Each save observes the LiveData that save returns. A reply with another Code
                // only shows its Message and leaves the screen open for another try. By then
                // mDeviceInfoModel already holds the new value, while mSavedValue still holds the
                // old one.
                save(mDeviceInfoViewModel, content).observe(this, model -> {
                    ToastHelper.showToast(model.Message);
                    if (1 == model.Code) {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        }
    }
}
