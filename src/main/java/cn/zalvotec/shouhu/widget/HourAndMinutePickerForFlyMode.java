package cn.zalvotec.shouhu.widget;

import android.content.Context;

import java.util.Locale;

/**
 * A dialog with hour and minute wheels for the fly mode's start or end; OK hands "HHmm" to the
 * handler.
 */
public class HourAndMinutePickerForFlyMode extends HourPickerForSleepMode {
    public interface ResultHandler extends HourPickerForSleepMode.ResultHandler {
    }

    public HourAndMinutePickerForFlyMode(Context context, ResultHandler handler, String start, String end) {
        super(context, handler, true);
    }

    @Override
    protected String result() {
        return String.format(Locale.ENGLISH, "%02d%02d", mHour.getValue(), mMinute.getValue());
    }
}
