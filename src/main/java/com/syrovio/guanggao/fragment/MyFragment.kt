/*
 * Builds the user's profile page. Each time the fragment resumes it posts the uid to a user
 * endpoint and, from the JSON reply, sets the nickname, a round avatar and whether the
 * enterprise-material row is shown. Most rows open another activity. The poster-machine row
 * instead posts the uid to a second endpoint and lists the returned machines in a centred dialog,
 * where a tap opens that machine unless its state is 0. Both requests go through ApiClient.post
 * with an OkObject built from a params map and a URL. Every view lookup uses view!!, so it needs
 * the fragment's view to exist.
 */
package com.syrovio.guanggao.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syrovio.guanggao.R
import com.syrovio.guanggao.activity.AuthorizationSettingsActivity
import com.syrovio.guanggao.activity.BindAccountActivity
import com.syrovio.guanggao.activity.DengLuActivity
import com.syrovio.guanggao.activity.EnterpriseMaterialActivity
import com.syrovio.guanggao.activity.GeneralSettingsActivity
import com.syrovio.guanggao.activity.MyPosterMachineActivity
import com.syrovio.guanggao.activity.PersonalDataActivity
import com.syrovio.guanggao.activity.StoreInformationActivity
import com.syrovio.guanggao.adapter.MyPosterMachineAdapter
import com.syrovio.guanggao.base.GlideApp
import com.syrovio.guanggao.base.fragment.BaseFragment
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.Myposter
import com.syrovio.guanggao.modle.UserGetUser
import com.jude.easyrecyclerview.decoration.SpaceDecoration

class MyFragment : BaseFragment() {
    companion object {
        fun newInstance(): MyFragment = MyFragment()
    }

