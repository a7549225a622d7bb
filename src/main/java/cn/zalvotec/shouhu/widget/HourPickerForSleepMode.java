package cn.zalvotec.shouhu.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * A dialog with an hour wheel for the sleep mode's start or end; OK hands "HH:00" to the handler.
 * start and end ("yyyy-MM-dd HH:mm") bound the dates of a picker that shows them; this one shows
 * only the time.
 */
public class HourPickerForSleepMode {
    public interface ResultHandler {
        void handle(String time);
    }

    protected final Context mContext;
    protected final ResultHandler mHandler;
    protected final NumberPicker mHour, mMinute;
    private boolean mLoop;

    public HourPickerForSleepMode(Context context, ResultHandler handler, String start, String end) {
        this(context, handler, false);
    }

    HourPickerForSleepMode(Context context, ResultHandler handler, boolean minutes) {
        mContext = context;
        mHandler = handler;
        mHour = wheel(23);
        mMinute = minutes ? wheel(59) : null;
    }

    private NumberPicker wheel(int max) {
        NumberPicker p = new NumberPicker(mContext);
        p.setMinValue(0);
        p.setMaxValue(max);
        p.setFormatter(v -> String.format(Locale.ENGLISH, "%02d", v));
        return p;
    }

    /** The time part of the picker: always shown here. */
    public void showSpecificTime(boolean show) {
    }

    public void setIsLoop(boolean loop) {
        mLoop = loop;
    }

    /** Opens on the time of "yyyy-MM-dd HH:mm" (or "HHmm"). */
    public void show(String time) {
        String digits = time.substring(time.indexOf(' ') + 1).replace(":", "");
        LinearLayout row = new LinearLayout(mContext);
        mHour.setValue(digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : 0);
        mHour.setWrapSelectorWheel(mLoop);
        if (mHour.getParent() != null) ((LinearLayout) mHour.getParent()).removeAllViews();
        row.addView(mHour);
        if (mMinute != null) {
            mMinute.setValue(digits.length() >= 4 ? Integer.parseInt(digits.substring(2, 4)) : 0);
            mMinute.setWrapSelectorWheel(mLoop);
            row.addView(mMinute);
        }
        new AlertDialog.Builder(mContext).setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> mHandler.handle(result()))
                .show();
    }

    protected String result() {
        return String.format(Locale.ENGLISH, "%02d:00", mHour.getValue());
    }
}
