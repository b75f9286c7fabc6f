// Stand-in for BRVAH 2.x (com.chad.library.adapter.base.listener.OnItemChildClickListener): add to a RecyclerView;
// a tap on a child view registered with BaseViewHolder.addOnClickListener calls onSimpleItemChildClick.
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class OnItemChildClickListener extends SimpleClickListener {
    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    void onItemTap(BaseQuickAdapter adapter, BaseViewHolder holder, float x, float y, int position) {
        for (int id : holder.getChildClickViewIds()) {
            View view = holder.getView(id);
            if (hits(holder.itemView, view, x, y)) {
                onSimpleItemChildClick(adapter, view, position);
                return;
            }
        }
    }
}