    /**
     * Holds the inflated root so that later onCreateView calls reuse the same tree instead of
     * inflating again.
     */
    private var mInflate: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflation happens only on the first call; after that the cached tree and the state of
        // its widgets are returned as they were.
        if (mInflate == null) {
            mInflate = inflater.inflate(R.layout.fragment_wo_de, container, false)
        }
        // A cached root can still be attached to the container from an earlier view creation. It
        // is detached first, because Android refuses to add a view that already has a parent.
        val p = mInflate!!.parent
        if (p is ViewGroup) {
            p.removeView(mInflate)
        }
        return mInflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs after onCreateView has returned the root, so view is non-null from this point
        // on.
        init()
    }

    override fun initIntent() {

    }

    override fun initSP() {

    }

    override fun findID() {

    }

    override fun initViews() {
        var layoutParams: ViewGroup.LayoutParams = view!!.findViewById<LinearLayout>(R.id.viewBar).layoutParams
        // The bar height is the dp_45 dimension plus the status bar height, so the content sits
        // below the status bar. For example, 90px plus a 63px status bar gives 153px.
        layoutParams.height = (resources.getDimension(R.dimen.dp_45) + BarUtils.getStatusBarHeight()).toInt()
        // The changed params are assigned back so that the bar lays itself out again at the new
        // height.
        view!!.findViewById<LinearLayout>(R.id.viewBar).layoutParams = layoutParams
    }

    override fun setListeners() {
        //企业资料
        view!!.findViewById<LinearLayout>(R.id.viewMaterialBase).setOnClickListener {
            var intent = Intent()
            intent.setClass(mContext!!, EnterpriseMaterialActivity::class.java)
            startActivity(intent)
        }

        //头像
        view!!.findViewById<ImageView>(R.id.imageHeader).setOnClickListener {
            var intent = Intent()
            intent.setClass(mContext!!, PersonalDataActivity::class.java)
            startActivity(intent)
        }

        //商家信息
        view!!.findViewById<LinearLayout>(R.id.viewStoreInformation).setOnClickListener {
            var intent = Intent()
            intent.setClass(mContext!!, StoreInformationActivity::class.java)
            startActivity(intent)
        }

        //个人资料
        view!!.findViewById<LinearLayout>(R.id.viewPersonalData).setOnClickListener {
            var intent = Intent()
            intent.setClass(mContext!!, PersonalDataActivity::class.java)
            startActivity(intent)
        }

        //授权设置
        view!!.findViewById<LinearLayout>(R.id.viewAuthorizationSettings).setOnClickListener {
            var intent = Intent()
            intent.setClass(mContext!!, AuthorizationSettingsActivity::class.java)
            startActivity(intent)
        }

        //通用设置
        view!!.findViewById<LinearLayout>(R.id.viewGeneralSettings).setOnClickListener {
            var intent = Intent()
            intent.setClass(mContext!!, GeneralSettingsActivity::class.java)
            startActivity(intent)
        }

        //账户设置
        view!!.findViewById<LinearLayout>(R.id.viewAccountSettings).setOnClickListener {
            var intent = Intent()
            intent.setClass(mContext!!, BindAccountActivity::class.java)
            startActivity(intent)
        }

        //广告机
        view!!.findViewById<LinearLayout>(R.id.viewPosterMachine).setOnClickListener {
            // No screen opens here directly; the dialog appears only after the machine list
            // request succeeds.
            startSearch()
        }

        //退出登录
        view!!.findViewById<Button>(R.id.btnSignOut).setOnClickListener {
            // Only the "Uid" preference is removed; any other stored preferences are kept.
            SPUtils.getInstance().remove("Uid")

            var intent = Intent()
            intent.setClass(mContext!!, DengLuActivity::class.java)
            startActivity(intent)
            // Finishing the host activity keeps Back on the login screen from returning to this
            // page.
            activity!!.finish()
        }
    }

    override fun initData() {

    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume lets changes made in the opened activities show up when the
        // user returns here.
        getMould()
    }

    private fun getMould() {
        // The callback runs after the request finishes. Parsing and view updates sit inside the
        // try, so any exception, including view!! failing once the view is gone, is caught and
        // dropped without a message.
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                try {
                    var userGetUser = GsonUtils.parseJSON(s, UserGetUser::class.java)
                    // A status of 1 means the request succeeded; any other status only shows the
                    // server's info text. Inside that branch, a state of 1 shows the
                    // enterprise-material row and any other state hides it.
                    if (userGetUser.status == 1) {
                        if (userGetUser.state == 1) {
                            view!!.findViewById<LinearLayout>(R.id.viewMaterialBase).visibility = View.VISIBLE
                        } else {
                            view!!.findViewById<LinearLayout>(R.id.viewMaterialBase).visibility = View.GONE
                        }
                        view!!.findViewById<TextView>(R.id.textAccount).text = userGetUser.data.nickname

                        // Loads the head image as a bitmap, crops it to a circle and shows the
                        // placeholder until the image arrives.
                        GlideApp.with(mContext!!)
                                .asBitmap()
                                .load(userGetUser.data.headimg)
                                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                                .placeholder(R.mipmap.image_empty)
                                .into(view!!.findViewById<ImageView>(R.id.imageHeader))

                    } else {
                        ToastUtils.showShort(userGetUser.info)
                    }
                } catch (e: Exception) {

                }
            }

            // Network failures are ignored here, so the page keeps whatever values it showed
            // before.
            override fun onError() {

            }
        })
    }

    private fun getOkObject(): OkObject {
        var url = "http://api.example/api/user/getUser"
        var params = HashMap<String, String>()
        // The uid is the only request parameter; getSearchOkObject sends the same map to the
        // machine endpoint.
        params.put("uid", uid)
        return OkObject(params, url)
    }

    private fun startSearch() {
        ApiClient.post(mContext!!, getSearchOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                try {
                    var myPoster = GsonUtils.parseJSON(s, Myposter::class.java)
                    if (myPoster.status == 1) {
                        // The returned data list goes straight to the dialog; an empty list gives
                        // an empty dialog.
                        showMachineDialog(myPoster.data)
                    } else {
                        ToastUtils.showShort(myPoster.info)
                    }
                } catch (e: Exception) {
                    // Unlike getMould, a parse failure here is reported to the user.
                    ToastUtils.showShort("数据异常")
                }
            }

            override fun onError() {
                ToastUtils.showShort("网络异常")
            }
        })
    }

    private fun getSearchOkObject(): OkObject {
        var url = "http://api.example/api/poster/myposter"
        var params = HashMap<String, String>()
        params.put("uid", uid)
        return OkObject(params, url)
    }

    //搜索出来的广告机
    private fun showMachineDialog(bandDeviceList: List<Myposter.Data>) {

        // The layout is inflated with no parent because the dialog adopts it through setView.
        val myDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_machine_list, null)

        val dialog = android.support.v7.app.AlertDialog.Builder(mContext!!, R.style.dialog)
                .setView(myDialog)
                .create()
        // show() runs before the window attributes at the end are changed, since showing sets up
        // the dialog window and a width set earlier could be replaced.
        dialog.show()

        val mRecyclerView = myDialog.findViewById<RecyclerView>(R.id.mRecyclerView)
        val manager = LinearLayoutManager(mContext)
        mRecyclerView.layoutManager = manager

        // 1dp is converted to pixels for the gap between rows; at density 3 that is 3px.
        val px = DpUtils.convertDpToPixel(1f, mContext!!).toInt()
        val spaceDecoration = SpaceDecoration(px)
        // The RecyclerView is inflated fresh on every call, so the count is 0 and the else branch
        // adds the decoration. The check keeps a second decoration from being added.
        if (mRecyclerView.itemDecorationCount > 0) {
            val itemDecoration = mRecyclerView.getItemDecorationAt(0)
            if (itemDecoration == null) {
                mRecyclerView.addItemDecoration(spaceDecoration)
            }
        } else {
            mRecyclerView.addItemDecoration(spaceDecoration)
        }

        val myPosterMachineAdapter = MyPosterMachineAdapter(R.layout.item_my_poster_machine, bandDeviceList)
        mRecyclerView.adapter = myPosterMachineAdapter
        myPosterMachineAdapter.notifyDataSetChanged()
        myPosterMachineAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // The dialog closes before the state check, so tapping an offline machine also
                // dismisses it.
                dialog.dismiss()
                // position indexes the same list given to the adapter. A state of 0 only shows a
                // toast; any other value opens the machine screen with its posterId.
                when (bandDeviceList[position].state) {
                    0 -> {
                        ToastUtils.showShort("广告机不在线！")
                    }
                    else -> {
                        var intent = Intent()
                        intent.setClass(mContext!!, MyPosterMachineActivity::class.java)
                        intent.putExtra("poster_id", bandDeviceList[position].posterId)
                        startActivity(intent)
                    }
                }
            }
        })


        //定义Window为对象窗口
        val dialogWindow = dialog.window!!
        // Centres the dialog window on the screen.
        dialogWindow.setGravity(Gravity.CENTER)

        //窗口宽度为屏幕宽度的80%
        val lp = dialogWindow.attributes
        val d = resources.displayMetrics
        // The width is 80% of the screen width, so 1080px gives 864px. Only the width is set; the
        // height keeps the window's default.
        lp.width = (d.widthPixels * 0.8).toInt()
        dialogWindow.attributes = lp

    }
}
