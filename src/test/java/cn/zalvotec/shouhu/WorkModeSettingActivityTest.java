/*
 * Robolectric test of the work-mode settings page: the list of modes and the save button's checks
 * on the sleep and fly modes' start and end times. Times are picked in an AlertDialog holding
 * NumberPicker wheels. row lays the list out so a child exists, wheels reaches the dialog's row of
 * pickers, and ok confirms the dialog. Each refused save is read from the latest toast.
 */
package cn.zalvotec.shouhu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import cn.zalvotec.shouhu.ui.WorkModeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkModeSettingActivityTest {

    @Test
    public void theModesAreListedAndSleepAndFlyModeRefuseUnsetOrEqualTimes() {
        WorkModeSettingActivity activity = Robolectric.buildActivity(WorkModeSettingActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Eight modes, with row 2 labelled model_flying_sleep_mode.
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.model_flying_sleep_mode), ((android.widget.TextView) row(list, 2).findViewById(R.id.tv_work_mode_name)).getText().toString());

        activity.findViewById(R.id.btn_save).performClick(); // nothing picked yet: nothing happens

        // sleep mode with no times set
        row(list, 2).performClick();
        activity.findViewById(R.id.btn_save).performClick();
        // Saving with no start time set is refused with starttime_not_none.
        assertEquals(activity.getString(R.string.starttime_not_none), ShadowToast.getTextOfLatestToast());
        // both times picked at the wheels' start (22:00 and 06:00 by default): both set to the start one
        row(list, 2).findViewById(R.id.tv_work_mode_start).performClick();
        // Confirming without touching the wheels takes their initial value as the start time.
        ok();
        row(list, 2).findViewById(R.id.tv_work_mode_end).performClick();
        ((NumberPicker) wheels().getChildAt(0)).setValue(22);
        ok();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.starttime_can_not_equals_endtime), ShadowToast.getTextOfLatestToast());

        // fly mode: its default window from now, the end picked equal to the start
        row(list, 7).findViewById(R.id.tv_work_mode_start).performClick();
        ok();
        // The label is four digits, HHmm, so substring(0, 2) is the hour and substring(2) the
        // minute: 0930 gives 9 and 30.
        String start = ((android.widget.TextView) row(list, 7).findViewById(R.id.tv_work_mode_start)).getText().toString();
        row(list, 7).findViewById(R.id.tv_work_mode_end).performClick();
        LinearLayout wheels = wheels();
        ((NumberPicker) wheels.getChildAt(0)).setValue(Integer.parseInt(start.substring(0, 2)));
        ((NumberPicker) wheels.getChildAt(1)).setValue(Integer.parseInt(start.substring(2)));
        ok();
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals(activity.getString(R.string.starttime_can_not_equals_endtime), ShadowToast.getTextOfLatestToast());
    }

    private static android.view.View row(RecyclerView list, int i) {
        // Idling first lets pending list updates land; 1080 by 4000 is tall enough to lay out all
        // 8 rows.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(i);
    }

    private static LinearLayout wheels() {
        // The dialog's custom view holds a layout whose first child is the row of wheels, the hour
        // at index 0 and the minute at 1.
        return (LinearLayout) ((android.view.ViewGroup) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0);
    }

    private static void ok() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the button posted, such as the label update, before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
