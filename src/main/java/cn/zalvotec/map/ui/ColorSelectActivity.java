/*
 * Shows a page titled with map_trail_color whose only action is the return button, which closes
 * it.
 */
package cn.zalvotec.map.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.map.R;

/**
 * Choosing the playback track's colour, in its plainest form: a titled page.
 */
public class ColorSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_select);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.map_trail_color);
        // addListener routes clicks on rl_return to onClick, where they finish the activity.
        addListener(R.id.rl_return);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_return) {
            finish();
        }
    }
}
