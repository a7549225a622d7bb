/*
 * Shows one Device's latest location details in a bottom sheet. setData inflates the layout on its
 * first call, caches the child views in fields and installs them as the dialog content. On every
 * call it then writes the device's times, stay value, speed, DR and GPS values, a location-type
 * label and a signal icon into those views. Times go through dateFormat and the shared
 * dateTimeFormat.
 */
package com.zalvotec.indiamarket.ytmb.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.utils.NumberUtil;

import com.zalvotec.indiamarket.ytmb.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocationDititalDialog extends BottomSheetDialog {
    private View mView_location_details;
    private TextView tv_location_details_location_time;
    private TextView tv_location_details_call_time;
    private TextView tv_location_details_stay_time;
    private TextView tv_location_details_speed;
    private TextView tv_location_details_beidou;
    private TextView tv_location_details_gps;
    private TextView tv_location_details_signal;
    private TextView tv_location_details_location_type;
    private ImageView iv_close;
    private ImageView iv_location_details_signal;

    /**
     * Shared by every dateFormat call for both parsing and formatting; Locale.ENGLISH keeps the
     * reading of the pattern independent of the device locale.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    public LocationDititalDialog(Context context) {
        super(context);
    }

    public void setData(Device device) {
        // View lookup and setContentView run once per dialog; later calls reuse the cached views,
        // so calling setData again refreshes the same sheet.
        if (mView_location_details == null) {
            mView_location_details = View.inflate(getContext(), R.layout.dialog_location_details, null);
            tv_location_details_location_time = mView_location_details.findViewById(R.id.tv_location_details_location_time);
            tv_location_details_call_time = mView_location_details.findViewById(R.id.tv_location_details_call_time);
            tv_location_details_stay_time = mView_location_details.findViewById(R.id.tv_location_details_stay_time);
            tv_location_details_speed = mView_location_details.findViewById(R.id.tv_location_details_speed);
            tv_location_details_beidou = mView_location_details.findViewById(R.id.tv_location_details_beidou);
            tv_location_details_gps = mView_location_details.findViewById(R.id.tv_location_details_gps);
            tv_location_details_signal = mView_location_details.findViewById(R.id.tv_location_details_signal);
            tv_location_details_location_type = mView_location_details.findViewById(R.id.tv_location_details_location_type);
            iv_location_details_signal = mView_location_details.findViewById(R.id.iv_location_details_signal);
            iv_close = mView_location_details.findViewById(R.id.iv_close);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            setContentView(mView_location_details);
        }

        // A null LT or ST leaves the view's current text, which on a reused dialog is the previous
        // device's value.
        if (device.LT != null) {
            tv_location_details_location_time.setText(dateFormat(device.LT));
        }
        if (device.ST != null) {
            tv_location_details_call_time.setText(dateFormat(device.ST));
        }

        // RS of 0 or 1 forces "0"; any other RS shows SID trimmed, or blank when SID is null or
        // the literal string "null".
        if (device.RS == 1 || device.RS == 0) {
            tv_location_details_stay_time.setText("0");
        } else {
            tv_location_details_stay_time.setText("null".equals(device.SID) || device.SID == null ? "" : device.SID.trim());
        }

        tv_location_details_speed.setText(NumberUtil.format(1, device.SP) + "km/h");
        tv_location_details_beidou.setText((device.DR + ""));
        tv_location_details_gps.setText((device.GPS + ""));
        String locateTypeStr = "";
        // Maps the LOT code to a label: 1, 2, 3, 16 and 32 give locate_type_weixing, 4 gives
        // locate_type_jizhan, 8 and 12 give locate_type_wifi, and anything else gives
        // locate_type_unknown.
        switch (device.LOT) {
            case 1:
            case 2:
            case 3:
                locateTypeStr = getContext().getResources().getString(R.string.locate_type_weixing);
                break;
            case 4:
                locateTypeStr = getContext().getResources().getString(R.string.locate_type_jizhan);
                break;
            case 8:
            case 12:
                locateTypeStr = getContext().getResources().getString(R.string.locate_type_wifi);
                break;
            case 16:
            case 32:
                locateTypeStr = getContext().getResources().getString(R.string.locate_type_weixing);
                break;
            default:
                locateTypeStr = getContext().getResources().getString(R.string.locate_type_unknown);
        }
        tv_location_details_location_type.setText(locateTypeStr);

        // Six icons indexed 0 to 5 from GSM: 0 picks gsm0, 31 or more picks gsm100, and values in
        // between use 1 + GSM / 7, so GSM 6 gives index 1, GSM 15 gives 1 + 2 = 3 (gsm60) and GSM
        // 30 gives 1 + 4 = 5.
        int[] signalIcons = new int[]{R.mipmap.gsm0, R.mipmap.gsm20, R.mipmap.gsm40, R.mipmap.gsm60, R.mipmap.gsm80, R.mipmap.gsm100};
        int signalLevel = device.GSM;
        int index = 1;
        if (signalLevel == 0) {
            index = 0;
        } else if (signalLevel >= 31) {
            index = 5;
        } else {
            index += device.GSM / 7;
        }
        iv_location_details_signal.setImageResource(signalIcons[index]);
        tv_location_details_signal.setText(device.GSM + "");
    }

    /**
     * Normalises a time string to yyyy-MM-dd HH:mm:ss by parsing and reformatting with the same
     * pattern. Null, an unparseable string (its stack trace is printed) or the literal "null" all
     * yield an empty string. The formatter is lenient by default, so an out-of-range field such as
     * minute 75 rolls into the next hour instead of failing, and text after the seconds is
     * dropped.
     */
    private String dateFormat(String time) {
        if (time == null) {
            return "";
        }
        Date date = null;
        try {
            date = dateTimeFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if ((time != null) && !time.isEmpty() && !time.equals("null") && (date != null)) {
            time = dateTimeFormat.format(date);
        } else {
            time = "";
        }
        return time;
    }
}
