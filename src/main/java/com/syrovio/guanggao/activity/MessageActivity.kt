/*
 * Shows one category of server messages in a pull-to-refresh list, and turns a tapped message that
 * has a url into a local template. showMessage checks the network and starts the screen with
 * "type" and "title" extras. initData picks the row layout for the type and loads the list through
 * onRefresh and faq. faq refills massageData, the same list the adapter was built with. A tap runs
 * a chain of callbacks: download a zip, unzip it under external storage, register it with
 * getMould, then open LocalDetailsActivity.
 */
package com.syrovio.guanggao.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.MessageAdapter
import com.syrovio.guanggao.base.MyApplication
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.CheckNetwork
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.Massage
import com.zalrivio.remote.ZipUtil
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import kotlinx.android.synthetic.main.activity_message.*

class MessageActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {
    private var type = "0"
    private var title = "消息"
    private lateinit var messageAdapter: MessageAdapter
    private lateinit var massageData: ArrayList<Massage.Data>
    private lateinit var notDataView: View
    override fun initSP() {

    }

    override fun initIntent() {
        // Both values come from the extras that showMessage puts on the intent; type is also sent
        // with every list request.
        type = intent.getStringExtra("type")
        title = intent.getStringExtra("title")
    }

    override fun initViews() {
        titleText.text = title
        massageData = arrayListOf()
        val linearLayoutManager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = linearLayoutManager
        // The gap between rows is 1dp converted to pixels for the current screen density.
        val spaceDecoration = SpaceDecoration(DpUtils.convertDpToPixel(1f, mContext).toInt())
        // The spacing decoration is added only when slot 0 holds no decoration, so running this
        // again does not stack extra gaps.
        if (mRecyclerView.itemDecorationCount > 0) {
            val itemDecorations = mRecyclerView.getItemDecorationAt(0)
            if (itemDecorations == null)
                mRecyclerView.addItemDecoration(spaceDecoration)
        } else {
            mRecyclerView.addItemDecoration(spaceDecoration)
        }
        swipeLayout.setOnRefreshListener(this)

        // Inflated with the list's parent for layout params but not attached (false); the adapter
        // shows it when the list is empty, and tapping it reloads.
        notDataView = layoutInflater.inflate(
            R.layout.empty_view,
            mRecyclerView.parent as ViewGroup,
            false
        )
        notDataView.setOnClickListener {
            onRefresh()
        }
    }

    override fun setListeners() {
        imageback.setOnClickListener {
            finish()
        }
    }

    override fun initData() {
        // The type chooses the row layout: "0" and "10" share item_message1, "20" uses
        // item_message3 and "30" uses item_message2. The adapter also receives the type.
        when (type) {
            "0" -> messageAdapter = MessageAdapter(R.layout.item_message1, massageData, type)
            "10" -> messageAdapter = MessageAdapter(R.layout.item_message1, massageData, type)
            "20" -> messageAdapter = MessageAdapter(R.layout.item_message3, massageData, type)
            "30" -> messageAdapter = MessageAdapter(R.layout.item_message2, massageData, type)
        }

        messageAdapter.openLoadAnimation()
        messageAdapter.setEmptyView(notDataView)
        mRecyclerView.adapter = messageAdapter
        messageAdapter.notifyDataSetChanged()
        // Only rows with a non-empty url start a download. The base name joins the current
        // milliseconds and the uid as text, for example times 1234 and uid "7" give "12347".
        messageAdapter.setOnItemClickListener { _, _, position ->
            if (!TextUtils.isEmpty(massageData[position].url)) {
                val times = System.currentTimeMillis()
                val fileName = times.toString() + uid
                showDialog("下载中..")
                // The file is saved as "<name>.zip" under "guangaoji". The string passed to
                // onSuccess is handed on as the archive path to unzip, and the row's img becomes
                // the template cover.
                ApiClient.downLoadFile(mContext, massageData[position].url, "guangaoji", fileName + ".zip", object : ApiClient.CallBack {
                    override fun onSuccess(s: String) {
                        dismissDialog()
                        ToastUtils.showShort("下载成功")
                        decompression(massageData[position].img, s, fileName)
                    }

                    override fun onError() {
                        dismissDialog()
                        ToastUtils.showShort("下载失败")
                    }
                })

            }

        }
        // Taps on child views inside a row only show a toast.
        messageAdapter.setOnItemChildClickListener { adapter, view, position -> ToastUtils.showShort("text") }

        // The spinner is switched on by hand because calling onRefresh directly does not show it.
        swipeLayout.isRefreshing = true
        onRefresh()
    }

