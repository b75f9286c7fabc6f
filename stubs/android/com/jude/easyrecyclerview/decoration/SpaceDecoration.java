// Stand-in for easyrecyclerview's SpaceDecoration: an equal gap of `space` px between items and at the list's
// edges, for linear and grid layouts (full-span items keep the edge gaps too).
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spanCount = 1, spanIndex = 0, spanSize = 1, row = position;
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanCount = grid.getSpanCount();
            spanIndex = lp.getSpanIndex() < 0 ? 0 : lp.getSpanIndex();
            spanSize = lp.getSpanSize();
            row = grid.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
        }
        int start = space - spanIndex * space / spanCount;
        int end = (spanIndex + spanSize) * space / spanCount;
        int before = row == 0 ? space : 0;
        boolean vertical = !(lm instanceof LinearLayoutManager) || ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        if (vertical) outRect.set(start, before, end, space);
        else outRect.set(before, start, space, end);
    }
}
