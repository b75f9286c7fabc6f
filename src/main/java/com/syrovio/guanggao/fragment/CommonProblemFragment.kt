/*
 * Shows a pull-to-refresh list of FAQ entries loaded from the server, and opens an entry's url in
 * a web view when it is tapped. initViews must run before initData, because initData hands news
 * and notDataView to the adapter and then starts the first load. faq posts the uid and, when the
 * status is 1, refills the shared news list in place, so one notify call updates the screen.
 */
package com.syrovio.guanggao.fragment

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.syrovio.guanggao.R
import com.syrovio.guanggao.activity.CurrencyWebviewActivity
import com.syrovio.guanggao.adapter.CommonProblemAdapter
import com.syrovio.guanggao.base.fragment.BaseFragment
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.Faq
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import kotlinx.android.synthetic.main.fragment_common_problem.*

private const val ARG_PARAM1 = "param1"

class CommonProblemFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private var param1: String? = null

    /**
     * The adapter holds this same list object. faq clears and refills it rather than replacing it,
     * so the adapter's data stays current.
     */
    private lateinit var news: ArrayList<Faq.New>
    private lateinit var commonProblemAdapter: CommonProblemAdapter
    /**
     * Called by the swipe gesture and by taps on the empty view; each call sends a new request.
     */
    override fun onRefresh() {
        faq()
    }

    override fun initIntent() {}
    override fun initSP() {}
    override fun findID() {

    }

    override fun initViews() {
        news = ArrayList()

        val manager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = manager

        // Converts 1dp to pixels, and toInt truncates the result, so 2.6 becomes 2.
        val space = DpUtils.convertDpToPixel(1f, mContext!!).toInt()
        val decoration = SpaceDecoration(space)

        // The root view is cached in mInflate and can be set up again, so a decoration is added
        // only when slot 0 is not already taken.
        if (mRecyclerView.itemDecorationCount > 0) {
            val deco = mRecyclerView.getItemDecorationAt(0)
            if (deco == null) {
                mRecyclerView.addItemDecoration(decoration)
            }
        } else {
            mRecyclerView.addItemDecoration(decoration)
        }
        swipeLayout.setOnRefreshListener(this)
        // Inflated with the list's parent for layout params but not attached; the adapter shows it
        // as the empty view while news has no entries.
        notDataView = layoutInflater.inflate(R.layout.empty_view, mRecyclerView.parent as ViewGroup, false)

        notDataView.setOnClickListener {
            onRefresh()
        }

    }

    override fun setListeners() {
    }

    override fun initData() {
        commonProblemAdapter = CommonProblemAdapter(R.layout.item_common_problem, news)
        commonProblemAdapter.openLoadAnimation()
        commonProblemAdapter.emptyView = notDataView
        mRecyclerView.adapter = commonProblemAdapter
        commonProblemAdapter.notifyDataSetChanged()
        // position indexes news directly, which is valid because the adapter shows exactly this
        // list.
        commonProblemAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            CurrencyWebviewActivity.loadUrl(mContext!!, news[position].url, news[position].title)
        }
        // Setting isRefreshing does not fire onRefresh, so the spinner is shown by hand and the
        // load is started explicitly.
        swipeLayout.isRefreshing = true
        onRefresh()
    }

    private fun faq() {
        // Every outcome, whether success, a status other than 1, a parse failure or a network
        // error, stops the spinner.
        ApiClient.post(mContext!!, okObject, object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                swipeLayout.isRefreshing = false
                try {
                    val faq = GsonUtils.parseJSON(s, Faq::class.java)
                    // Any status other than 1 keeps the old entries on screen and shows the
                    // server's info text.
                    if (faq.status == 1) {
                        news.clear()
                        news.addAll(faq.news)
                        commonProblemAdapter.notifyDataSetChanged()

                    } else {
                        ToastUtils.showShort(faq.info)
                    }

                } catch (e: Exception) {
                    // A malformed response leaves news unchanged.
                    swipeLayout.isRefreshing = false
                }
            }

            override fun onError() {
                swipeLayout.isRefreshing = false
            }
        })
    }

    /**
     * Built anew on each access, so the current uid is sent.
     */
    private val okObject: OkObject
        get() {
            val url = "https://api.sample.example/api/service/faq"
            val params = HashMap<String, String>()
            params["uid"] = uid
            return OkObject(params, url)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    private lateinit var notDataView: View
    private var mInflate: View? = null
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        if (mInflate == null) {
            mInflate = inflater.inflate(R.layout.fragment_common_problem, container, false)
        }
        // A view can have only one parent, so a cached view still attached to an old container is
        // detached before it is returned again.
        val parent = mInflate!!.parent
        if (parent is ViewGroup?) {
            parent?.removeView(mInflate)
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
         *
         * @return A new instance of fragment CommonProblemFragment.
         */
        @JvmStatic
        fun newInstance(param1: String) =
                CommonProblemFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                    }
                }
    }
}
