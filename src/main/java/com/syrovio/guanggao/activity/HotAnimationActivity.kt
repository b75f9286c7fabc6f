/*
 * Shows a searchable, paged two-column grid of items for the category id passed in the intent,
 * fetched from a remote list endpoint. onRefresh loads page 1 and replaces the list, and
 * onLoadMoreRequested appends the next page. Both build their request with getOkObject, which
 * reads the shared page and keyword fields, so callers must set those first. Each edit of the
 * search box stores the keyword and starts a new refresh, and the three state views also retry by
 * refreshing. mDataList is kept in step with the adapter by hand so that item clicks can look up
 * the clicked id by position.
 */
package com.syrovio.guanggao.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.HotAnimationAdapter
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.SetStateView
import com.syrovio.guanggao.base.utils.StatusBarColor
import com.syrovio.guanggao.interfacepage.ViewClick
import com.syrovio.guanggao.modle.MouldGetlist
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import kotlinx.android.synthetic.main.activity_hot_animation.*

class HotAnimationActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {
    private lateinit var hotAnimationAdapter: HotAnimationAdapter
    private lateinit var mDataList: ArrayList<MouldGetlist.Data>
    private var mCurrentCounter: Int = 0
    private lateinit var title: String
    private lateinit var cid: String
    // Starts empty, so the first request sends an empty keyword.
    private var keyword = ""
    // One-based page number, sent as the "p" parameter.
    private var page = 1
    // These three views are built in initViews and shown as the adapter's empty view, and tapping
    // any of them calls onRefresh.
    private lateinit var dataErrorView: View
    private lateinit var networkErrorView: View
    private lateinit var notDataView: View
    override fun onLoadMoreRequested() {
        // Pull-to-refresh is switched off while a page loads so that a refresh cannot overlap it.
        // Both callbacks switch it back on.
        swipeLayout.isEnabled = false
        // The page is bumped before getOkObject() so the request asks for the next page. Each
        // failure path steps it back, so a retry asks for the same page again.
        page++
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(json: String) {
                LogUtils.e(json)
                swipeLayout.isRefreshing = false
                swipeLayout.isEnabled = true
                try {
                    val list = GsonUtils.parseJSON(json, MouldGetlist::class.java)
                    if (list.status == 1){
                        // When one page holds the whole result, for example perPage 10 and total
                        // 8, nothing is appended and the end footer is hidden.
                        if (list.list.perPage>=list.list.total){
                            hotAnimationAdapter.loadMoreEnd(true)
                            return
                        }
                        // An empty page while the total still exceeds one page means the end has
                        // been reached.
                        if (list.list.data.isEmpty()){
                            hotAnimationAdapter.loadMoreEnd()
                        }else{
                            // The page goes into both the adapter and mDataList so click positions
                            // keep matching ids.
                            hotAnimationAdapter.addData(list.list.data)
                            mDataList.addAll(list.list.data)
                            hotAnimationAdapter.loadMoreComplete()
                        }
                    }else{
                        // A status other than 1 shows the server's message and marks the load as
                        // failed so it can be retried.
                        ToastUtils.showShort(list.info)
                        hotAnimationAdapter.setEmptyView(notDataView)
                        page--
                        hotAnimationAdapter.loadMoreFail()
                    }
                } catch (e: Exception) {
                    //todo 这里出现了数据请求错误
                    page--
                    hotAnimationAdapter.loadMoreFail()
                }
            }

            // Network failure re-enables pull-to-refresh and steps the page back for a retry.
            override fun onError() {
                swipeLayout.isEnabled = true
                page--
                hotAnimationAdapter.loadMoreFail()
            }
        })
    }

    override fun onRefresh() {
        page = 1
        // Load-more stays off until a refresh succeeds, so scrolling cannot append to a list that
        // is being replaced.
        hotAnimationAdapter.setEnableLoadMore(false)
        // Captures the keyword at send time. If "a" and then "ab" are sent and the answer for "a"
        // arrives last, sent is "a" but keyword is "ab", so that answer is ignored.
        val sent = keyword
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(json: String) {
                LogUtils.e(json)
                swipeLayout.isRefreshing = false
                // An answer for a keyword that has since changed is dropped; the newer search follows.
                if (sent != keyword) return
                try {
                    val list = GsonUtils.parseJSON(json, MouldGetlist::class.java)
                    if (list.status == 1 ){
                        // Replaces the adapter's items, and mDataList is refilled to match for the
                        // click lookup.
                        hotAnimationAdapter.setNewData(list.list.data)
                        mDataList.clear()
                        mDataList.addAll(list.list.data)
                        mCurrentCounter = list.list.currentPage.toInt()
                        hotAnimationAdapter.setEnableLoadMore(true)
                    }else{
                        ToastUtils.showShort(list.info)
                        hotAnimationAdapter.setEmptyView(notDataView)
                    }
                } catch (e: Exception) {

                    //todo 这里出现了数据请求错误
                    swipeLayout.isRefreshing = false
                    // A parse failure shows the data error view, whose tap retries.
                    hotAnimationAdapter.setEmptyView(dataErrorView)
                }
            }

            override fun onError() {
                swipeLayout.isRefreshing = false
                // A network failure shows the network error view, whose tap retries.
                hotAnimationAdapter.setEmptyView(networkErrorView)

            }
        })
    }

    override fun initSP() {

    }

    override fun initIntent() {
        // Both extras must be present, since they are assigned to non-null properties. title fills
        // the header and the "id" extra is sent as cid with every request.
        title = intent.getStringExtra("title")
        cid = intent.getStringExtra("id")
    }

    override fun initViews() {
        titleText.text = title
        mDataList = ArrayList()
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
        val layoutManager: GridLayoutManager = GridLayoutManager(mContext, 2)
        mRecyclerView.layoutManager = layoutManager
        // Spacing of 3dp, converted to pixels for this screen.
        val itemDecoration: SpaceDecoration = SpaceDecoration(DpUtils.convertDpToPixel(3f, mContext!!).toInt())
        // The spacing is added only when no decoration exists or the first slot is null, so
        // repeated setup does not stack gaps.
        if (mRecyclerView.itemDecorationCount > 0) {
            if (mRecyclerView.getItemDecorationAt(0) == null) {
                mRecyclerView.addItemDecoration(itemDecoration)
            }
        } else {
            mRecyclerView.addItemDecoration(itemDecoration)
        }
        // The adapter starts on mDataList, which is empty here, so mCurrentCounter below starts at
        // 0.
        hotAnimationAdapter = HotAnimationAdapter(R.layout.item_hot_animation, mDataList)
        // Binds this activity's onLoadMoreRequested to scrolling to the end of mRecyclerView.
        hotAnimationAdapter.setOnLoadMoreListener(this, mRecyclerView)
        hotAnimationAdapter.openLoadAnimation()
        mCurrentCounter = hotAnimationAdapter.data.size
        hotAnimationAdapter.notifyDataSetChanged()
        mRecyclerView.adapter = hotAnimationAdapter
    }

    override fun setListeners() {
        swipeLayout.setOnRefreshListener(this)
        mRecyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                //item ==》动画详情
                var intent = Intent()
                intent.setClass(mContext!!, PosterDetailsActivity::class.java)
                // position indexes mDataList, which is why every load also updates it.
                intent.putExtra("id", mDataList[position].id)
                startActivity(intent)
            }
        })

        imageback.setOnClickListener { finish() }

        editKeyword.addTextChangedListener(object : TextWatcher{
            // Every change, including clearing the box, stores the text and reloads page 1. Fast
            // typing sends one request per change, and the sent check in onRefresh drops outdated
            // answers.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()){
                    // INVISIBLE keeps the icon's space, so the layout does not shift while typing.
                    imageDelete.visibility = View.INVISIBLE
                }else{
                    imageDelete.visibility = View.VISIBLE
                }
                keyword = s.toString()
                onRefresh()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })
        // Setting empty text fires afterTextChanged, which clears keyword and refreshes.
        imageDelete.setOnClickListener {
            //清空
            editKeyword.setText("")
        }

    }
    override fun initData() {
        // The first load is a refresh at page 1 with an empty keyword.
        onRefresh()
    }

    // Reads cid, page and keyword at call time, so onLoadMoreRequested increments page before
    // calling it and onRefresh resets page before calling it.
    private fun getOkObject():OkObject{
        val url = "http://api.example/api/mould/getlist"
        val params = HashMap<String, String>()
        params["cid"] = cid
        params["p"] = page.toString()
        params["keyword"] = keyword
        return OkObject(params, url)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before init() so that the synthetic view references used in setup
        // resolve.
        setContentView(R.layout.activity_hot_animation)
        StatusBarColor.setStatusTextColor(true, this)
        init()
    }

}
