/*
 * Lets the user pick one work mode from a list and, for rows that carry times, set a start and an
 * end time before saving. onCreate builds one row per order code, hands the rows to a RecyclerView
 * adapter, and then creates four time pickers. The adapter's click callbacks move the isChecked
 * flag between rows and point selectedDeviceMode at the tapped row. The pickers write the chosen
 * time back into that same row object and redraw the list, so modeList is the state shared by the
 * list, the pickers and the save button. Saving compares the selection with currentMode, checks
 * the times, builds the order value string and then shows the loading dialog.
 */
package cn.zalvotec.shouhu.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.shouhu.R;
import cn.zalvotec.shouhu.adapter.WorkModeSettingAdapter;
import cn.zalvotec.shouhu.data.local.DeviceMode;
import cn.zalvotec.shouhu.data.local.DeviceOrder;
import cn.zalvotec.shouhu.widget.HourAndMinutePickerForFlyMode;
import cn.zalvotec.shouhu.widget.HourPickerForSleepMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks on the back and save views, registered with addListener in onCreate, are handled in
 * onClick below.
 */
public class WorkModeSettingActivity extends BaseActivity {

    TextView btnSave;
    RecyclerView recyclerview;
    RelativeLayout rlReturn;
    TextView tvTitle;

    /**
     * Rows shown by the list, in the order addModeRows appends them. The adapter is given this
     * same list after every change, and the isChecked flag on each row marks which mode is
     * selected.
     */
    private List<DeviceMode> modeList = new ArrayList<>();
    private WorkModeSettingAdapter mWorkAdapter;
    /**
     * The row that the pickers edit and the save button submits. It is null until a row is tapped,
     * or until a row matches currentMode.
     */
    private DeviceMode selectedDeviceMode;
    /**
     * Compared with each row's orderMode to preselect a row and to refuse saving an unchanged
     * mode. While it is null, no row matches.
     */
    private String currentMode;

