/*
 * Shows the users the current user has authorized on their ad machines, and lets the user add or
 * remove those authorizations. authorList fills mDataList, which the adapter wraps, so each reply
 * clears and refills that same list and then notifies the adapter. Adding starts from the header's
 * phone prompt. startSearch then loads the user's machines, a multi-choice dialog stores the
 * picked indices in whichs, and author sends the phone with the joined machine ids. Removing goes
 * through a confirm dialog to authorDel. Every successful bind or unbind calls onRefresh, the same
 * reload used by pull-to-refresh.
 */
package com.syrovio.guanggao.activity

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.ViewGroup
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.GravityEnum
import com.afollestad.materialdialogs.MaterialDialog
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.adapter.AuthorizationAdapter
import com.syrovio.guanggao.base.activity.BaseActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.view.TwoButtonEditDialog
import com.syrovio.guanggao.modle.AuthorList
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.Myposter
import com.jude.easyrecyclerview.decoration.DividerDecoration
import kotlinx.android.synthetic.main.activity_authorization_settings.*

class AuthorizationSettingsActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    // Backing list handed to the adapter when it is built; authorList changes it in place instead
    // of replacing it, so the adapter keeps showing the current rows.
    internal var mDataList: ArrayList<AuthorList.X>? = ArrayList()
    private lateinit var authorizationAdapter: AuthorizationAdapter

    // Pull-to-refresh, the first load and each successful bind or unbind all end here, so rows are
    // reloaded from the server rather than patched locally.
    override fun onRefresh() {
        authorList()
    }

    override fun initSP() {

    }

    override fun initIntent() {

    }

    override fun initViews() {
        titleText.text = "授权设置"

        val mLayoutManager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = mLayoutManager

        // Adds a 7 dp gap between rows, converted to pixels for the device density, with no color
        // or insets; setDrawLastItem(false) leaves out the gap after the final row.
        val itemDecoration = DividerDecoration(
                0,
                DpUtils.convertDpToPixel(7f, mContext).toInt(),
                0, 0)
        itemDecoration.setDrawLastItem(false)
        mRecyclerView.addItemDecoration(itemDecoration)

        swipeLayout.setOnRefreshListener(this)

        authorizationAdapter = AuthorizationAdapter(R.layout.item_authorization, mDataList!!)
        authorizationAdapter.openLoadAnimation();
        // The header is inflated with the RecyclerView's parent only to get layout params and is
        // not attached there; the adapter shows it above the rows, and tapping it opens the phone
        // prompt.
        val top = layoutInflater.inflate(R.layout.header_authorization, mRecyclerView.parent as ViewGroup, false)
        authorizationAdapter.addHeaderView(top)

        top.setOnClickListener {
            val myDialog = TwoButtonEditDialog(mContext!!, "请输入电话", "", "请输入电话", "取消", "确定", 2)
            myDialog.setClicklistener(object : TwoButtonEditDialog.ClickListenerInterface {
                override fun doConfirm(intro: String) {
                    myDialog.dismiss()
                    // Empty input just closes the prompt without loading any machines.
                    if (!TextUtils.isEmpty(intro)) {
                        startSearch(intro)
                    }
                }

                override fun doCancel() {
                    myDialog.dismiss()
                }
            })
            myDialog.show()
        }

        authorizationAdapter?.run {
            // A child click asks for confirmation, then unbinds using the uid of the mDataList
            // entry at the reported position.
            setOnItemChildClickListener { adapter, view, position ->
                AlertDialog.Builder(this@AuthorizationSettingsActivity)
                        .setTitle("提示")
                        .setMessage("确定解除该用户的所有绑定？")
                        .setPositiveButton("确定") { dialog, _ ->
                            dialog.dismiss()
                            authorDel(mDataList!![position].uid.toString())
                        }.setNegativeButton("取消") { dialog, _ ->
                            dialog.dismiss()
                        }.create().show()
            }
        }

        authorizationAdapter.notifyDataSetChanged()
        mRecyclerView.adapter = authorizationAdapter
    }

    override fun setListeners() {
        imageback.setOnClickListener { finish() }
    }

    // The first load reuses the refresh path.
    override fun initData() {
        onRefresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authorization_settings)
        init()
    }

    /**
     * 获取授权列表
     */
    private fun authorList() {
        // Each outcome turns off the refresh spinner: success, a parse failure and a network
        // error.
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                swipeLayout.isRefreshing = false
                try {
                    val bean = GsonUtils.parseJSON(s, AuthorList::class.java)
                    // Status 1 means success; any other status shows the server's info text and
                    // leaves the current rows unchanged.
                    if (bean.status == 1) {
                        mDataList!!.clear()
                        mDataList!!.addAll(bean.list)
                        authorizationAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.showShort(bean.info)
                    }
                } catch (e: Exception) {
                    swipeLayout.isRefreshing = false
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                swipeLayout.isRefreshing = false
                ToastUtils.showShort("网络异常")
            }
        })
    }

    // The list request carries only the current uid.
    private fun getOkObject(): OkObject {
        val url = "https://adserver.example/api/poster/authorList"
        val map = HashMap<String, String>()
        map["uid"] = uid
        return OkObject(map, url)
    }

    // Indices picked in the machine dialog. They point into the filtered datas list built in
    // startSearch, not into the server's full list. The multi-choice callback sets them and the
    // positive button reads them.
    internal lateinit var whichs: Array<Int>
    /**
     * 绑定
     */
    internal fun author(phone: String, pid: String) {
        // pid is a comma-separated string of machine ids. The reply is parsed as AuthorList only
        // to read status and info.
        showDialog("绑定中")
        ApiClient.post(mContext!!, getAuthorOkObject(phone, pid), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                LogUtils.e(s)
                try {
                    val bean = GsonUtils.parseJSON(s, AuthorList::class.java)
                    if (bean.status == 1) {
                        ToastUtils.showShort("绑定成功！")
                        onRefresh()
                    } else {
                        ToastUtils.showShort(bean.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }

            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络异常")
            }
        })
    }

    private fun getAuthorOkObject(phone: String, pid: String): OkObject {
        val url = "https://adserver.example/api/poster/author"
        val map = HashMap<String, String>()
        map["uid"] = uid
        map["phone"] = phone
        map["pid"] = pid
        return OkObject(map, url)
    }

    internal fun startSearch(phone: String) {
        // Progress dialog with empty text; both callbacks dismiss it first, before the reply is
        // parsed.
        showDialog("")
        ApiClient.post(mContext, getSearchOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                LogUtils.e(s)
                try {
                    val bean = GsonUtils.parseJSON(s, Myposter::class.java)
                    if (bean.status == 1) {
                        // Only machines whose type equals that literal are offered. items holds
                        // their names and datas the same entries at matching indices, so a dialog
                        // index maps straight back to a machine.
                        val items: MutableList<String?> = ArrayList()
                        val datas: MutableList<Myposter.Data> = ArrayList()
                        for (i in bean.data.indices) {
                            if (bean.data[i].type == "管理员") {
                                items.add(bean.data[i].name)
                                datas.add(bean.data[i])
                            }
                        }
                        // autoDismiss(false) keeps the dialog open when a button is pressed, so
                        // the onAny handler dismisses it itself on both positive and negative.
                        MaterialDialog.Builder(mContext)
                                .title("选择广告机")
                                .titleGravity(GravityEnum.CENTER)
                                .titleColor(ContextCompat.getColor(mContext, R.color.baseColor))
                                .items(items).autoDismiss(false)
                                .widgetColor(ContextCompat.getColor(mContext, R.color.baseColor))
                                .positiveText("确定")
                                .positiveColor(ContextCompat.getColor(mContext, R.color.baseColor))
                                .negativeText("取消")
                                .negativeColor(ContextCompat.getColor(mContext, R.color.text_grey))
                                .onAny { dialog, which ->
                                    if (which == DialogAction.POSITIVE) {
                                        dialog.dismiss()
                                        // Joins the selected machines' ids with commas and no
                                        // trailing comma. For example, if the datas ids are 5, 9
                                        // and 12 and whichs is [0, 2], the result is "5,12".
                                        var sb = StringBuffer()
                                        for (i in whichs.indices) {
                                            if (i == 0) {
                                                sb.append(datas[whichs[i]].id.toString())
                                            } else {
                                                sb.append("," + datas[whichs[i]].id.toString())
                                            }
                                        }
                                        LogUtils.e(sb)
                                        author(phone, sb.toString())
                                    } else if (which == DialogAction.NEGATIVE) {
                                        dialog.dismiss()
                                    }
                                }
                                .itemsCallbackMultiChoice(null) { dialog, which, text ->
                                    whichs = which
                                    LogUtils.e(whichs)
                                    false
                                }
                                .build().show()
                    } else {
                        ToastUtils.showShort(bean.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }

            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络异常")
            }
        })
    }

    private fun getSearchOkObject(): OkObject {
        val url = "https://adserver.example/api/poster/myposter"
        val map = HashMap<String, String>()
        map["uid"] = uid
        return OkObject(map, url)
    }

    // Removes every binding for the user whose uid arrives as cid. The reply is read only for
    // status and info, and success reloads the list.
    internal fun authorDel(cid: String) {
        showDialog("删除中")
        ApiClient.post(mContext, getAuthorDelOkObject(cid), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                dismissDialog()
                LogUtils.e(s)
                try {
                    val bean = GsonUtils.parseJSON(s, CurrencyJson::class.java)
                    if (bean.status == 1) {
                        ToastUtils.showShort("删除成功！")
                        onRefresh()
                    } else {
                        ToastUtils.showShort(bean.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常")
                }

            }

            override fun onError() {
                dismissDialog()
                ToastUtils.showShort("网络异常")
            }
        })
    }

    // cid is the uid of the row being unbound, sent along with the current user's uid.
    private fun getAuthorDelOkObject(cid: String): OkObject {
        val url = "https://adserver.example/api/poster/authorDel"
        val map = HashMap<String, String>()
        map["uid"] = uid
        map["cid"] = cid
        return OkObject(map, url)
    }
}
