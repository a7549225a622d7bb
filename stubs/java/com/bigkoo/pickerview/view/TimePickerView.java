// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview): a platform date dialog
// within the range that reports the picked date to the listener.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder b;

    public TimePickerView(TimePickerBuilder builder) {
        b = builder;
    }

    public void show() {
        Calendar c = b.date != null ? b.date : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(b.context, (view, y, m, d) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(y, m, d);
            b.listener.onTimeSelect(picked.getTime(), null);
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (b.startDate != null) dialog.getDatePicker().setMinDate(b.startDate.getTimeInMillis());
        if (b.endDate != null) dialog.getDatePicker().setMaxDate(b.endDate.getTimeInMillis());
        if (b.submitText != null) dialog.setButton(DialogInterface.BUTTON_POSITIVE, b.submitText, dialog);
        if (b.cancelText != null) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, b.cancelText, dialog);
        dialog.show();
    }
}