    /**
     * Start and end pickers opened by a time tap on any row whose code is not VK1181.
     */
    private HourAndMinutePickerForFlyMode mFlyStartTimePicker, mFlyEndTimePicker;
    /**
     * Start and end pickers opened by a time tap on the VK1181 row.
     */
    private HourPickerForSleepMode mSleepStartTimePicker, mSleepEndTimePicker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_mode_setting);
        initView();
        addListener(R.id.rl_return, R.id.btn_save);
        // initModel must run before initData so the adapter receives a filled modeList. The
        // pickers are built last, which is why the adapter callbacks check them for null.
        initModel();
        initData();
        initTimePickers();
    }

    private void initView() {
        rlReturn = findViewById(R.id.rl_return);
        tvTitle = findViewById(R.id.tv_title);
        btnSave = findViewById(R.id.btn_save);
        recyclerview = findViewById(R.id.recyclerview);

        tvTitle.setText(R.string.title_set_work_mode);
    }


    /**
     * Builds one bare order per code with no OrderValue, so the two timed rows fall back to their
     * default times in addModeRows.
     */
    private void initModel() {
        // the modes this screen defines (no order list of the device is fetched, so none is current)
        List<DeviceOrder> orders = new ArrayList<>();
        // The order of this array is the order of the rows on screen.
        for (String code : new String[]{"VK1179", "VK1072", "VK1181", "VK1190", "VK1180", "VK1174", "VK1186", "VK1213"}) {
            DeviceOrder order = new DeviceOrder();
            order.OrderCode = code;
            orders.add(order);
        }
        addModeRows(orders);
    }

    /**
     * Turns device orders into work mode rows and appends them to modeList. The row whose name
     * equals currentMode is marked checked and becomes the selection.
     */
    private void addModeRows(List<DeviceOrder> orders) {

        DeviceMode deviceMode = new DeviceMode();

        // Empty input adds no rows and leaves selectedDeviceMode as it was.
        if (orders.size() <= 0) {
            return;
        }

        for (DeviceOrder order : orders) {
            boolean isMode = false;
            deviceMode = new DeviceMode();
            // Each case fills a fresh row. isMode stays false only for the three skipped codes,
            // and their rows are dropped at the continue below.
            switch (order.OrderCode) {
                case "VK1179":
                    isMode = true;
                    deviceMode.orderCode = order.OrderCode;
                    deviceMode.orderMode = getString(R.string.model_normal_mode);
                    deviceMode.desc = getString(R.string.model_normal_mode_desc);
                    deviceMode.startTime = "";
                    deviceMode.endTime = "";
                    break;

                case "VK1072":
                    isMode = true;
                    deviceMode.orderCode = order.OrderCode;
                    deviceMode.orderMode = getString(R.string.model_tracking_mode);
                    deviceMode.desc = getString(R.string.model_tracking_mode_desc);
                    deviceMode.startTime = "";
                    deviceMode.endTime = "";
                    break;

                case "VK1181"://飞行夜灯
                    isMode = true;
                    deviceMode.orderCode = order.OrderCode;
                    deviceMode.orderMode = getString(R.string.model_flying_sleep_mode);
                    deviceMode.desc = getString(R.string.model_flying_sleep_mode_desc);

                    // OrderValue is read as two hours joined by a comma, and a one-digit hour gets
                    // a leading zero. For example, "22,6" gives start "22:00" and end "06:00".
                    if (!TextUtils.isEmpty(order.OrderValue) && order.OrderValue.contains(",")) {
                        String[] st = order.OrderValue.split(",");
                        // Another number of parts leaves ":" in both times, as does a missing
                        // value. For example, "22," splits to a single part. The time handlers and
                        // the save step treat ":" as unset.
                        if (st.length != 2) {
                            deviceMode.startTime = ":";
                            deviceMode.endTime = ":";
                            isMode = true;
                            break;
                        }
                        deviceMode.startTime = st[0].length() == 2 ? st[0] + ":00" : "0" + st[0] + ":00";
                        deviceMode.endTime = st[1].length() == 2 ? st[1] + ":00" : "0" + st[1] + ":00";

                    } else {
                        deviceMode.startTime = ":";
                        deviceMode.endTime = ":";
                    }
                    break;

                case "VK1190":
                    isMode = true;
                    deviceMode.orderCode = order.OrderCode;
                    deviceMode.orderMode = getString(R.string.model_attend_class_mode);
                    deviceMode.desc = getString(R.string.model_attend_class_mode_desc);
                    deviceMode.startTime = "";
                    deviceMode.endTime = "";
                    break;

                case "VK1180":
                    isMode = true;
                    deviceMode.orderCode = order.OrderCode;
                    deviceMode.orderMode = getString(R.string.model_power_saving_mode);
                    deviceMode.desc = getString(R.string.model_power_saving_mode_desc);
                    deviceMode.startTime = "";
                    deviceMode.endTime = "";
                    break;

                case "VK1174":
                    isMode = true;
                    deviceMode.orderCode = order.OrderCode;
                    deviceMode.orderMode = getString(R.string.model_auto_loc_mode);
                    deviceMode.desc = getString(R.string.model_auto_loc_mode_desc);
                    deviceMode.startTime = "";
                    deviceMode.endTime = "";
                    break;

                case "VK1186":
                    isMode = true;
                    deviceMode.orderCode = order.OrderCode;
                    deviceMode.orderMode = getString(R.string.model_inner_sclool_mode);
                    deviceMode.desc = getString(R.string.model_inner_sclool_mode_desc);
                    deviceMode.startTime = "";
                    deviceMode.endTime = "";
                    break;

                // these orders are not listed as work modes
                case "VK1182":
                case "VK1085":
                case "VK1146":
                    break;
                case "VK1213":
                    isMode = true;
                    deviceMode.orderCode = order.OrderCode;
                    deviceMode.orderMode = getString(R.string.text_fly_mode_tips);
                    deviceMode.desc = "";

                    // Here OrderValue holds two times joined by a comma, and each is padded to
                    // four characters. For example, "800,1730" gives start "0800" and end "1730".
                    if (!TextUtils.isEmpty(order.OrderValue) && order.OrderValue.contains(",")) {
                        String[] st = order.OrderValue.split(",");
                        if (st.length != 2) {
                            // With no usable value, the row defaults to a three-hour window
                            // starting now. Each time is the second space-separated part of the
                            // TimeUtil string.
                            deviceMode.startTime = TimeUtil.getStringNow().split(" ")[1];
                            deviceMode.endTime = TimeUtil.getSevralHoursLaterTime(3).split(" ")[1];
                            isMode = true;
                            break;
                        }

                        deviceMode.startTime = st[0].length() == 4 ? st[0] : "0" + st[0];
                        deviceMode.endTime = st[1].length() == 4 ? st[1] : "0" + st[1];

                    } else {
                        deviceMode.startTime = TimeUtil.getStringNow().split(" ")[1];
                        deviceMode.endTime = TimeUtil.getSevralHoursLaterTime(3).split(" ")[1];
                    }
                    break;
                // Codes not listed above still become rows, named by the order's Description, with
                // no times.
                default:
                    isMode = true;
                    deviceMode.orderCode = order.OrderCode;
                    deviceMode.orderMode = order.Description;
                    deviceMode.desc = "";
                    deviceMode.startTime = "";
                    deviceMode.endTime = "";
                    break;
            }
            if (!isMode) {
                continue;
            }

            // Rows are matched by name, not by code. If several rows match, each is checked, and
            // the last one becomes selectedDeviceMode.
            if (TextUtils.equals(currentMode, deviceMode.orderMode)) {
                deviceMode.isChecked = true;
                selectedDeviceMode = deviceMode;
            }

            modeList.add(deviceMode);
        }

    }

    private void initData() {
        // setData is called again after every selection or time change to redraw the rows from
        // modeList.
        mWorkAdapter = new WorkModeSettingAdapter(this);
        recyclerview.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerview.setAdapter(mWorkAdapter);
        mWorkAdapter.setData(modeList);

        mWorkAdapter.setOnAdapterItemClickListening(new WorkModeSettingAdapter.OnAdapterItemCheckAndTimeListener() {
            @Override
            public void onAdapterItemClick(View view, int position) {
                // A tap on an out-of-range row or on the already checked row changes nothing and
                // skips the redraw.
                if (initSelectedItem(position)) return;
                selectedDeviceMode = modeList.get(position);
                mWorkAdapter.setData(modeList);
            }

            @Override
            public void onAdapterItemStarttimeClick(View view, int position) {
                // Unlike a row tap, a time tap on the checked row still goes on to open a picker.
                // A time tap on another row first moves the check there.
                if (initSelectedItemTime(position)) return;
                selectedDeviceMode = modeList.get(position);
                if (TextUtils.equals(selectedDeviceMode.orderCode, "VK1181")) {
                    // The pickers are created after this listener in onCreate, so while one is
                    // null the tap is ignored.
                    if (mSleepStartTimePicker == null) return;
                    // An unset VK1181 start (":") opens the picker at 22:00. The value passed is
                    // the getStringDateShort string, a space, and then the time.
                    mSleepStartTimePicker.show(TimeUtil.getStringDateShort() + " " + (TextUtils.equals(selectedDeviceMode.startTime, ":") ? "22:00" : selectedDeviceMode.startTime));

                } else {
                    if (mFlyStartTimePicker == null) return;
                    // Other rows pass their stored time as it is. For example, a VK1213 row built
                    // from "800,1730" passes "0800".
                    mFlyStartTimePicker.show(TimeUtil.getStringDateShort() + " " + selectedDeviceMode.startTime);
                }


            }

            @Override
            public void onAdapterItemEndtimeClick(View view, int position) {
                if (initSelectedItemTime(position)) return;
                selectedDeviceMode = modeList.get(position);
                if (TextUtils.equals(selectedDeviceMode.orderCode, "VK1181")) {
                    if (mSleepEndTimePicker == null) return;
                    // Likewise, an unset VK1181 end opens the picker at 06:00.
                    mSleepEndTimePicker.show(TimeUtil.getStringDateShort() + " " + (TextUtils.equals(selectedDeviceMode.endTime, ":") ? "06:00" : selectedDeviceMode.endTime));
                } else {
                    if (mFlyEndTimePicker == null) return;
                    // For a VK1213 row with no saved value, this is the end of the default
                    // three-hour window.
                    mFlyEndTimePicker.show(TimeUtil.getStringDateShort() + " " + selectedDeviceMode.endTime);
                }

            }
        });
    }

    /**
     * Returns true when the tap should be ignored: the position is outside modeList, or the row is
     * already checked. Otherwise it checks only that row, clears every other row, and returns
     * false.
     */
    private boolean initSelectedItem(int position) {
        if (position >= modeList.size() || position < 0) {
            return true;
        }
        if (modeList.get(position).isChecked) {
            return true;
        } else {
            for (int i = 0; i < modeList.size(); i++) {
                if (i == position) {
                    modeList.get(i).isChecked = true;
                } else {
                    modeList.get(i).isChecked = false;
                }

            }
        }

        return false;
    }

    /**
     * Uses the same range check and check-moving as initSelectedItem. It returns true only for an
     * out-of-range position, so an already checked row still gets its picker.
     */
    private boolean initSelectedItemTime(int position) {
        if (position >= modeList.size() || position < 0) {
            return true;
        }
        if (modeList.get(position).isChecked) {
            return false;
        } else {

            for (int i = 0; i < modeList.size(); i++) {
                if (i == position) {
                    modeList.get(i).isChecked = true;
                } else {
                    modeList.get(i).isChecked = false;
                }
            }

            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_return:
                finish();
                break;
            case R.id.btn_save:
                // While the loading dialog is showing, further save taps do nothing.
                if (mLoadingDialog != null && mLoadingDialog.isShow()) break;
                // The remaining checks end with a toast and a return, so a refused save never
                // shows the loading dialog.
                if (selectedDeviceMode == null) break; // nothing picked yet

                // If currentMode equals the code VK1181, saving any mode is refused with a toast.
                if (TextUtils.equals(currentMode, "VK1181")) {
                    ToastHelper.showToast(getString(R.string.toast_sleep_mode_can_not_set_again_tip));
                    return;
                }

                // Choosing the mode named by currentMode again is refused, and the toast appends
                // that name.
                if (TextUtils.equals(currentMode, selectedDeviceMode.orderMode)) {
                    ToastHelper.showToast(getString(R.string.toast_device_mode_is_same) + currentMode);
                    return;
                }

                String orderValue = "";
                // For VK1181, both times must be set (neither ":" nor empty) and must differ. Only
                // the hour before the colon is kept, so "22:00" and "06:00" give "22,06".
                if (TextUtils.equals(selectedDeviceMode.orderCode, "VK1181")) {
                    if (TextUtils.equals(selectedDeviceMode.startTime, ":") || TextUtils.equals(selectedDeviceMode.startTime, "")) {
                        ToastHelper.showToast(getString(R.string.starttime_not_none));
                        return;
                    }
                    if (TextUtils.equals(selectedDeviceMode.endTime, ":") || TextUtils.equals(selectedDeviceMode.endTime, "")) {
                        ToastHelper.showToast(getString(R.string.endtime_not_none));
                        return;
                    }

                    if (TextUtils.equals(selectedDeviceMode.startTime, selectedDeviceMode.endTime)) {
                        ToastHelper.showToast(getString(R.string.starttime_can_not_equals_endtime));
                        return;
                    }
                    String st = selectedDeviceMode.startTime.split(":")[0];
                    String ed = selectedDeviceMode.endTime.split(":")[0];
                    orderValue = st + "," + ed;

                } else if (TextUtils.equals(selectedDeviceMode.orderCode, "VK1213")) {//飞行模式
                    // For VK1213, the times are joined whole, for example "0800,1730", after
                    // checking that they differ. Every other mode keeps an empty orderValue.
                    if (TextUtils.equals(selectedDeviceMode.startTime, selectedDeviceMode.endTime)) {
                        ToastHelper.showToast(getString(R.string.starttime_can_not_equals_endtime));
                        return;
                    }

                    orderValue = selectedDeviceMode.startTime + "," + selectedDeviceMode.endTime;
                }

                // The loading dialog shown here is the same one checked at the top of this case.
                if (mLoadingDialog != null) {
                    mLoadingDialog.show();
                }
                break;
        }
    }

    /**
     * Builds the four pickers. Each result handler writes a non-empty picked time into the start
     * or end of selectedDeviceMode and redraws the list. An empty result keeps the old value but
     * still redraws.
     */
    private void initTimePickers() {

        mSleepStartTimePicker = new HourPickerForSleepMode(this, new HourPickerForSleepMode.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    // The time-click handler sets selectedDeviceMode just before showing a picker,
                    // so the time goes to the row whose time was tapped.
                    selectedDeviceMode.startTime = time;
                }

                mWorkAdapter.setData(modeList);
            }
        }, "2019-07-01 00:00", TimeUtil.getYestodayTime());
        mSleepStartTimePicker.showSpecificTime(true);
        mSleepStartTimePicker.setIsLoop(true);


        mSleepEndTimePicker = new HourPickerForSleepMode(this, new HourPickerForSleepMode.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    // This is the same value that the save step splits on ":" to send only the
                    // hour.
                    selectedDeviceMode.endTime = time;
                }
                mWorkAdapter.setData(modeList);
            }
        }, "2019-07-01 00:00", TimeUtil.getYestodayTime());
        mSleepEndTimePicker.showSpecificTime(true);
        mSleepEndTimePicker.setIsLoop(true);


        // The fly pickers serve every row other than VK1181 that receives a time tap, so their
        // result may land in any such row.
        mFlyStartTimePicker = new HourAndMinutePickerForFlyMode(this, new HourAndMinutePickerForFlyMode.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    selectedDeviceMode.startTime = time;
                }

                mWorkAdapter.setData(modeList);
            }
        }, "2019-07-01 00:00", TimeUtil.getYestodayTime());
        mFlyStartTimePicker.showSpecificTime(true);
        mFlyStartTimePicker.setIsLoop(true);


        mFlyEndTimePicker = new HourAndMinutePickerForFlyMode(this, new HourAndMinutePickerForFlyMode.ResultHandler() {
            @Override
            public void handle(String time) {
                if (!TextUtils.isEmpty(time)) {
                    // For VK1213, save refuses this value if it equals the row's start time.
                    selectedDeviceMode.endTime = time;
                }
                mWorkAdapter.setData(modeList);
            }
        }, "2019-07-01 00:00", TimeUtil.getYestodayTime());
        mFlyEndTimePicker.showSpecificTime(true);
        mFlyEndTimePicker.setIsLoop(true);
    }


}
