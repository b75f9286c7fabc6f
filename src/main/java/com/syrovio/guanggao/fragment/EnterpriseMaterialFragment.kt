/*
 * Shows one kind of enterprise material in a two-column grid, paged from the server. onRefresh
 * reloads page 1 and replaces the list, while onLoadMoreRequested appends the next page. The two
 * are kept apart: refreshing turns paging off, and paging disables the swipe refresh until its
 * reply arrives. page, set from the server's reply, links each load to the next. The root view is
 * inflated once and reused whenever the fragment's view is recreated.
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
import com.syrovio.guanggao.R
import com.syrovio.guanggao.activity.MaterialDetailsActivity
import com.syrovio.guanggao.adapter.EnterpriseAdapter
import com.syrovio.guanggao.base.fragment.BaseFragment
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.SetStateView
import com.syrovio.guanggao.interfacepage.ViewClick
import com.syrovio.guanggao.modle.EnterpriseMaterial
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import kotlinx.android.synthetic.main.fragment_enterprise_material.*

private const val ARG_TYPE = "type"

/**
 * One tab of the enterprise materials: type 1 videos, 0 images, paged from the server. A tap opens
 * the material in MaterialDetailsActivity.
 */
class EnterpriseMaterialFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Set from arguments in onCreate; sent as the request's type and passed on to the details
     * screen.
     */
    private var type = 0
    /** The last page loaded; the next load-more asks for page + 1. */
    private var page = 1
    /**
     * The cached root view that onCreateView returns each time.
     */
    private var mInflate: View? = null
    private lateinit var enterpriseAdapter: EnterpriseAdapter
    private lateinit var notDataView: View
    private lateinit var networkErrorView: View
    private lateinit var dataErrorView: View

    override fun initIntent() {}
    override fun initSP() {}
    override fun findID() {}

    override fun initViews() {
        val retry = object : ViewClick {
            override fun onViewClick() {
                onRefresh()
            }
        }
        // Empty, network error and data error views all retry by refreshing from page 1.
        notDataView = SetStateView.emptyView(mContext!!, retry)
        networkErrorView = SetStateView.networkErrorView(mContext!!, retry)
        dataErrorView = SetStateView.datakErrorView(mContext!!, retry)
        enterpriseAdapter = EnterpriseAdapter(R.layout.item_enterprise_material, ArrayList())
        mRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
        // The root view is reused, so the spacing is added only once.
        if (mRecyclerView.itemDecorationCount == 0) {
            // 3 dp of spacing, converted to pixels.
            mRecyclerView.addItemDecoration(SpaceDecoration(DpUtils.convertDpToPixel(3f, mContext!!).toInt()))
        }
        // Scrolling to the end of the grid then calls onLoadMoreRequested.
        enterpriseAdapter.setOnLoadMoreListener(this, mRecyclerView)
        mRecyclerView.adapter = enterpriseAdapter
    }

    override fun setListeners() {
        swipeLayout.setOnRefreshListener(this)
        enterpriseAdapter.setOnItemClickListener { _, _, position ->
            val data = enterpriseAdapter.data[position]
            val intent = Intent()
            intent.setClass(mContext!!, MaterialDetailsActivity::class.java)
            intent.putExtra("mUrl", data.url)
            intent.putExtra("fileName", data.filename)
            intent.putExtra("type", type)
            intent.putExtra("direction", data.direction)
            startActivity(intent)
        }
    }

    override fun initData() {
        // The spinner is turned on here because calling onRefresh directly does not show it.
        swipeLayout.isRefreshing = true
        onRefresh()
    }

    override fun onRefresh() {
        // Paging stays off while page 1 loads, and is on afterwards only while pages remain.
        enterpriseAdapter.setEnableLoadMore(false)
        ApiClient.post(mContext!!, getOkObject(1), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                // The spinner stops on every reply, whatever its content.
                swipeLayout.isRefreshing = false
                try {
                    val material = GsonUtils.parseJSON(s, EnterpriseMaterial::class.java)
                    if (material.status == 1) {
                        // page takes the server's currentPage, not the number that was requested.
                        page = material.list.currentPage.toInt()
                        enterpriseAdapter.setNewData(material.list.data)
                        if (material.list.data.isEmpty()) enterpriseAdapter.setEmptyView(notDataView)
                        // For example, page 1 with lastPage 3 turns paging on, while page 1 with
                        // lastPage 1 leaves it off.
                        enterpriseAdapter.setEnableLoadMore(page < material.list.lastPage)
                    } else {
                        // A status other than 1 shows the server's info and leaves the empty view
                        // in place.
                        ToastUtils.showShort(material.info)
                        enterpriseAdapter.setEmptyView(notDataView)
                    }
                } catch (e: Exception) {
                    // Any parse failure shows the data error view with its retry.
                    enterpriseAdapter.setEmptyView(dataErrorView)
                }
            }

            override fun onError() {
                swipeLayout.isRefreshing = false
                // A network failure or non-2xx reply shows the network error view with its retry.
                enterpriseAdapter.setEmptyView(networkErrorView)
            }
        })
    }

    override fun onLoadMoreRequested() {
        // A refresh would reset the list while a later page is appended.
        swipeLayout.isEnabled = false
        // Asks for the page after the last loaded one, with the same uid and type.
        ApiClient.post(mContext!!, getOkObject(page + 1), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                // Refresh is re-enabled on every outcome.
                swipeLayout.isEnabled = true
                try {
                    val material = GsonUtils.parseJSON(s, EnterpriseMaterial::class.java)
                    if (material.status == 1) {
                        page = material.list.currentPage.toInt()
                        enterpriseAdapter.addData(material.list.data)
                        // For example, page 2 of 3 allows another load, while page 3 of 3 ends
                        // paging.
                        if (page < material.list.lastPage) enterpriseAdapter.loadMoreComplete() else enterpriseAdapter.loadMoreEnd()
                    } else {
                        ToastUtils.showShort(material.info)
                        // The page is not counted; a later load asks for the same page again.
                        enterpriseAdapter.loadMoreFail()
                    }
                } catch (e: Exception) {
                    enterpriseAdapter.loadMoreFail()
                }
            }

            override fun onError() {
                swipeLayout.isEnabled = true
                enterpriseAdapter.loadMoreFail()
            }
        })
    }

    private fun getOkObject(page: Int): OkObject {
        val params = HashMap<String, String>()
        // uid is inherited from BaseFragment.
        params["uid"] = uid
        params["type"] = type.toString()
        params["page"] = page.toString()
        return OkObject(params, "http://api.example/api/user/getMaterial")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // With no argument, getInt returns 0, so the tab shows images.
            type = it.getInt(ARG_TYPE)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (mInflate == null)
            mInflate = inflater.inflate(R.layout.fragment_enterprise_material, container, false)
        (mInflate!!.parent as? ViewGroup)?.removeView(mInflate)
        return mInflate!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init() runs here on every view creation, after the view exists.
        init()
    }

    companion object {
        /** [type]: 1 videos, 0 images. */
        @JvmStatic
        fun newInstance(type: Int) =
                EnterpriseMaterialFragment().apply {
                    // The type is stored in arguments, so it is read back in onCreate after the
                    // fragment is recreated.
                    arguments = Bundle().apply {
                        putInt(ARG_TYPE, type)
                    }
                }
    }
}
