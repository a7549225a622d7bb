/*
 * Adds a scroll listener at attach time: each scroll rescales the visible children, and each
 * return to idle reads the snapped child's adapter position and compares it with mSelected.
 * moveToPosition also writes mSelected before jumping, so a later idle on that item reports
 * nothing.
 */
package com.zalvotec.indiamarket.ytmb.utils;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Snaps a horizontal list to one centred item at a time, draws the items beside it smaller, and
 * reports the centred position when a swipe settles on a new one. moveToPosition centres an item
 * without reporting it.
 */
public class ScalePagerSnapHelper extends PagerSnapHelper {
    private static final float MIN_SCALE = 0.85f;
    private RecyclerView mRecyclerView;
    private int mSelected = RecyclerView.NO_POSITION;
    private OnSelectedPositionChangedListener mListener;

    public interface OnSelectedPositionChangedListener {
        void onSelectedPositionChanged(int position);
    }

    public void setOnSelectedPositionChangedListener(OnSelectedPositionChangedListener listener) {
        mListener = listener;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return;
                View snap = findSnapView(rv.getLayoutManager());
                int position = snap == null ? RecyclerView.NO_POSITION : rv.getLayoutManager().getPosition(snap);
                // Only a real, changed position is reported, so coming to rest again on the same
                // card stays silent.
                if (position != RecyclerView.NO_POSITION && position != mSelected) {
                    mSelected = position;
                    if (mListener != null) mListener.onSelectedPositionChanged(position);
                }
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                scaleChildren();
            }
        });
    }

    public void moveToPosition(int position) {
        if (mRecyclerView == null || position < 0) return;
        mSelected = position;
        // The layout manager must be a LinearLayoutManager, or the cast throws.
        final LinearLayoutManager lm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        View child = mRecyclerView.getChildCount() > 0 ? mRecyclerView.getChildAt(0) : null;
        // Centres the item using the first child's width, taking all cards as equally wide: a 1000
        // px list with 800 px cards gives an offset of 100. With no children the item goes to the
        // left edge.
        int offset = child == null ? 0 : (mRecyclerView.getWidth() - child.getWidth()) / 2;
        lm.scrollToPositionWithOffset(position, offset);
        // Posted rather than run now, since the children have not moved yet when
        // scrollToPositionWithOffset returns.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                scaleChildren();
            }
        });
    }

    private void scaleChildren() {
        float center = mRecyclerView.getWidth() / 2f;
        for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
            View child = mRecyclerView.getChildAt(i);
            float distance = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
            // Scale falls linearly from 1 at the centre to 0.85 at half the width away and stays
            // there: with centre 500, a child centred at 900 is 400 away and gets 1 - 0.15 × 0.8 =
            // 0.88. A zero width before layout gives 1 and avoids dividing by zero.
            float scale = center == 0 ? 1 : Math.max(MIN_SCALE, 1 - (1 - MIN_SCALE) * distance / center);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
