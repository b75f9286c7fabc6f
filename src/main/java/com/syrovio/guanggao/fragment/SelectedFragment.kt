/*
 * Shows server-supplied templates in a three-column grid, grouped under full-width category
 * headers, and reloads them on pull-to-refresh. initData and every retry tap go through onRefresh
 * to getMould, which posts one request. On success it rebuilds the shared list as categories, each
 * carrying its templates as sub-items, then expands them into rows. Empty, network-error and
 * data-error views replace the grid on failure, and each one retries when tapped. Tapping a row
 * opens one of two activities depending on the row's view type.
 */
package com.syrovio.guanggao.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.syrovio.guanggao.R
import com.syrovio.guanggao.activity.HotAnimationActivity
import com.syrovio.guanggao.activity.PosterDetailsActivity
import com.syrovio.guanggao.adapter.ExpanSelectedAdapter
import com.syrovio.guanggao.base.fragment.BaseFragment
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.SetStateView
import com.syrovio.guanggao.interfacepage.ViewClick
import com.syrovio.guanggao.modle.MyMouldDepotExpan
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import kotlinx.android.synthetic.main.fragment_selected.*

private const val ARG_PARAM1 = "param1"

/**
 * A simple [Fragment] subclass.
 * Use the [SelectedFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class SelectedFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private var param1: String? = null
    /**
     * Cached root view, so a recreated view hierarchy reuses the same inflated layout instead of
     * inflating a new one.
     */
    private var mInflate: View? = null
    /**
     * Handed to the adapter when it is built; getMould clears and refills this same list in place
     * and then notifies the adapter.
     */
    private lateinit var list: ArrayList<MultiItemEntity>
    private lateinit var adapter: ExpanSelectedAdapter
    private lateinit var dataErrorView: View
    private lateinit var networkErrorView: View
    private lateinit var notDataView: View


    override fun initIntent() {

    }

    override fun initSP() {
    }

    override fun findID() {
    }

    /**
     * 强制刷新数据
     */
    override fun onRefresh() {
        getMould()

    }


    override fun initViews() {

        // All three state views retry by calling onRefresh; getMould picks which one to show from
        // how the request ended.
        notDataView = SetStateView.emptyView(mContext!!, object : ViewClick {
            override fun onViewClick() {
                onRefresh()
            }
        })
        networkErrorView = SetStateView.networkErrorView(mContext!!, object : ViewClick {
            override fun onViewClick() {
                onRefresh()
            }
        })
        dataErrorView = SetStateView.datakErrorView(mContext!!, object : ViewClick {
            override fun onViewClick() {
                onRefresh()
            }
        })
        list = ArrayList()
        adapter = ExpanSelectedAdapter(list)

        // With three spans, type-1 rows fill one cell each, so three templates share a row. Any
        // other type, such as a category header, takes all three spans.
        val manager = GridLayoutManager(mContext, 3)
        manager!!.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // Items of view type 1 take one cell; every other type spans the whole row
                return if (adapter.getItemViewType(position) == 1) {
                    1
                } else {
                    manager!!.spanCount
                }
            }
        }
        // Three dp is turned into pixels for the screen's density, so the gap looks the same on
        // every device.
        val spacingInPixels = DpUtils.convertDpToPixel(3f, mContext!!).toInt()
        val spaceDecoration = SpaceDecoration(spacingInPixels)
        // The gap is added only when there is no decoration yet, or slot 0 is null. This stops
        // gaps stacking when initViews runs again on the cached view.
        if (mRecyclerView.itemDecorationCount > 0) {

            if (mRecyclerView.getItemDecorationAt(0) == null) {
                mRecyclerView.addItemDecoration(spaceDecoration)
            }
        } else {
            mRecyclerView.addItemDecoration(spaceDecoration)
        }
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = manager

    }


    override fun setListeners() {

        swipeLayout.setOnRefreshListener(this)


        if (adapter != null) {
            adapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                // The row's view type decides the cast. Type 1 is a Mould and opens
                // PosterDetailsActivity with its mid. Any other type is a Data header and opens
                // HotAnimationActivity with its cid and name. If a row's type and class don't
                // match, the cast throws ClassCastException.
                override fun onItemClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>, unusedView: View, position: Int) {
                    if (adapter.getItemViewType(position) == 1) {
                        val mould = adapter.data[position] as MyMouldDepotExpan.Mould
                        val intent = Intent()
                        intent.setClass(mContext!!, PosterDetailsActivity::class.java!!)
                        intent.putExtra("id", mould.mid.toString())
                        startActivity(intent)
                    } else {
                        val data = adapter.data[position] as MyMouldDepotExpan.Data
                        val intent = Intent()
                        intent.setClass(mContext!!, HotAnimationActivity::class.java!!)
                        intent.putExtra("id", data.cid.toString())
                        intent.putExtra("title", data.name)
                        startActivity(intent)

                    }


                }
            })
        }

    }

    /**
     * The first load uses the same path as pull-to-refresh.
     */
    override fun initData() {
        onRefresh()
    }

    private fun getMould() {
        // The spinner is stopped on every outcome: success, parse failure and network error.
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                swipeLayout.isRefreshing = false
                try {
                    val mould = GsonUtils.parseJSON<MyMouldDepotExpan.MouldDepot>(s, MyMouldDepotExpan.MouldDepot::class.java!!)
                    if (mould.status == 1) {
                        // The list is cleared before rebuilding, so a refresh doesn't add the rows
                        // a second time.
                        list.clear()
                        if (mould.data.isEmpty()) {
                            adapter.setEmptyView(notDataView)
                            adapter.notifyDataSetChanged()

                        } else {
                            val size = mould.data.size
                            // Only categories go into the list; their templates are attached as
                            // sub-items. expandAll then inserts each category's sub-items below
                            // it. For example, categories with 4 and 2 templates give 2 list
                            // entries but 8 rows.
                            for (i in 0 until size) {
                                val categoryDetailsBean = mould.data[i]
                                val mouldCount = mould.data[i].mould.size

                                for (j in 0 until mouldCount) {
                                    val detailsBean = mould.data[i].mould[j]
                                    categoryDetailsBean.addSubItem(detailsBean)
                                }
                                list.add(categoryDetailsBean)
                            }
                            adapter.expandAll()
                            adapter.notifyDataSetChanged()
                        }


                    } else {
                        // Any status other than 1 shows the server's info text. The list isn't
                        // cleared in this branch, so rows from an earlier successful load stay.
                        ToastUtils.showShort(mould.info)
                        adapter.setEmptyView(notDataView)
                    }
                } catch (e: Exception) {
                    // Catches failures from both JSON parsing and building the list, and shows the
                    // data-error view with its retry.
                    swipeLayout.isRefreshing = false
                    adapter.setEmptyView(dataErrorView)
                }


            }

            override fun onError() {
                swipeLayout.isRefreshing = false
                adapter.setEmptyView(networkErrorView)
            }
        })
    }

    private fun getOkObject(): OkObject {
        val url = "http://app.example/api/mould/depot"
        val hashMap = HashMap<String, String>()
        // The request sends only type=2 as its form parameter.
        hashMap.put("type", "2")
        return OkObject(hashMap, url)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates only once. Because a view can have only one parent, the cached view is detached
        // from its old container before it is returned.
        if (mInflate == null)
            mInflate = inflater.inflate(R.layout.fragment_selected, container, false)
        val mInflaterParent = mInflate!!.parent
        if (mInflaterParent is ViewGroup) {
            mInflaterParent.removeView(mInflate)
        }

        return mInflate!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @return A new instance of fragment SelectedFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
                SelectedFragment().apply {
                    // param1 is stored in the arguments bundle so it survives the fragment being
                    // recreated; onCreate reads it back.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                    }
                }
    }
}
