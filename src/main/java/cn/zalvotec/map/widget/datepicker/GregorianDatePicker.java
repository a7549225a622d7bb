/*
 * Parses the start and end bounds once, when the picker is built. Each show call then opens a date
 * dialog limited to those bounds and seeded from the current value. The chosen date goes straight
 * to the handler as "yyyy-MM-dd", unless showSpecificTime(true) was set, in which case a time
 * dialog opens and its result goes to the handler in the full format. mDialog always points at the
 * dialog opened last, and that is the one onDestroy closes.
 */
package cn.zalvotec.map.widget.datepicker;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date (and, with showSpecificTime, a time) between start and end, all "yyyy-MM-dd HH:mm",
 * with the platform's date and time dialogs, and hands the result to the ResultHandler.
 */
public class GregorianDatePicker {

    public interface ResultHandler {
        void handle(String time);
    }

    private final Context mContext;
    private final ResultHandler mHandler;
    /**
     * Locale.ENGLISH keeps digits and symbols the same whatever the phone's locale, so the strings
     * read and written keep one fixed shape.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    private final Calendar mStart;
    private final Calendar mEnd;
    /**
     * Read inside the date listener, so its value when the date is confirmed decides whether the
     * time dialog follows.
     */
    private boolean mSpecificTime;
    private Dialog mDialog;

    public GregorianDatePicker(Context context, ResultHandler handler, String start, String end) {
        mContext = context;
        mHandler = handler;
        mStart = parse(start);
        mEnd = parse(end);
    }

    /**
     * A null time (NullPointerException) or an unreadable one leaves the calendar at the moment of
     * the call. So a bad start or end becomes the time the picker was built, and a bad current
     * value becomes the time show was called. A good value such as "2020-01-05 08:30" gives that
     * minute with zero seconds.
     */
    private Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(mFormat.parse(time));
        } catch (ParseException | NullPointerException e) {
            // an unreadable time stands for now
        }
        return calendar;
    }

    public void showSpecificTime(boolean show) {
        mSpecificTime = show;
    }

    /** The platform's pickers have no such setting: their wheels always wrap. */
    public void setIsLoop(boolean loop) {
    }

    public void show(String current) {
        // Both listeners share this one calendar: the date listener sets year, month and day, then
        // the time listener sets hour and minute on the same object.
        final Calendar picked = parse(current);
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // month arrives zero-based, as Calendar expects, so it is set without adjustment.
                picked.set(year, month, day);
                if (!mSpecificTime) {
                    // A separate date-only format, so this branch yields for example "2020-01-05"
                    // with no time part.
                    mHandler.handle(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(picked.getTime()));
                    return;
                }
                TimePickerDialog timeDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        picked.set(Calendar.HOUR_OF_DAY, hour);
                        picked.set(Calendar.MINUTE, minute);
                        mHandler.handle(mFormat.format(picked.getTime()));
                    }
                }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), true);
                mDialog = timeDialog;
                timeDialog.show();
            }
        }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
        // Only the date wheels are limited by start and end; the time dialog accepts any hour and
        // minute on the boundary days.
        dialog.getDatePicker().setMinDate(mStart.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(mEnd.getTimeInMillis());
        // Replaces any earlier dialog reference, so only the newest dialog is dismissed later.
        mDialog = dialog;
        dialog.show();
    }

    /**
     * Dismisses only the most recent dialog, and only while it is showing.
     */
    public void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }
}
