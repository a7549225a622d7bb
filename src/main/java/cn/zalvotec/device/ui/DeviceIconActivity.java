/*
 * Lets the user pick a device icon category from six radio buttons and save it. onCreate keeps the
 * parcelled model's icon both as the working choice and as mSavedIcon. initView checks the button
 * that matches the stored icon and then listens for changes, and subsrcibeUI prepares the view
 * model and the response observer. Saving compares the choice with mSavedIcon while ignoring case:
 * if they are equal the screen closes, and if not the model is sent and the screen closes with
 * RESULT_OK when the response Code is 1.
 */
package cn.zalvotec.device.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.base.utils.UmengStatisticUtil;
import cn.zalvotec.device.R;
import cn.zalvotec.device.data.DeviceRepository;
import cn.zalvotec.device.data.remote.model.DeviceInfoModel;
import cn.zalvotec.device.viewmodel.DeviceInfoViewModel;

public class DeviceIconActivity extends BaseActivity {
    private DeviceInfoModel mDeviceInfoModel;
    /**
     * The icon name to be saved. It starts as the stored one and is replaced only when the user
     * checks a radio button.
     */
    private String icon;
    // The icon as stored on the server, which the selection is checked against.
    private String mSavedIcon;
    private DeviceInfoViewModel mDeviceInfoViewModel;
    private Observer<BaseModel> mObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_icon);

        mDeviceInfoModel = getIntent().
                getParcelableExtra("device_info");
        icon = mDeviceInfoModel.Icon;
        mSavedIcon = icon;

        initView();

        addListener(R.id.rl_return, R.id.tv_clear_msg);

        subsrcibeUI();
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.head_iv_back).setVisibility(View.GONE);
        findViewById(R.id.iv_head_agent).setVisibility(View.GONE);
        findViewById(R.id.iv_head_right).setVisibility(View.GONE);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.device_icon_title);
        TextView tvSave = findViewById(R.id.tv_clear_msg);
        tvSave.setText(R.string.device_save);
        tvSave.setVisibility(View.VISIBLE);

        RadioButton rbCar = findViewById(R.id.rb_device_type_car);
        RadioButton rbTruck = findViewById(R.id.rb_device_type_truck);
        RadioButton rbBus = findViewById(R.id.rb_device_type_bus);
        RadioButton rbElectricCar = findViewById(R.id.rb_device_type_electrocar);
        RadioButton rbPeople = findViewById(R.id.rb_device_type_people);
        RadioButton rbOther = findViewById(R.id.rb_device_type_others);
        // Map the stored icon name to a group index that selects the radio button
        int iconIndex = -1;
        // Seventeen names are recognised, and any other string leaves the index at -1.
        switch (icon) {
            case "policecar":
                iconIndex = 0;
                break;
            case "policeCarCD":
                iconIndex = 1;
                break;
            case "car":
                iconIndex = 2;
                break;
            case "machineshoptruck":
                iconIndex = 3;
                break;
            case "truck":
                iconIndex = 4;
                break;
            case "motorcycle":
                iconIndex = 5;
                break;
            case "electricbicycle":
                iconIndex = 6;
                break;
            case "policemotorcycle":
                iconIndex = 7;
                break;
            case "people":
                iconIndex = 8;
                break;
            case "baby":
                iconIndex = 9;
                break;
            case "oldman":
                iconIndex = 10;
                break;
            case "youngpeople":
                iconIndex = 11;
                break;
            case "card":
                iconIndex = 12;
                break;
            case "police":
                iconIndex = 13;
                break;
            case "thief":
                iconIndex = 14;
                break;
            case "student":
                iconIndex = 15;
                break;
            case "bus":
                iconIndex = 16;
                break;
            default:
                break;
        }

        // Several names share one button: indices 0 to 3 check the car button, 5 to 7 the electric
        // one and 8 to 15 the people one, and -1 from an unknown name falls to "others".
        switch (iconIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                rbCar.setChecked(true);
                break;
            case 4:
                rbTruck.setChecked(true);
                break;
            case 5:
            case 6:
            case 7:
                rbElectricCar.setChecked(true);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                rbPeople.setChecked(true);
                break;
            case 16:
                rbBus.setChecked(true);
                break;
            default:
                rbOther.setChecked(true);
        }

        // The listener is attached after the initial setChecked, so showing the stored icon does
        // not overwrite icon. A stored "policecar" stays "policecar" until the user checks a
        // button.
        RadioGroup radioGroupShare = findViewById(R.id.radioGroup_share);
        radioGroupShare.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps back to one name only. Checking truck and then car yields
                // "car", not the stored "policecar", so a save then sends a change.
                if (checkedId == R.id.rb_device_type_car) {
                    icon = "car";
                } else if (checkedId == R.id.rb_device_type_electrocar) {
                    icon = "motorcycle";
                } else if (checkedId == R.id.rb_device_type_people) {
                    icon = "youngpeople";
                } else if (checkedId == R.id.rb_device_type_others) {
                    icon = "sailboat";
                } else if (checkedId == R.id.rb_device_type_truck) {
                    icon = "truck";
                } else if (checkedId == R.id.rb_device_type_bus) {
                    icon = "bus";
                }
            }
        });
    }

    /**
     * mLoadingDialog follows the view model's loading flag. mObserver shows every response message
     * as a toast and, on Code 1, returns RESULT_OK and finishes.
     */
    private void subsrcibeUI() {
        DeviceRepository deviceRepository = new DeviceRepository();
        mDeviceInfoViewModel = ViewModelProviders.of(this, new DeviceInfoViewModel.Factory(deviceRepository)).get(DeviceInfoViewModel.class);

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

        // Attached in onClick to each save request's LiveData, so it has to be built here before
        // any save click.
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
        } else if (id == R.id.tv_clear_msg) {
            // Because equalsIgnoreCase is used, a choice that differs from the stored name only in
            // letter case counts as unchanged and just closes the screen.
            if (!mSavedIcon.equalsIgnoreCase(icon)) {
                // The model is changed before the request, so it keeps the new icon whatever the
                // response is; mSavedIcon keeps the stored one.
                mDeviceInfoModel.Icon = icon;
                mDeviceInfoViewModel.saveDeviceInfo(mDeviceInfoModel, "Icon").observe(this, mObserver);
                // The analytics event is recorded as soon as the request starts, before its
                // response arrives and whatever that response is.
                UmengStatisticUtil.setUmengOnEvent(this, "VKUploadVINImageEvent", "上传VIN图片-选择拍照.相册事件");
            } else {
                finish();
            }
        }
    }
}
