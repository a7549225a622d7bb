/*
 * Adds 7.5dp of empty space before every item in a RecyclerView and draws nothing itself; both
 * draw overrides only call the base class.
 */
package com.zalvotec.indiamarket.ytmb.edittab;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.zalvotec.base.utils.ScreenUtil;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the left inset is set. Every item, the first in a row included, is pushed right by
        // the same gap, and the other sides stay at zero.
        outRect.left = ScreenUtil.dip2px(view.getContext(), 7.5f);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
    }
}
