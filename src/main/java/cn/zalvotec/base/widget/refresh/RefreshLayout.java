/*
 * Finds the first RecyclerView child, whether it is added before or after the listener is set, and
 * watches its scrolling. When the last item comes into view, loadIfAtEnd fires the listener once
 * and sets mLoading, which blocks further calls. The screen must then call setLoading(false) when
 * the page arrives, or setNoMoreData when there are no more pages.
 */
package cn.zalvotec.base.widget.refresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull to refresh, plus load-more: when its list is scrolled to the last item, the load listener
 * asks for the next page, until setNoMoreData. setRefreshing, which its screens call on each
 * answer, clears that mark, so a list loaded again from page 1 pages again.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener mOnLoadListener;
    /**
     * Cleared only by setLoading(false) or setNoMoreData; setRefreshing leaves it alone.
     */
    private boolean mLoading;
    private boolean mNoMoreData;
    private RecyclerView mList;

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
        attachList();
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    public void setNoMoreData() {
        mNoMoreData = true;
        mLoading = false;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Any call, true or false, clears the end-of-data mark.
        mNoMoreData = false;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        attachList();
    }

    private void attachList() {
        // The loop stops once a list is found, so only one scroll listener is added even though
        // both setOnLoadListener and onViewAdded call this method.
        for (int i = 0; i < getChildCount() && mList == null; i++) {
            if (getChildAt(i) instanceof RecyclerView) {
                mList = (RecyclerView) getChildAt(i);
                mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        loadIfAtEnd();
                    }
                });
            }
        }
    }

    private void loadIfAtEnd() {
        // Paging is skipped while a pull refresh runs, and for layout managers that are not
        // linear, such as StaggeredGridLayoutManager.
        if (mOnLoadListener == null || mLoading || mNoMoreData || isRefreshing()
                || !(mList.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) mList.getLayoutManager();
        int count = manager.getItemCount();
        // With 20 items, a last visible position of 19 meets 19 >= 19 and triggers a load; an
        // empty list never triggers one.
        if (count > 0 && manager.findLastVisibleItemPosition() >= count - 1) {
            mLoading = true;
            mOnLoadListener.onLoad();
        }
    }
}
