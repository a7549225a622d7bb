/*
 * Shows one note for entry or viewing. An empty or absent content extra means a new note, which
 * gets a Complete button and the current time, while existing text gets a delete icon instead.
 * Tapping Complete returns the edited text as the content result, and back closes without setting
 * one.
 */
package cn.zalvotec.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.utils.TimeUtil;
import cn.zalvotec.device.R;

public class AddNewNoteActivity extends BaseActivity{
    private String mContent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_note);
        // A missing extra is treated as empty, so the isEmpty checks in initView choose between
        // the new-note and existing-note layouts.
        mContent = getIntent().getStringExtra("content");
        if(mContent == null){
            mContent = "";
        }
        initView();
        addListener(R.id.rl_return,R.id.iv_head_right,R.id.tv_clear_msg);
    }

    private void initView(){
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(mContent.isEmpty() ? R.string.device_add_new_note : R.string.device_note_info);

        TextView tvDate = findViewById(R.id.tv_note_date);
        if (mContent.isEmpty()) {
            TextView tvClearMsg = findViewById(R.id.tv_clear_msg);
            tvClearMsg.setText(R.string.device_note_complete);
            tvClearMsg.setVisibility(View.VISIBLE);
            tvDate.setText(TimeUtil.getCurrentTime("yyyy.MM.dd HH:mm"));
        } else {
            ImageView ivDelete = findViewById(R.id.iv_head_right);
            ivDelete.setVisibility(View.VISIBLE);
            ivDelete.setImageResource(R.mipmap.icon_delete);
        }

        EditText etNoteContent = findViewById(R.id.et_note_content);
        etNoteContent.setText(mContent);
        // Puts the cursor after the last character, for example at index 5 for a five-letter note.
        etNoteContent.setSelection(mContent.length());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and Complete both finish, but only Complete sets RESULT_OK first.
        if(id == R.id.rl_return || id == R.id.tv_clear_msg){
            // Complete hands the entered note back to the caller, under the key it came in with.
            if(id == R.id.tv_clear_msg){
                EditText etNoteContent = findViewById(R.id.et_note_content);
                setResult(RESULT_OK, new Intent().putExtra("content", etNoteContent.getText().toString()));
            }
            //返回
            finish();
        }else if(id == R.id.iv_head_right){
        }
    }
}
