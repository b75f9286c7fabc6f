/*
 * Lists the current user's templates in a two-column grid and opens the tapped one. onRefresh
 * posts the uid to getAppMould and copies the reply into mDataList, which the adapter shows. If
 * the reply fails, is empty or cannot be parsed, a state view with a retry action is shown
 * instead. A tap first checks for an extracted copy on external storage. If none is found,
 * openMould asks getMouldUrl for the zip's URL, loadZip downloads and extracts it, and
 * startDetails then opens LocalDetailsActivity. Each of the three network steps shows a dialog and
 * dismisses it in every callback.
 */
package com.syrovio.guanggao.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.activity.LocalDetailsActivity
import com.syrovio.guanggao.adapter.LocalAdapter
import com.syrovio.guanggao.base.MyApplication
import com.syrovio.guanggao.base.fragment.BaseFragment
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.SetStateView
import com.syrovio.guanggao.interfacepage.ViewClick
import com.syrovio.guanggao.modle.GetAppMould
import com.syrovio.guanggao.modle.GetMouldUrl
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.zalrivio.remote.ZipUtil
import kotlinx.android.synthetic.main.fragment_local.*
import java.io.File

/**
 * Bundle key shared by newInstance, which writes the argument, and onCreate, which reads it back.
 */
private const val ARG_PARAM1 = "param1"

/**
 * The user's templates (registered by appMould). A tap opens one in LocalDetailsActivity, after
 * downloading and extracting it into guangaoji/<filename> when it is not there yet.
 */
class LocalFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    private var param1: String? = null
    private var mInflate: View? = null
    /**
     * Backing list handed to the adapter; refreshes clear and refill it in place, so the adapter
     * keeps seeing the same list object.
     */
    private lateinit var mDataList: ArrayList<GetAppMould.Data>
    private lateinit var localAdapter: LocalAdapter
    /**
     * Each state view is built once in initViews, and its retry action calls onRefresh.
     */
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
        notDataView = SetStateView.emptyView(mContext!!, retry)
        networkErrorView = SetStateView.networkErrorView(mContext!!, retry)
        dataErrorView = SetStateView.datakErrorView(mContext!!, retry)
        mDataList = ArrayList()
        localAdapter = LocalAdapter(R.layout.item_local, mDataList)
        mRecyclerView.layoutManager = GridLayoutManager(mContext, 2)
        // The root view is reused, so the spacing is added only once.
        if (mRecyclerView.itemDecorationCount == 0) {
            mRecyclerView.addItemDecoration(SpaceDecoration(DpUtils.convertDpToPixel(3f, mContext!!).toInt()))
        }
        mRecyclerView.adapter = localAdapter
    }

    override fun setListeners() {
        swipeLayout.setOnRefreshListener(this)
        // position indexes mDataList, the same list the adapter draws from.
        localAdapter.setOnItemClickListener { _, _, position -> openMould(mDataList[position]) }
    }

    override fun initData() {
        // Setting isRefreshing from code does not fire the refresh listener, so the spinner is
        // shown by hand and onRefresh is called directly.
        swipeLayout.isRefreshing = true
        onRefresh()
    }

    override fun onRefresh() {
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                // The spinner stops as soon as any reply arrives, before parsing can fail.
                swipeLayout.isRefreshing = false
                try {
                    val appMould = GsonUtils.parseJSON(s, GetAppMould::class.java)
                    // Only status 1 replaces the list; any other status shows info and keeps the
                    // previous items.
                    if (appMould.status == 1) {
                        mDataList.clear()
                        mDataList.addAll(appMould.data)
                        // An empty list installs the no-data view; notifyDataSetChanged then
                        // redraws the grid with the new items.
                        if (mDataList.isEmpty()) localAdapter.setEmptyView(notDataView)
                        localAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(appMould.info)
                        localAdapter.setEmptyView(notDataView)
                    }
                } catch (e: Exception) {
                    // A parse failure or any other exception inside the block shows the data-error
                    // view, and the list is left as it was.
                    localAdapter.setEmptyView(dataErrorView)
                }
            }

            override fun onError() {
                swipeLayout.isRefreshing = false
                localAdapter.setEmptyView(networkErrorView)
            }
        })
    }

    private fun getOkObject(): OkObject {
        val params = HashMap<String, String>()
        params["uid"] = uid
        return OkObject(params, "http://api.example/api/mould/getAppMould")
    }

    /**
     * With filename "a", the path is <external storage>/guangaoji/a; mouldDir("") gives the
     * guangaoji folder itself.
     */
    private fun mouldDir(filename: String) = Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + filename

    /** An extracted index.html means the template is already here; otherwise its zip is fetched first. */
    private fun openMould(item: GetAppMould.Data) {
        if (FileUtils.isFileExists(mouldDir(item.filename) + "/index.html")) {
            startDetails(item)
            return
        }
        // The server's filename names the folder and the zip: both must stay inside guangaoji.
        val base = File(mouldDir("")).canonicalPath + File.separator
        // With base ".../guangaoji/", the filename "a" passes because both ".../guangaoji/a" and
        // ".../guangaoji/a.zip" start with base. "../x" resolves outside guangaoji and fails. An
        // empty filename also fails, because it resolves to ".../guangaoji" without the trailing
        // separator.
        val inside = listOf("", ".zip").all { File(mouldDir(item.filename) + it).canonicalPath.startsWith(base) }
        if (TextUtils.isEmpty(item.filename) || !inside) {
            ToastUtils.showShort("数据异常")
            return
        }
        // Every branch of the callback below dismisses this dialog.
        showDialog("")
        val params = HashMap<String, String>()
        // Sent empty here, just as startDetails passes an empty poster_id.
        params["poster_id"] = ""
        params["filename"] = item.filename
        ApiClient.post(mContext!!, OkObject(params, "http://api.adposter.example/api/poster/getMouldUrl"), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                try {
                    val mouldUrl = GsonUtils.parseJSON(s, GetMouldUrl::class.java)
                    if (mouldUrl.status == 1) loadZip(item, mouldUrl.url) else ToastUtils.showShort(mouldUrl.info)
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络错误")
            }
        })
    }

    private fun loadZip(item: GetAppMould.Data, mUrl: String) {
        showDialog("下载中..")
        // The zip is saved as guangaoji/<filename>.zip, the same path zipEnd deletes.
        ApiClient.downLoadFile(mContext!!, mUrl, "guangaoji", item.filename + ".zip", object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                // The string given to onSuccess is used as the downloaded zip's path. The zip is
                // extracted into guangaoji/<filename>, where openMould later looks for index.html.
                ZipUtil.unzip(s, mouldDir(item.filename), object : ZipUtil.UnZipInterface {
                    override fun zipStart() {
                        showDialog("解压中..")
                    }

                    override fun zipSuccess() {
                        dismissDialog()
                        startDetails(item)
                    }

                    override fun zipFail() {
                        dismissDialog()
                        ToastUtils.showShort("解压失败")
                    }

                    // Deleting the zip leaves only the extracted folder. If extraction failed, the
                    // next tap finds no index.html and downloads the zip again.
                    override fun zipEnd() {
                        FileUtils.delete(mouldDir(item.filename) + ".zip")
                    }
                })
            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("下载失败")
            }
        })
    }

    /** No machine is chosen here, so poster_id is empty and the details screen asks for one when sending. */
    private fun startDetails(item: GetAppMould.Data) {
        MyApplication.instance.set_local(0)
        val intent = Intent()
        intent.setClass(mContext!!, LocalDetailsActivity::class.java)
        intent.putExtra("direction", item.direction)
        // The id is passed as text, not as a number.
        intent.putExtra("id", item.id.toString())
        intent.putExtra("fileName", item.filename)
        intent.putExtra("poster_id", "")
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept in the field and reused when the fragment's view is created
        // again.
        if (mInflate == null)
            mInflate = inflater.inflate(R.layout.fragment_local, container, false)
        (mInflate!!.parent as? ViewGroup)?.removeView(mInflate)
        return mInflate!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String) =
                LocalFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                    }
                }
    }
}
