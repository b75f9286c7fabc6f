// Stand-in for BRVAH 2.x (com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback): the ItemTouchHelper
// callback that drives a BaseItemDraggableAdapter's drag and swipe.
package com.chad.library.adapter.base.callback;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * There are no threshold overrides, so ItemTouchHelper's default swipe and move thresholds apply
 * instead of BRVAH's 0.7 and 0.1.
 */
public class ItemDragAndSwipeCallback extends ItemTouchHelper.Callback {
    private final BaseItemDraggableAdapter mAdapter;
    private final Map<RecyclerView.ViewHolder, Integer> active = new HashMap<>();
    private int mDragMoveFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
    private int mSwipeMoveFlags = ItemTouchHelper.END;

    public ItemDragAndSwipeCallback(BaseItemDraggableAdapter adapter) {
        mAdapter = adapter;
    }

    public void setSwipeMoveFlags(int swipeMoveFlags) {
        mSwipeMoveFlags = swipeMoveFlags;
    }

    private static boolean fixed(RecyclerView.ViewHolder holder) {
        return BaseQuickAdapter.isFixedViewType(holder.getItemViewType());
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // BRVAH also refuses long-press drag when the adapter has a toggle view; this stub asks
        // only isItemDraggable.
        return mAdapter.isItemDraggable();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return mAdapter.isItemSwipeEnable();
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        return fixed(holder) ? makeMovementFlags(0, 0) : makeMovementFlags(mDragMoveFlags, mSwipeMoveFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return source.getItemViewType() == target.getItemViewType();
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, source, fromPos, target, toPos, x, y);
        mAdapter.onItemDragMoving(source, target);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
        if (!fixed(holder)) mAdapter.onItemSwiped(holder);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        if (holder != null && !fixed(holder)) {
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) mAdapter.onItemDragStart(holder);
            else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) mAdapter.onItemSwipeStart(holder);
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) active.put(holder, actionState);
        }
        super.onSelectedChanged(holder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        Integer state = active.remove(holder);
        if (state == null) return;
        if (state == ItemTouchHelper.ACTION_STATE_DRAG) mAdapter.onItemDragEnd(holder);
        else mAdapter.onItemSwipeClear(holder);
    }

    /** While swiping, the listener paints the strip the row has uncovered. */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder holder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // BRVAH draws the strip in onChildDrawOver and translates the canvas to the strip's
        // corner; here the listener draws untranslated, before the row.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && !fixed(holder)) {
            View v = holder.itemView;
            c.save();
            if (dX > 0) c.clipRect(v.getLeft(), v.getTop(), v.getLeft() + dX, v.getBottom());
            else c.clipRect(v.getRight() + dX, v.getTop(), v.getRight(), v.getBottom());
            mAdapter.onItemSwiping(c, holder, dX, dY, isCurrentlyActive);
            c.restore();
        }
        super.onChildDraw(c, recyclerView, holder, dX, dY, actionState, isCurrentlyActive);
    }
}
