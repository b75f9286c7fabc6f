/*
 * Feedback history screen: a pull-to-refresh list of the user's answers loaded from the server.
 * initViews creates the answers list and the empty view, and initData passes both to
 * FanKuiJLAdapter before loading starts, so initViews must run first or the lateinit fields throw.
 * Each refresh posts uid, replaces the contents of answers in place and notifies the adapter.
 * Tapping a child view in a row opens an image preview.
 */
package com.syrovio.guanggao.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.FanKuiJLAdapter
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.UserAnswer
import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

import kotlinx.android.synthetic.main.activity_fan_kui_jl.*

import java.util.ArrayList

class FanKuiJLActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    private lateinit var fanKuiJLAdapter: FanKuiJLAdapter;
    private lateinit var answers: ArrayList<UserAnswer.DataBean>
    private lateinit var notDataView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fan_kui_jl)
        init()
    }

    override fun initSP() {

    }

    override fun initIntent() {

    }

    override fun initViews() {
        titleText.text="反馈记录"
        answers = ArrayList()
        val manager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = manager
        // The divider is transparent and dp_10 tall, so it only adds space between rows. No gap is
        // drawn after the last row.
        val itemDecoration = DividerDecoration(ContextCompat.getColor(mContext, R.color.transparent), resources.getDimension(R.dimen.dp_10).toInt(), 0, 0)
        itemDecoration.setDrawLastItem(false)
        mRecyclerView.addItemDecoration(itemDecoration)
        swipeLayout.setOnRefreshListener(this)
        // The parent is passed only for layout params and the view is not attached. Tapping the
        // empty view retries the load.
        notDataView = layoutInflater.inflate(R.layout.empty_view, mRecyclerView.parent as ViewGroup, false)
        notDataView.setOnClickListener { onRefresh() }
    }

    override fun setListeners() {
        imageback.setOnClickListener {
            finish()
        }
        // position indexes answers directly, since the adapter displays that same list. The preview
        // shows that item's single imgs path.
        mRecyclerView.addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                var mediaList=ArrayList<LocalMedia>()
                var selectMedia = LocalMedia()
                selectMedia.path=answers[position].imgs
                mediaList.add(selectMedia)
                // The preview opens at index 0 of the one-item list built above.
                PictureSelector.create(this@FanKuiJLActivity)
                        .themeStyle(R.style.picture_default_style)
                        .openExternalPreview(0, mediaList)
            }
        })
    }

    override fun initData() {
        // The adapter is given answers itself, so userAnswer refills this list in place and then
        // notifies.
        fanKuiJLAdapter = FanKuiJLAdapter(R.layout.item_fankui_jl, answers)
        fanKuiJLAdapter.openLoadAnimation()
        fanKuiJLAdapter.setEmptyView(notDataView)
        mRecyclerView.adapter = fanKuiJLAdapter
        // The adapter has no data yet, so at first it shows notDataView until the first response
        // fills answers.
        fanKuiJLAdapter.notifyDataSetChanged()
        fanKuiJLAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

            }
        })
        // Setting isRefreshing from code does not call the listener, so the spinner is turned on
        // here and onRefresh is called directly.
        swipeLayout.isRefreshing = true
        onRefresh()
    }

    override fun onRefresh() {
        userAnswer()
    }

    private fun userAnswer() {
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(response: String) {
                LogUtils.e(response)
                // The spinner is stopped on every path: success, a parse failure in the catch
                // below, and onError.
                swipeLayout.isRefreshing = false
                try {
                    val bean = GsonUtils.parseJSON(response, UserAnswer::class.java)
                    if (bean.status == 1) {
                        // The old items are cleared only when the status is 1. On any other status
                        // the previous list stays and only the info toast is shown.
                        answers.clear()
                        answers.addAll(bean.data)
                        fanKuiJLAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(bean.info)
                    }
                } catch (e: Exception) {
                    // A response that fails to parse only stops the spinner. No message is shown
                    // and the list is left as it was.
                    swipeLayout.isRefreshing = false
                }

            }

            override fun onError() {
                swipeLayout.isRefreshing = false
            }
        })
    }

    private fun getOkObject(): OkObject {
        val url = "https://api.example/api/user/answer"
        val params = java.util.HashMap<String, String>()
        // uid is the only parameter, so the server decides which user's feedback is returned.
        params["uid"] = uid
        return OkObject(params, url)
    }

}
