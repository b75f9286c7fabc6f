/*
 * Shows a vertical list of MyMouldDepot.Data items through SelectedAdapter, with a 7dp divider
 * between items. Tapping any item opens HotAnimationActivity. initViews creates the list and sets
 * up the RecyclerView. initData then builds the adapter on that same list, so initViews must run
 * first or the lateinit mDataList is unset. The adapter holds the same ArrayList instance, so
 * items added to mDataList appear after a notify call on the adapter.
 */
package com.syrovio.guanggao.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.syrovio.guanggao.R
import com.syrovio.guanggao.activity.HotAnimationActivity
import com.syrovio.guanggao.adapter.SelectedAdapter
import com.syrovio.guanggao.base.fragment.BaseFragment
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.modle.MyMouldDepot
import com.jude.easyrecyclerview.decoration.DividerDecoration
import java.util.ArrayList

/**
 * Bundle key shared by newInstance and onCreate for param1.
 */
private const val ARG_PARAM1 = "param1"

class RecommendFragment : BaseFragment() {
    private var param1: String? = null
    /**
     * Root view cached so onCreateView can return it again after the fragment's view is destroyed.
     */
    private var mInflate: View? = null
    private var errorView: View? = null
    /**
     * Inflated in initViews with the list's parent supplying layout params, but never attached to
     * any view here.
     */
    private var notDataView: View? = null
    private lateinit var selectedAdapter: SelectedAdapter

    /**
     * Created empty in initViews; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mDataList: ArrayList<MyMouldDepot.Data>


    override fun initIntent() {
    }

    override fun initSP() {

    }

    override fun findID() {
    }

    override fun initViews() {
        mDataList= ArrayList()
        val mRecyclerView = view!!.findViewById<RecyclerView>(R.id.mRecyclerView)
        //空数据与错误提示视图
        notDataView =
            layoutInflater.inflate(R.layout.empty_view, mRecyclerView.parent as ViewGroup, false)
        errorView =
            layoutInflater.inflate(R.layout.error_view, mRecyclerView.parent as ViewGroup, false)
        var mLayoutManager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = mLayoutManager
        val itemDecoration =
            DividerDecoration(0, DpUtils.convertDpToPixel(7f, mContext!!).toInt(), 0, 0)
        // No divider is drawn after the last item.
        itemDecoration.setDrawLastItem(false)

        //添加分割线
        if (mRecyclerView.itemDecorationCount > 0) {
            if (mRecyclerView.getItemDecorationAt(0) == null) {
                mRecyclerView.addItemDecoration(itemDecoration)
            }
        } else {

            mRecyclerView.addItemDecoration(itemDecoration)
        }

    }

    override fun setListeners() {

    }

    /**
     * Builds a new adapter each time it runs. The click listener ignores the position, so every
     * item opens the same activity with no extras.
     */
    override fun initData() {

        selectedAdapter = SelectedAdapter(R.layout.item_selected, mDataList)
        selectedAdapter.openLoadAnimation()
        selectedAdapter.notifyDataSetChanged()
        view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = selectedAdapter
        selectedAdapter.setOnItemClickListener { _, _, _ ->
            val intent = Intent()
            intent.setClass(
                mContext!!,
                HotAnimationActivity::class.java
            )
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    /**
     * The cached root is removed from any old parent before reuse, since a view cannot be added to
     * two parents.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        if (mInflate == null) mInflate = inflater.inflate(R.layout.fragment_recommend, container, false)
        (mInflate!!.parent as? ViewGroup)?.removeView(mInflate!!)
        return mInflate!!

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Stores param1 in arguments so it survives recreation and is read back in onCreate.
     */
    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
            RecommendFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                }
            }
    }
}
