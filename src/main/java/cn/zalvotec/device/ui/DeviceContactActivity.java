/*
 * Lets the user edit one text field of a device (the customer name, the contact number or the
 * plate), chosen by the "modify_item" extra, and save it. onCreate reads the parcelled
 * DeviceInfoModel. initView sets up the single EditText for that item and fills it, and
 * subscribeUI builds the view model and the response observer that the save click later attaches.
 * Saving unchanged text just closes the screen. Otherwise the model field is set and sent, and a
 * response with Code 1 returns RESULT_OK to the caller.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.DeviceInfoModel;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;

public class DeviceContactActivity extends BaseActivity {
    private DeviceInfoModel mDeviceInfoModel;
    /**
     * Holds a label string that initView and onClick compare with three string resources to pick
     * the item. If it matches none of them, no field is set up, mSavedValue stays null and saving
     * non-empty text does nothing.
     */
    private String modify_item;
    // The edited field's value as stored on the server, which an unchanged entry is checked
    // against.
    private String mSavedValue;

    private EditText mEtDeviceName;
    private ImageView mIvDeviceNameClean;
    private DeviceInfoViewModel mDeviceInfoViewModel;
    private Observer<BaseModel> mObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_contact_edit);

        Intent intent = getIntent();
        mDeviceInfoModel = intent.getParcelableExtra("device_info");
        modify_item = intent.getStringExtra("modify_item");

        initView();

        // tv_clear_msg is the header text that initView relabels as the save button.
        addListener(R.id.rl_return, R.id.iv_device_name_clean, R.id.tv_clear_msg);

        subscribeUI();
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvSave = findViewById(R.id.tv_clear_msg);
        tvSave.setText(R.string.device_save);
        tvSave.setVisibility(View.VISIBLE);
        mIvDeviceNameClean = findViewById(R.id.iv_device_name_clean);
        mEtDeviceName = findViewById(R.id.et_device_name);

        // The name is limited to 11 characters on one line, and the stored value is trimmed and
        // cut to fit, so a 14-character name shows only its first 11.
        if (getString(R.string.device_info_device_customer_name).equals(modify_item)) {
            tvTitle.setText(R.string.device_info_device_customer_name);
            mEtDeviceName.setHint(getString(R.string.device_please_input) + getString(R.string.device_info_device_customer_name));
            mEtDeviceName.setInputType(InputType.TYPE_CLASS_TEXT);
            mEtDeviceName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            mEtDeviceName.setSingleLine(true);
            mSavedValue = mDeviceInfoModel.ORN;
            if (null != mDeviceInfoModel.ORN) {
                String orn = mDeviceInfoModel.ORN.trim();
                if (orn.length() <= 11) {
                    showCurrentInfo(orn);
                } else {
                    showCurrentInfo(orn.substring(0, 11));
                }
            }
        } else if (getString(R.string.device_info_device_contact_num).equals(modify_item)) {
            tvTitle.setText(R.string.device_info_device_contact_num);
            mEtDeviceName.setHint(getString(R.string.device_please_input) + getString(R.string.device_info_device_contact_num));
            mEtDeviceName.setInputType(InputType.TYPE_CLASS_NUMBER);
            mEtDeviceName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
            mSavedValue = mDeviceInfoModel.OP;
            if (null != mDeviceInfoModel.OP) {
                String op = mDeviceInfoModel.OP.trim();
                if (op.length() <= 16) {
                    showCurrentInfo(op);
                } else {
                    showCurrentInfo(op.substring(0, 16));
                }
            }
        } else if (getString(R.string.device_info_device_car_plate).equals(modify_item)) {
            tvTitle.setText(R.string.device_info_device_car_plate);
            mEtDeviceName.setHint(getString(R.string.device_please_input) + getString(R.string.device_info_device_car_plate));
            mEtDeviceName.setInputType(InputType.TYPE_CLASS_TEXT);
            mSavedValue = mDeviceInfoModel.PN;
            if (null != mDeviceInfoModel.PN) {
                showCurrentInfo(mDeviceInfoModel.PN.trim());
            }
        }

        // The watcher is added after showCurrentInfo has filled the field, so it reacts only to
        // later edits. It shows the clear icon for any non-empty text, spaces included.
        mEtDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mIvDeviceNameClean.setVisibility(View.VISIBLE);
                } else {
                    mIvDeviceNameClean.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Puts str in the field with the caret at its end. It sets the clear icon itself because the
     * text watcher is not yet attached when initView calls it, and blank text such as "  " hides
     * the icon.
     */
    private void showCurrentInfo(String str) {
        mEtDeviceName.setText(str);
        mEtDeviceName.setSelection(str.length());
        if (str.trim().length() > 0) {
            mIvDeviceNameClean.setVisibility(View.VISIBLE);
        } else {
            mIvDeviceNameClean.setVisibility(View.GONE);
        }
    }

    private void subscribeUI() {
        DeviceRepository deviceRepository = new DeviceRepository();
        // The factory supplies the repository that the view model is built with.
        mDeviceInfoViewModel = ViewModelProviders.of(this, new DeviceInfoViewModel.Factory(deviceRepository)).get(DeviceInfoViewModel.class);

        // mLoadingDialog, inherited from BaseActivity, shows and hides with the view model's
        // loading flag.
        mDeviceInfoViewModel.getIsLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLoading) {
                if (isLoading) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });

        // Built once here, but attached in onClick to the LiveData that each save request returns.
        // Every response's message is shown as a toast, and only Code 1 closes the screen with
        // RESULT_OK, so a failed save leaves the edit open for another try.
        mObserver = new Observer<BaseModel>() {
            @Override
            public void onChanged(BaseModel baseModel) {
                ToastHelper.showToast(baseModel.Message);
                if (1 == baseModel.Code) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing without setResult leaves the caller with RESULT_CANCELED.
        if (id == R.id.rl_return) {
            finish();
        } else if (id == R.id.iv_device_name_clean) {
            mEtDeviceName.setText("");
        } else if (id == R.id.tv_clear_msg) {
            // The input is trimmed, so text of only spaces counts as empty and shows the prompt
            // toast instead of saving.
            String contactContent = mEtDeviceName.getText().toString().trim();
            if (contactContent.isEmpty()) {
                ToastHelper.showToast(getString(R.string.device_please_input) + modify_item);
            } else {
                if (getString(R.string.device_info_device_customer_name).equals(modify_item)) {
                    // The check is against the raw stored value, so a value trimmed or cut for
                    // display counts as changed: stored "Ann " shows "Ann", and saving "Ann" sends
                    // a request. A null stored value never matches, so any input is sent.
                    if (null != mSavedValue && contactContent.equals(mSavedValue)) {
                        finish();
                    } else {
                        // The model is changed before the request, so it holds the new value
                        // whatever the response is; mSavedValue keeps the stored one.
                        mDeviceInfoModel.ORN = contactContent;
                        mDeviceInfoViewModel.saveCarInfo(mDeviceInfoModel, "Contact").observe(this, mObserver);
                    }
                } else if (getString(R.string.device_info_device_contact_num).equals(modify_item)) {
                    if (null != mSavedValue && contactContent.equals(mSavedValue)) {
                        finish();
                    } else {
                        mDeviceInfoModel.OP = contactContent;
                        mDeviceInfoViewModel.saveCarInfo(mDeviceInfoModel, "Telphone").observe(this, mObserver);
                    }
                } else if (getString(R.string.device_info_device_car_plate).equals(modify_item)) {
                    if (null != mSavedValue && contactContent.equals(mSavedValue)) {
                        finish();
                    } else {
                        mDeviceInfoModel.PN = contactContent;
                        mDeviceInfoViewModel.saveCarInfo(mDeviceInfoModel, "PlateNo").observe(this, mObserver);
                    }
                }
            }
        }
    }
}
