/*
 * Makes a RelativeLayout take the size its parent offers and measure its children inside that
 * fixed size, instead of growing or shrinking to fit them.
 */
package com.zalvotec.indiamarket.ytmb.edittab;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Description : 宽高按默认测量尺寸以 EXACTLY 模式重新测量的 RelativeLayout
 */
public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize(0, spec) returns the spec size for AT_MOST and EXACTLY, and 0 for
        // UNSPECIFIED. A cell offered AT_MOST 180px therefore takes 180px even if its children
        // need 120px. Width and height are taken separately, so the view is square only when the
        // parent offers equal sizes.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),getDefaultSize(0,heightMeasureSpec));
        // Children are then measured against those sizes as EXACTLY, so the base measure keeps the
        // size chosen above.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(),MeasureSpec.EXACTLY));
    }
}
