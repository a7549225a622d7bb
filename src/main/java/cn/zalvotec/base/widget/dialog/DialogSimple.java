/*
 * Collects settings into an AlertDialog.Builder and a TextView that serves as the dialog's custom
 * view, then builds and shows a new AlertDialog on each show call. Clickable words are added as
 * spans on the message text as it stands at that moment, so setMessage must come before
 * setAgreementClick or setPolicyClick; a later setMessage replaces those spans. Button callbacks
 * go through wrap, so a null listener simply lets the button close the dialog.
 */
package cn.zalvotec.base.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.zalvotec.base.utils.ScreenUtil;

/**
 * A title, a message and up to two buttons; words of the message can be made clickable. Every
 * setter returns the dialog, and a null button label takes the platform's OK or Cancel.
 */
public class DialogSimple {

    public interface OnClickListener {
        void onClick();
    }

    private final Context mContext;
    private final AlertDialog.Builder mBuilder;
    private final TextView mMessage;
    /**
     * The builder has no touch-outside setting, so the flag is kept here and applied to the built
     * dialog in show.
     */
    private boolean mCancelOutside = true;

    public DialogSimple(Context context) {
        mContext = context;
        mBuilder = new AlertDialog.Builder(context);
        mMessage = new TextView(context);
        int padding = ScreenUtil.dip2px(context, 20);
        mMessage.setPadding(padding, padding, padding, 0);
        // Without LinkMovementMethod the text view does not pass taps to its ClickableSpans, and
        // the clickable words would not react.
        mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        mBuilder.setView(mMessage);
    }

    public DialogSimple setTitle(int resId) {
        mBuilder.setTitle(resId);
        return this;
    }

    public DialogSimple setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public DialogSimple setMessage(int resId) {
        return setMessage(mContext.getString(resId));
    }

    public DialogSimple setMessage(String message) {
        mMessage.setText(new SpannableString(message));
        return this;
    }

    public DialogSimple setMessageTextSize(int sp) {
        mMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public DialogSimple setAgreementClick(String word, OnClickListener listener) {
        return clickable(word, listener);
    }

    public DialogSimple setPolicyClick(String word, OnClickListener listener) {
        return clickable(word, listener);
    }

    private DialogSimple clickable(String word, final OnClickListener listener) {
        // Copies the current text together with its spans, so making a second word clickable keeps
        // the first word's span.
        SpannableString text = new SpannableString(mMessage.getText());
        // Only the first occurrence of word becomes clickable; a word that is not in the message
        // is ignored without notice.
        int start = text.toString().indexOf(word);
        if (start >= 0) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick();
                }
            }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mMessage.setText(text);
        }
        return this;
    }

    public DialogSimple setPositiveButton(int resId, OnClickListener listener) {
        return setPositiveButton(mContext.getString(resId), listener);
    }

    public DialogSimple setPositiveButton(String text, OnClickListener listener) {
        // A null label takes the platform's OK string; the listener goes through wrap, which
        // tolerates null.
        mBuilder.setPositiveButton(text == null ? mContext.getString(android.R.string.ok) : text, wrap(listener));
        return this;
    }

    public DialogSimple setNegativeButton(int resId, OnClickListener listener) {
        return setNegativeButton(mContext.getString(resId), listener);
    }

    public DialogSimple setNegativeButton(String text, OnClickListener listener) {
        mBuilder.setNegativeButton(text == null ? mContext.getString(android.R.string.cancel) : text, wrap(listener));
        return this;
    }

    private DialogInterface.OnClickListener wrap(final OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        };
    }

    public DialogSimple setCanceledOnTouchOutside(boolean cancel) {
        mCancelOutside = cancel;
        return this;
    }

    public DialogSimple setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mBuilder.setOnDismissListener(listener);
        return this;
    }

    /**
     * Each call creates a fresh dialog from the builder, so calling show twice puts two dialogs on
     * screen.
     */
    public DialogSimple show() {
        AlertDialog dialog = mBuilder.create();
        dialog.setCanceledOnTouchOutside(mCancelOutside);
        dialog.show();
        return this;
    }
}
