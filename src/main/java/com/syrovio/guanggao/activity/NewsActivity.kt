/*
 * Shows the message screen: a pull-to-refresh list of message categories loaded from the server,
 * plus an FAQ card. The activity and its adapter share the single massageData list. faq() posts
 * the user's uid; when the status is 1 it replaces the list contents in place and notifies the
 * adapter, otherwise it shows the server's info text. initData uses notDataView and massageData,
 * so initViews must run before it. Every response path turns the refresh spinner off.
 */
package com.syrovio.guanggao.activity

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.NewsAdapter
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.MassageIndex
import com.jude.easyrecyclerview.decoration.SpaceDecoration

class NewsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * The swipe gesture, a tap on the empty view and initData all reload through this method.
     */
    override fun onRefresh() {
        faq()
    }

    private lateinit var notDataView: View
    private lateinit var massageData: ArrayList<MassageIndex.Data>;

    override fun initSP() {

    }

    override fun initIntent() {

    }

    override fun initViews() {
        val titleText = findViewById<TextView>(R.id.titleText)
        titleText.text = "消息"

        // The list is created only once, because the adapter keeps this same reference and faq()
        // changes its contents instead of assigning a new list.
        massageData = ArrayList<MassageIndex.Data>()
        val layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager

        val space = DpUtils.convertDpToPixel(1f, mContext!!).toInt()
        val spaceDecoration = SpaceDecoration(space)

        // only add the spacing decoration if none is set yet
        if (findViewById<RecyclerView>(R.id.mRecyclerView).itemDecorationCount > 0) {
            // This slot is read only when at least one decoration exists, and the spacing is added
            // only if it is null.
            var itemDecors = findViewById<RecyclerView>(R.id.mRecyclerView).getItemDecorationAt(0)
            if (itemDecors == null) {
                findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(spaceDecoration)
            }
        } else {
            findViewById<RecyclerView>(R.id.mRecyclerView).addItemDecoration(spaceDecoration)
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).setOnRefreshListener(this)


        // The view is inflated against the list's parent for layout params but is not attached, so
        // the adapter can use it as its empty view.
        notDataView = layoutInflater.inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.mRecyclerView).parent as ViewGroup, false)
        // Tapping the empty placeholder retries the request.
        notDataView.setOnClickListener { onRefresh() }


    }

    override fun setListeners() {

        findViewById<ImageView>(R.id.imageback).setOnClickListener { finish() }

        // The FAQ card opens CustomerServiceCenterActivity.
        findViewById<CardView>(R.id.viewCommonProblem).setOnClickListener {
            var intent = Intent();
            intent.setClass(mContext, CustomerServiceCenterActivity::class.java)
            startActivity(intent)
        }

    }

    private lateinit var newsAdapter:NewsAdapter;

    override fun initData() {
        newsAdapter = NewsAdapter(R.layout.item_news, this.massageData)
        newsAdapter.openLoadAnimation()
        // The empty view is shown while massageData has no items, for example before the first
        // response arrives.
        newsAdapter.setEmptyView(notDataView)
        findViewById<RecyclerView>(R.id.mRecyclerView).adapter = newsAdapter
        newsAdapter.notifyDataSetChanged()


        // Positions map to fixed type codes and titles, so this relies on the server returning the
        // categories in this order; positions above 3 do nothing.
        newsAdapter.setOnItemClickListener { adapter, view, position ->
            when (position){
                0-> MessageActivity.showMessage(mContext,"10","通知")
                1-> MessageActivity.showMessage(mContext,"0","系统消息")
                2-> MessageActivity.showMessage(mContext,"20","潮牌海报机")
                3-> MessageActivity.showMessage(mContext,"30","群发记录")
            }
        }
        // The spinner is turned on here because calling onRefresh() directly does not show it.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = true
        onRefresh()
    }


    private fun faq(){
        ApiClient.post(mContext!!,getOkObject(),object :ApiClient.CallBack{
            override fun onSuccess(resStr: String) {

                LogUtils.e(resStr)
                findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                try {
                    // A parse failure is caught below and keeps the old list.
                    var massage = GsonUtils.parseJSON(resStr,MassageIndex::class.java)
                    if(massage.status == 1){
                        // Clearing and refilling, rather than replacing the list, keeps the
                        // adapter's reference valid.
                        massageData.clear()
                        massageData.addAll(massage.data)
                        newsAdapter.notifyDataSetChanged()
                        // The FAQ texts change only on a successful response.
                        findViewById<TextView>(R.id.textFaqTitle).text = massage.faq.title
                        findViewById<TextView>(R.id.textFaqDes).text = massage.faq.des
                    }else{
                        // On any other status the old list stays and the server's info message is
                        // shown.
                        ToastUtils.showShort(massage.info)
                    }
                }catch (e:Exception){
                    findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
                }

            }
            // On a network error only the spinner stops, and the existing data stays.
            override fun onError() {
                findViewById<SwipeRefreshLayout>(R.id.swipeLayout).isRefreshing = false
            }

        })
    }

    private fun getOkObject(): OkObject {
        var url: String = "http://app.example/api/Massage/index"
        var map = HashMap<String, String>()
        map["uid"] = uid
        return OkObject(map, url)
    }


    /**
     * The layout must be set before init(), because the setup steps look views up with
     * findViewById.
     */
    override  fun onCreate( savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        init()
    }


}
