package cn.zalvotec.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import cn.zalvotec.device.ui.AddNewNoteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddNewNoteActivityTest {
    @Test
    public void completeHandsTheNewNoteBack() {
        AddNewNoteActivity note = Robolectric.buildActivity(AddNewNoteActivity.class).setup().get();
        ((EditText) note.findViewById(R.id.et_note_content)).setText("Oil change due on Monday");
        note.findViewById(R.id.tv_clear_msg).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(note).getResultCode());
        assertEquals("Oil change due on Monday", shadowOf(note).getResultIntent().getStringExtra("content"));
    }
}
