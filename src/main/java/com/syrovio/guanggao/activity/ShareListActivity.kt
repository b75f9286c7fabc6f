/*
 * Lets the user search for people by a keyword typed into the phone field, pick matches from a
 * dropdown popup, and pass the chosen ids to ShareModle with the file name and template taken from
 * the intent. Two ShareListAdapter instances work side by side: shareListAdapter shows the search
 * results (shareData) in the popup, and shareSureAdapter shows the chosen people (shareSure) in
 * the main list. Both lists can hold the same Data objects. Toggling a popup row flips its isCheck
 * flag and adds it to or removes it from shareSure. The search, select and confirm handlers all
 * rely on the lists built in initViews and the adapters and popup built in initData.
 */
package com.syrovio.guanggao.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.PopupWindow

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.ShareListAdapter
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.CheckNetwork
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.ShareModle
import com.syrovio.guanggao.modle.ShareBefore
import com.syrovio.guanggao.modle.TemplateJson
import com.jude.easyrecyclerview.decoration.SpaceDecoration

import kotlinx.android.synthetic.main.activity_share_list.*

class ShareListActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    override fun initSP() {

    }

    override fun onRefresh() {
        // Only redraws the chosen list and stops the spinner; no request is made here.
        shareSureAdapter.notifyDataSetChanged()
        swipeLayout.isRefreshing = false
    }

    // Built in showPopupWindow, shown by faq when results arrive, and dismissed on short input, by
    // its button or in onDestroy.
    private var mPopWindow: PopupWindow? = null
    private var fileName: String = ""
    private lateinit var shareData: ArrayList<ShareBefore.Data>
    // Holds the people picked for sharing, kept free of duplicate ids by the add paths in textAll
    // and the popup click handler.
    private lateinit var shareSure: ArrayList<ShareBefore.Data>
    private lateinit var shareSureAdapter: ShareListAdapter
    private lateinit var shareListAdapter: ShareListAdapter
    private lateinit var notDataView: View
    private var templateJson: TemplateJson? = null

    override fun initIntent() {
        fileName = intent.getStringExtra("fileName")
        templateJson = intent.getSerializableExtra("templateJson") as TemplateJson?
    }


    override fun initViews() {
        shareData = ArrayList()
        shareSure = ArrayList()
        titleText.text = "分享"
        titleRight.text = "确定"
        titleRight.visibility = View.VISIBLE
        val linearLayoutManager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = linearLayoutManager
        val mhDecoration = SpaceDecoration(DpUtils.convertDpToPixel(1f, mContext).toInt())
        // A spacing decoration is added only when slot 0 is empty, so the 1dp gap is not stacked
        // on a list that already has one.
        if (mRecyclerView.itemDecorationCount > 0) {
            val itemDecorations = mRecyclerView.getItemDecorationAt(0)
            if (itemDecorations == null) {
                mRecyclerView.addItemDecoration(mhDecoration)
            }
        } else {
            mRecyclerView.addItemDecoration(mhDecoration)
        }
        swipeLayout.setOnRefreshListener(this)
        // Inflated against the list's parent for layout params but left unattached, because it
        // becomes shareSureAdapter's empty view.
        notDataView = layoutInflater.inflate(R.layout.empty_view, mRecyclerView.parent as ViewGroup, false)
        notDataView.setOnClickListener { onRefresh() }
    }

    override fun setListeners() {
        editPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    imageDelete.visibility = View.VISIBLE
                    // A search starts only after more than three characters: "138" sends nothing
                    // and closes the popup, while "1380" calls faq. Each further keystroke sends a
                    // new request.
                    if (s.length > 3) {
                        faq(s.toString())
                    } else {
                        if (mPopWindow != null) {
                            mPopWindow?.dismiss()
                        }
                    }

                } else {
                    imageDelete.visibility = View.INVISIBLE
                }
            }
        })
        imageDelete.setOnClickListener {

            editPhone.setText("")
        }
        imageback.setOnClickListener {
            finish()
        }
        titleRight.setOnClickListener {
            val list = ArrayList<Int>()
            for (i in 0 until shareSure.size) {
                list.add(shareSure[i].id)
            }
            if (list.size == 0) {
                ToastUtils.showShort("请选择分享人")
                return@setOnClickListener
            }
            // Joins the ids by stripping the list brackets, so ids 5 and 12 give "[5, 12]" and
            // then "5, 12", keeping the space after the comma.
            val substring = list.toString().replace("[", "").replace("]", "")
            ShareModle(this@ShareListActivity, templateJson, fileName,
                    substring).thrRun()
        }
        // Checks every search result and adds those not chosen yet to shareSure.
        textAll.setOnClickListener {
            for (i in 0 until shareData.size) {
                shareData[i].isCheck = true
                if (shareSure.none { it.id == shareData[i].id }) {
                    shareSure.add(shareData[i])
                }
            }
            shareListAdapter.notifyDataSetChanged()
            // Redraws the chosen list so the newly added people appear in it.
            onRefresh()
        }
    }

    override fun initData() {
        shareListAdapter = ShareListAdapter(R.layout.item_share_list, shareData)
        shareListAdapter.openLoadAnimation()
        shareSureAdapter = ShareListAdapter(R.layout.item_share_list, shareSure)
        shareSureAdapter.openLoadAnimation()
        // The empty view appears in the main list while nothing has been chosen.
        shareSureAdapter.emptyView = notDataView
        mRecyclerView.adapter = shareSureAdapter
        shareSureAdapter.notifyDataSetChanged()
        shareListAdapter.setOnItemClickListener { adapter, view, position ->
            shareData[position].isCheck = !shareData[position].isCheck
            shareListAdapter.notifyDataSetChanged()
            val list = ArrayList<Int>()
            for (i in 0 until shareSure.size) {
                list.add(shareSure[i].id)
            }
            if (!list.contains(shareData[position].id) && shareData[position].isCheck) {
                shareSure.add(shareData[position])
            } else if (!shareData[position].isCheck) {
                shareSure.removeAll { it.id == shareData[position].id }
            }
            onRefresh()
        }
        shareSureAdapter.setOnItemClickListener { adapter, view, position ->
            shareSure.removeAt(position)
            onRefresh()
        }
        // The spinner is set and then cleared right away by onRefresh. showPopupWindow only builds
        // the popup; faq shows it later.
        swipeLayout.isRefreshing = true
        onRefresh()
        showPopupWindow()
    }

    private fun faq(keyword: String) {
        ApiClient.post(mContext, getOkObject(keyword), object : ApiClient.CallBack {

            // Fills the popup with the server's result list, or shows a toast when the status or
            // the parse fails.
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                // An answer for text that has since changed is dropped; the newer search follows.
                if (keyword != editPhone.text.toString()) return
                try {
                    val shareBefore = GsonUtils.parseJSON(s, ShareBefore::class.java)
                    if (shareBefore.status == 1) {
                        shareData.clear()
                        shareData.addAll(shareBefore.data)
                        shareListAdapter.notifyDataSetChanged()
                        // The popup drops below the title bar only when there are results and
                        // showPopupWindow has already built it.
                        if (shareData.size > 0 && mPopWindow != null) {
                            mPopWindow?.showAsDropDown(findViewById(R.id.viewTitle))
                        }
                    } else {
                        // For any status other than 1, the server's info text is shown instead of
                        // changing the results.
                        ToastUtils.showShort(shareBefore.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                ToastUtils.showShort("网络异常")
            }

        })
    }

    private fun getOkObject(keyword: String): OkObject {
        val url = "http://api.example/api/Massage/share_before"
        val params = HashMap<String, String>()
        // The search is posted with the user's uid and the typed keyword as form fields.
        params["uid"] = uid
        params["keywords"] = keyword
        return OkObject(params, url)
    }

    companion object {

        /**
         * Starts the screen only when a network is connected. Otherwise it shows a toast and does
         * nothing. The two extras it puts are read back by initIntent.
         */
        fun toShareList(mContext: Context, fileName: String, templateJson: TemplateJson?) {
            if (CheckNetwork.isNetworkConnected(mContext)) {
                val intent = Intent(mContext, ShareListActivity::class.java)
                intent.putExtra("fileName", fileName)
                intent.putExtra("templateJson", templateJson)
                mContext.startActivity(intent)
            } else {
                ToastUtils.showShort("当前网络不可用，请检查你的网络设置")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init so the synthetic view references resolve.
        setContentView(R.layout.activity_share_list)
        init()
    }

    override fun onDestroy() {
        // Dismissing the popup before the activity is destroyed keeps a showing window from
        // outliving its activity.
        mPopWindow?.dismiss()
        super.onDestroy()
    }

    private fun showPopupWindow() {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_share_list, null)
        mPopWindow = PopupWindow(contentView)
        mPopWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        mPopWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // This local list belongs to the popup and shadows the activity's main mRecyclerView.
        val mRecyclerView = contentView.findViewById<View>(R.id.mRecyclerView) as RecyclerView
        val btnSure = contentView.findViewById<View>(R.id.btnSure) as Button
        val linearLayoutManager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = linearLayoutManager
        val mhDecoration = SpaceDecoration(DpUtils.convertDpToPixel(1f, mContext).toInt())
        if (mRecyclerView.itemDecorationCount > 0) {
            val itemDecorations = mRecyclerView.getItemDecorationAt(0)
            if (itemDecorations == null) {
                mRecyclerView.addItemDecoration(mhDecoration)
            }
        } else {
            mRecyclerView.addItemDecoration(mhDecoration)
        }
        // The popup shows the search results through shareListAdapter, so initData must have
        // created it before this runs.
        mRecyclerView.adapter = shareListAdapter
        shareListAdapter.notifyDataSetChanged()
        btnSure.setOnClickListener { mPopWindow?.dismiss() }
        mPopWindow?.isOutsideTouchable = true
    }
}
