// Stand-in for BRVAH 2.x (com.chad.library.adapter.base.listener.OnItemClickListener): add to a RecyclerView;
// a tap on a data row calls onSimpleItemClick with its position in getData().
package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class OnItemClickListener extends SimpleClickListener {
    public abstract void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position);

    @Override
    void onItemTap(BaseQuickAdapter adapter, BaseViewHolder holder, float x, float y, int position) {
        onSimpleItemClick(adapter, holder.itemView, position);
    }
}