    override fun onRefresh() {
        faq()
    }

    // Posts uid and type to the message endpoint. On status 1 the list is cleared and refilled in
    // place, so the adapter keeps the same list and only needs notifyDataSetChanged. Any other
    // status shows the server's info. A parse failure or a network error only stops the spinner.
    private fun faq() {
        ApiClient.post(mContext, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                swipeLayout.isRefreshing = false
                try {
                    val parseJSON = GsonUtils.parseJSON<Massage>(s, Massage::class.java)
                    if (parseJSON.status == 1) {
                        massageData.clear()
                        massageData.addAll(parseJSON.data)
                        messageAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(parseJSON.info)
                    }
                } catch (e: Exception) {
                    swipeLayout.isRefreshing = false
                }
            }

            override fun onError() {
                swipeLayout.isRefreshing = false
            }
        })
    }

    // Unpacks the downloaded template archive, then registers it and removes the zip
    fun decompression(cover: String, fileString: String,filename:String) {
        // Extracts into "guangaoji/<filename>", a folder named like the zip but without ".zip".
        ZipUtil.unzip(fileString, Environment.getExternalStorageDirectory().toString() + "/guangaoji/"+filename, object : ZipUtil.UnZipInterface {
            override fun zipStart() {
                showDialog("解压中..")
            }

            override fun zipSuccess() {
                dismissDialog()
                getMould(cover,filename)
            }

            override fun zipFail() {
                dismissDialog()
                ToastUtils.showShort("解压失败")
            }

            override fun zipEnd() {
                // Removes the downloaded archive, using the same folder and "<filename>.zip" name
                // given to downLoadFile.
                FileUtils.delete(Environment.getExternalStorageDirectory().toString() + "/guangaoji/"+filename+".zip")
            }
        })
    }

    // Registers the unzipped folder and its cover with the server. On status 1 it sets the
    // application's local flag to 1 and opens LocalDetailsActivity on that folder with direction
    // 1, id "0" and an empty poster_id. A parse failure shows a data-error toast, and a network
    // failure shows a network-error toast.
    private fun getMould(cover:String,fileName: String) {
        showDialog("保存模板")
        ApiClient.post(mContext!!, getOkObject(cover,fileName), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                dismissDialog()
                try {
                    val parseJSON = GsonUtils.parseJSON<CurrencyJson>(s, CurrencyJson::class.java)
                    if (parseJSON.status == 1) {
                        ToastUtils.showShort("保存成功")
                        MyApplication.instance.set_local(1)
                        val intent = Intent()
                        intent.setClass(mContext!!, LocalDetailsActivity::class.java)
                        intent.putExtra("direction",1)
                        intent.putExtra("fileName",fileName)
                        intent.putExtra("id","0")
                        intent.putExtra("poster_id","")
                        startActivity(intent)
                    } else {
                        ToastUtils.showShort(parseJSON.info)
                    }
                } catch (e: Exception) {
                    dismissDialog()
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络错误")
            }
        })
    }

    // Builds the template-registration request. The no-argument overload below builds the
    // message-list request.
    private fun getOkObject(cover:String, fileName: String): OkObject {
        val url = "http://pop.app.example/api/poster/appMould"
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["filename"] = fileName
        params["cover"] = cover
        // Sent as a fixed "1", matching the direction extra that getMould passes to
        // LocalDetailsActivity.
        params["direction"] = "1"
        params["type"] = "0"
        params["uploading"] = "0"
        params["mid"] = "0"
        return OkObject(params, url)
    }

    private fun getOkObject(): OkObject {
        val url = "http://pop.app.example/api/Massage/msg"
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["type"] = type
        return OkObject(params, url)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        init()
    }

    companion object {
        /**
         * Starts the screen only when a network is connected; otherwise it shows a toast and
         * nothing is opened.
         */
        fun showMessage(mContext: Context, type: String, title: String) {
            if (CheckNetwork.isNetworkConnected(mContext)) {
                val intent = Intent(mContext, MessageActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("title", title)
                mContext.startActivity(intent)
            } else {
                ToastUtils.showShort("当前网络不可用，请检查你的网络设置")
            }
        }
    }
}
