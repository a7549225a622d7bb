/*
 * Wraps one Dialog that holds a bare ProgressBar and cannot be cancelled. show and dismiss check
 * isShowing first, so repeated calls do nothing, and since the back key cannot close the dialog,
 * only dismiss removes it.
 */
package cn.zalvotec.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A small spinner shown over the screen while work is under way.
 */
public class LoadingDialog {

    private final Dialog mDialog;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.setContentView(new ProgressBar(context));
        mDialog.setCancelable(false);
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShow() {
        return mDialog.isShowing();
    }
}
