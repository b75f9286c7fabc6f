/*
 * Shows moulds grouped by depot, where each row has a name and its own horizontal inner list
 * driven by a SelectedImageAdapter. The inner list, layout manager, spacing and adapter are built
 * once, when a row view is created. convert later refills that same inner adapter with the row's
 * moulds. Tapping any mould opens PosterDetailsActivity.
 */
package com.syrovio.guanggao.adapter

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.activity.PosterDetailsActivity
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.view.MyRecyclerView
import com.syrovio.guanggao.modle.MyMouldDepot
import com.jude.easyrecyclerview.decoration.DividerDecoration

class SelectedAdapter(layoutResId: Int, data: List<MyMouldDepot.Data>) : BaseQuickAdapter<MyMouldDepot.Data, BaseViewHolder>(layoutResId, data) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Every row inflates item_selected whatever viewType is, and that layout must contain
        // mRecyclerView for initRecyc.
        val item = mLayoutInflater.inflate(R.layout.item_selected, parent, false)
        var mRecyclerView: MyRecyclerView = item.findViewById(R.id.mRecyclerView)
        initRecyc(mRecyclerView)
        return BaseViewHolder(item)
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The base call runs convert, so this log line follows the convert log.
        super.onBindViewHolder(holder, position)
        LogUtils.e("onBindViewHolder")
    }

    override fun convert(helper: BaseViewHolder?, item: MyMouldDepot.Data?) {
        LogUtils.e("convert")
        helper!!.setText(R.id.textName, item!!.name)

        // Each row's inner adapter has its own list. Clear then addAll replaces the contents. An
        // empty mould list leaves the inner list empty.
        val selectedImageAdapter = helper.getView<MyRecyclerView>(R.id.mRecyclerView).adapter as SelectedImageAdapter
        val mDataList = selectedImageAdapter.data
        mDataList.clear()
        mDataList.addAll(item.mould)
        selectedImageAdapter.notifyDataSetChanged()
    }

    // Sets up the horizontal inner list of moulds for a row
    private fun initRecyc(mRecyclerView: MyRecyclerView) {
        val layoutManager = LinearLayoutManager(mContext)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.setLayoutManager(layoutManager)

        // 3 dp converted to pixels and truncated to a whole number by toInt.
        var spacePx = DpUtils.convertDpToPixel(3f, mContext).toInt()
        val itemDecoration = DividerDecoration(0, spacePx, 0, 0)
        itemDecoration.setDrawLastItem(false)
        // The spacing is added when the list has no decorations, or when its first slot returns
        // null. An existing decoration at index 0 is kept, and no second one is added.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            val itemDecorations = mRecyclerView.getItemDecorationAt(0)
            if (itemDecorations == null) {
                mRecyclerView.addItemDecoration(itemDecoration)
            }
        } else {
            mRecyclerView.addItemDecoration(itemDecoration)
        }

        val selectedImageAdapter = SelectedImageAdapter(R.layout.item_selected_image, ArrayList())
        // The inner adapter starts empty; convert fills it from each row's item.mould.
        selectedImageAdapter.openLoadAnimation()
        selectedImageAdapter.notifyDataSetChanged()
        mRecyclerView.setAdapter(selectedImageAdapter)
        selectedImageAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            // The tapped position and item are not passed on: every mould opens the same screen
            // with an empty intent.
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                val intent = Intent()
                intent.setClass(mContext, PosterDetailsActivity::class.java)
                mContext.startActivity(intent)
            }
        }

    }

}
