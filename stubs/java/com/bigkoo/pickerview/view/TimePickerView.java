// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview): a platform date dialog
// within the range that reports the picked date to the listener.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

/**
 * Shows a platform date dialog, not the library's wheels: no time of day is picked and the
 * listener gets a null view.
 */
public class TimePickerView {
    private final TimePickerBuilder mBuilder;

    public TimePickerView(TimePickerBuilder builder) {
        mBuilder = builder;
    }

    public void show() {
        Calendar c = mBuilder.date != null ? mBuilder.date : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(mBuilder.context, (view, y, m, d) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(y, m, d);
            mBuilder.listener.onTimeSelect(picked.getTime(), null);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (mBuilder.startDate != null) dialog.getDatePicker().setMinDate(mBuilder.startDate.getTimeInMillis());
        if (mBuilder.endDate != null) dialog.getDatePicker().setMaxDate(mBuilder.endDate.getTimeInMillis());
        if (mBuilder.submitText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, mBuilder.submitText, dialog);
        if (mBuilder.cancelText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mBuilder.cancelText, dialog);
        dialog.show();
    }
}
