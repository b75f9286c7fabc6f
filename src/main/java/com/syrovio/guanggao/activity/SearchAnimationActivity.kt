/*
 * Searches poster moulds by keyword and shows the matches in a two-column grid, with
 * pull-to-refresh and paged loading as the user scrolls. Each keyword edit calls onRefresh, which
 * resets page to 1 and replaces the list. Scrolling near the end calls onLoadMoreRequested, which
 * advances page and appends the next batch. Both send their request through getOkObject, which
 * reads the shared page and keyword fields at call time. mDataList is kept in step with the
 * adapter's rows so that a tapped position can be looked up in it.
 */
package com.syrovio.guanggao.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.SearchAnimationAdapter
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.SetStateView
import com.syrovio.guanggao.base.utils.StatusBarColor
import com.syrovio.guanggao.interfacepage.ViewClick
import com.syrovio.guanggao.modle.SearchMould
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import kotlinx.android.synthetic.main.activity_search_animation.*

class SearchAnimationActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    // Swipe refresh is disabled while a page loads, so a refresh cannot reset page in the middle
    // of this request. page is raised before getOkObject reads it: after the first page, page
    // becomes 2 and p=2 is sent. If that request fails, page drops back to 1, so a retry asks for
    // page 2 again.
    override fun onLoadMoreRequested() {
        swipeLayout.isEnabled = false
        page++
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                swipeLayout.isRefreshing = false
                try {
                    val searchMould = GsonUtils.parseJSON(s, SearchMould::class.java)
                    if (searchMould.status == 1) {
                        // When total is no more than perPage, every result already fits on the
                        // first page, so loading ends and the footer is hidden. For example, total
                        // 8 with perPage 10 ends here.
                        if (searchMould.mould.total <= searchMould.mould.perPage) {
                            searchAnimationAdapter.loadMoreEnd(true)
                        } else {
                            if (!searchMould.mould.data.isEmpty()) {
                                searchAnimationAdapter.addData(searchMould.mould.data)
                                mDataList.addAll(searchMould.mould.data)
                                searchAnimationAdapter.loadMoreComplete()
                            } else {
                                searchAnimationAdapter.loadMoreEnd()
                            }
                        }
                    } else {
                        ToastUtils.showShort(searchMould.info)
                        // A status other than 1 shows the empty view and rolls page back, so the
                        // next attempt requests the same page.
                        searchAnimationAdapter.emptyView = notDataView
                        page--
                        searchAnimationAdapter.loadMoreFail()
                    }
                } catch (e: Exception) {
                    // A parse failure marks this page as failed so the footer offers a retry of it.
                    page--
                    searchAnimationAdapter.loadMoreFail()
                }
                // Swipe refresh is turned back on after every parsed or failed success answer.
                swipeLayout.isEnabled = true
            }

            // A network failure rolls the page counter back just as a bad status does.
            override fun onError() {
                page--
                searchAnimationAdapter.loadMoreFail()
                swipeLayout.isEnabled = true
            }

        })


    }

    override fun initSP() {
    }

    override fun initIntent() {
    }

    override fun initViews() {
        mDataList = ArrayList()
        // The empty view and both error views retry through onRefresh, so any retry starts again
        // from page 1.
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
        val manager = GridLayoutManager(mContext, 2)
        mRecyclerView.layoutManager = manager
        val space = DpUtils.convertDpToPixel(3f, mContext!!).toInt()
        val spaceDecoration = SpaceDecoration(space)
        // The spacing decoration is added only when the first slot holds none, so a repeated call
        // does not double the gaps.
        if (mRecyclerView.itemDecorationCount > 0) {
            if (mRecyclerView.getItemDecorationAt(0) == null) {
                mRecyclerView.addItemDecoration(spaceDecoration)
            }
        } else {
            mRecyclerView.addItemDecoration(spaceDecoration)
        }
        searchAnimationAdapter = SearchAnimationAdapter(R.layout.item_hot_animation, mDataList)

        // Registers this activity as the adapter's load-more listener, so scrolling near the end
        // calls onLoadMoreRequested.
        searchAnimationAdapter.setOnLoadMoreListener(this, mRecyclerView)

        searchAnimationAdapter.openLoadAnimation()
        mCurrentCounter = searchAnimationAdapter.data.size

        searchAnimationAdapter.notifyDataSetChanged()

        mRecyclerView.adapter = searchAnimationAdapter

    }

    override fun setListeners() {
        imageBack.setOnClickListener {
            finish()
        }

        swipeLayout.setOnRefreshListener(this)

        mRecyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val intent = Intent()
                intent.setClass(mContext!!, PosterDetailsActivity::class.java)
                // position is used as an index into mDataList, so that list must hold the same
                // rows in the same order as the adapter.
                intent.putExtra("id", mDataList[position].id)
                startActivity(intent)
            }

        })

        // Every edit, including clearing the box, starts a new search from page 1 with the current
        // text.
        editKeyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isEmpty()) {
                    imageDelete.visibility = View.INVISIBLE
                } else {
                    imageDelete.visibility = View.VISIBLE
                }
                keyword = s.toString()
                onRefresh()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        imageDelete.setOnClickListener {
            // Clearing the text fires afterTextChanged, which hides this icon and searches with an
            // empty keyword.
            editKeyword.setText("")
        }

    }

    private var mCurrentCounter: Int = 0
    // The page number is 1-based and is sent as the p parameter.
    private var page = 1

    private lateinit var dataErrorView: View
    private lateinit var networkErrorView: View
    private lateinit var notDataView: View

    private lateinit var searchAnimationAdapter: SearchAnimationAdapter
    private lateinit var mDataList: ArrayList<SearchMould.Data>

    // keyword starts as an empty string, and the listener only ever assigns it a string, so the
    // non-null assertion in getOkObject holds.
    private var keyword: String? = ""


    // Builds the request from the current page and keyword, so callers must set page before
    // calling it.
    private fun getOkObject(): OkObject {
        val url = "http://service.example/api/mould/searchMould"
        val params = HashMap<String, String>()
        params["p"] = page.toString()
        params["keyword"] = keyword!!
        return OkObject(params, url)
    }

    override fun initData() {
        onRefresh()

    }

    override fun onRefresh() {
        page = 1
        // Load-more stays off during a refresh and is turned back on only after a status-1 answer.
        // This stops a page-2 request from racing the reset to page 1.
        searchAnimationAdapter.setEnableLoadMore(false)
        // The keyword is captured before the call, so the callback can compare it against the
        // field's value when the answer arrives.
        val sent = keyword
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)

                // The refresh spinner stops even when the answer is about to be dropped.
                swipeLayout.isRefreshing = false
                // An answer for a keyword that has since changed is dropped; the newer search follows.
                if (sent != keyword) return
                try {
                    val searchMould = GsonUtils.parseJSON(s, SearchMould::class.java)
                    if (searchMould.status == 1) {
                        // The adapter takes the new rows, and mDataList is refilled with the same
                        // rows, so tapped positions keep matching.
                        searchAnimationAdapter.setNewData(searchMould.mould.data)
                        mDataList.clear()
                        mDataList.addAll(searchMould.mould.data)
                        mCurrentCounter = searchMould.mould.currentPage.toInt()
                        searchAnimationAdapter.setEnableLoadMore(true)
                    } else {
                        ToastUtils.showShort(searchMould.info)
                        searchAnimationAdapter.emptyView = notDataView
                    }
                } catch (e: Exception) {
                    swipeLayout.isRefreshing = false
                    // A response that cannot be parsed shows the data-error view, while onError
                    // shows the network-error view.
                    searchAnimationAdapter.emptyView = dataErrorView
                }
            }

            override fun onError() {
                swipeLayout.isRefreshing = false
                searchAnimationAdapter.emptyView = networkErrorView
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before init(), because the methods it leads into use views from
        // this layout.
        setContentView(R.layout.activity_search_animation)

        StatusBarColor.setStatusTextColor(true, this)

        init()
    }
}
