/*
 * Lets the user drag-reorder the tiles of a FunctionBlockAdapter. It edits that adapter's public
 * mSelectedAppFunModels list directly and reports each move to the same adapter. A drag starts
 * only on long press while ComFunEditActivity.isEdit is true. A tile whose FC is "GD" cannot be
 * picked up, and no tile may be dropped on the last position. Swiping is off, and the held tile is
 * enlarged until it is released.
 */
package com.zalvotec.indiamarket.ytmb.edittab;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.zalvotec.indiamarket.ytmb.ui.ComFunEditActivity;

import java.util.Collections;

public class DefaultItemCallback extends ItemTouchHelper.Callback {
    /**
     * The list this adapter holds is the one onMove changes, so it must be the adapter attached to
     * the same RecyclerView.
     */
    private FunctionBlockAdapter touchHelperAdapter;

    public DefaultItemCallback(FunctionBlockAdapter touchHelperAdapter) {
        this.touchHelperAdapter = touchHelperAdapter;
    }


    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //拖动标记：GD 项不可拖动，其余项可向上下左右四个方向拖动
        int position = viewHolder.getAdapterPosition();
        // In ItemTouchHelper, UP, DOWN, LEFT and RIGHT are 1, 2, 4 and 8, so 15 allows all four
        // directions in a grid. FC must be non-null, or equals throws.
        int dragFlags = touchHelperAdapter.mSelectedAppFunModels.get(position).FC.equals("GD")
                ? 0
                : 15;
        return makeMovementFlags(dragFlags, 0); //不处理侧滑，如果处理侧滑，第二个参数应该是ItemTouchHelper.LEFT 或ItemTouchHelper.RIGHT
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        //处理数据交换
        int fromPosition = viewHolder.getAdapterPosition();//得到拖动的原始位置
        int toPosition = target.getAdapterPosition();//得到目标位置

        //不能移动到最后一个条目的位置
        if (fromPosition >= touchHelperAdapter.mSelectedAppFunModels.size()
                || toPosition >= touchHelperAdapter.mSelectedAppFunModels.size() - 1) {
            return false;
        }

        //交换数据之后
        // Moved, as notifyItemMoved shows it: the tiles passed over shift by one.
        touchHelperAdapter.mSelectedAppFunModels.add(toPosition, touchHelperAdapter.mSelectedAppFunModels.remove(fromPosition));
        // The notify follows the list change so adapter positions match the data during the rest
        // of the drag.
        touchHelperAdapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        //不处理滑动操作
    }

    @Override
    public boolean isLongPressDragEnabled() {
        //仅在编辑模式下开启长按拖动
        return ComFunEditActivity.isEdit;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        //是否禁用滑动，这里设置关闭，不需要滑动
        return false;
    }

    @Override
    //状态变化时的动画效果：拖动时放大
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The scale is reset in clearView, which ItemTouchHelper calls when the drag ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setScaleX(1.1f);
            viewHolder.itemView.setScaleY(1.1f);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // When clearView arrives during a layout pass, the reset is skipped.
        if (!recyclerView.isComputingLayout()) {
            //恢复视图的原始状态
            viewHolder.itemView.setScaleX(1f);
            viewHolder.itemView.setScaleY(1f);
        }
    }

}
