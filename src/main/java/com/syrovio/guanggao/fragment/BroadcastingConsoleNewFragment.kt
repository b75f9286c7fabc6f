/*
 * Runs a screen that lists the templates of one chosen poster machine, keeps that list in step
 * with the server by polling, and lets the user reorder, time, toggle, open and create templates.
 * startSearch loads the bound machines, makes the first one current in poster_id and calls
 * getSort. Every list change goes through getSort, which posts the pending dos/datas action with
 * poster_id and rebuilds mDataList from the reply. Callers set dos and datas just before getSort,
 * and plain reloads clear them first. Creating a template runs setDown, setUpZip,
 * onActivityResult, appMould, sendImg and getMould in turn, all tied together by the fileName
 * field.
 */
package com.syrovio.guanggao.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.activity.LocalDetailsActivity
import com.syrovio.guanggao.activity.MyPosterMachineActivity
import com.syrovio.guanggao.activity.NewsActivity
import com.syrovio.guanggao.activity.ScanActivity
import com.syrovio.guanggao.adapter.BroadcastingConsoleNewAdapter
import com.syrovio.guanggao.base.MyApplication
import com.syrovio.guanggao.base.event.BaseEvent
import com.syrovio.guanggao.base.fragment.BaseFragment
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GetVideoThumb
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.MyFileUtils
import com.syrovio.guanggao.base.utils.SendFragmentFile
import com.syrovio.guanggao.interfacepage.SendInterface
import com.syrovio.guanggao.modle.CurrencyJson
import com.syrovio.guanggao.modle.GetMouldUrl
import com.syrovio.guanggao.modle.GetSort
import com.syrovio.guanggao.modle.Myposter
import com.zalrivio.remote.ZipUtil
import com.jude.easyrecyclerview.decoration.SpaceDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import com.lzy.okgo.utils.HttpUtils
import com.upyun.library.common.ParallelUploader
import com.upyun.library.utils.UpYunUtils
import com.yanzhenjie.recyclerview.OnItemClickListener
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener

import java.io.File
import java.util.Calendar
import java.util.Collections
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_broadcasting_console_new.*

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

class BroadcastingConsoleNewFragment : BaseFragment() {

    /**
     * Unread-count badge. It is built in initViews, and each status-1 getSort reply binds it to
     * imageNews with the reply's num.
     */
    private var badge: Badge? = null
    /**
     * Settings popup. imageSet dismisses it while it shows; otherwise showPopupWindow builds a new
     * one.
     */
    private var mPopWindow: PopupWindow? = null
    /**
     * Starts at 0, and the time picker's select listener returns early while it is 0. Only a
     * nonzero value sends an updatetime action.
     */
    private var timeId = 0
    /**
     * Orientation flag of the current machine, copied from the chosen device. setDown and setUpZip
     * branch on 0 versus 1, it goes into the appMould request, and it is passed to
     * LocalDetailsActivity.
     */
    private var direction = 1

    /**
     * Machines bound to the user, refilled by each status-1 startSearch. The device picker's first
     * index points into this list.
     */
    private lateinit var bandDeviceList: ArrayList<Myposter.Data>
    /**
     * Device picker. It is null until a status-1 startSearch reply has run initCustomOptionPicker,
     * and it is rebuilt on every such reply.
     */
    var pvOptions: OptionsPickerView<Myposter.Data>? = null
    private lateinit var broadcastingConsoleAdapter: BroadcastingConsoleNewAdapter
    /**
     * Templates of the current machine as shown in the list. Only a status-1 getSort reply
     * replaces its contents, dragging swaps entries, and click positions index it directly.
     */
    private lateinit var mDataList: ArrayList<GetSort.Data>
    private lateinit var mItemDecoration: RecyclerView.ItemDecoration //分割线功能参数

    private lateinit var mLayoutManager: RecyclerView.LayoutManager
    /**
     * Poll executor; non-null means polling is active. onPause shuts it down and sets it to null,
     * and onResume or startSearch then build a new one, since a shut-down executor accepts no new
     * tasks.
     */
    private var scheduled: ScheduledThreadPoolExecutor? = null
    private var myTask: MyTask? = null
    /**
     * Online state of the current machine, 0 meaning offline. It is set from the picker choice and
     * from each status-1 getSort reply. The footer, the swipe menu and the drag-state listener
     * check it.
     */
    private var isOnline = 0
    /**
     * Polling task. The executor fires it on its own thread; the poll itself runs on the main
     * thread, where the user's actions set dos, datas and hashMapSort.
     */
    inner class MyTask : Runnable {
        /**
         * Each tick clears the pending action, so a poll only reloads the list and never resends
         * the last update.
         */
        override fun run() = HttpUtils.runOnUiThread {
            dos = ""
            datas = ""
            getSort()
        }
    }

    /**
     * Id of the current machine. It stays empty until a machine is chosen, and onResume only polls
     * once it is set.
     */
    var poster_id = ""
    /**
     * Action sent as "do" in the next getSort. "" only reloads; the shown code also sets "update",
     * "updatetime" and "updown", and the changeTime event passes in its own value.
     */
    private var dos = ""
    /**
     * Argument sent as "data" with that action. It holds comma-separated ids for update,
     * "timeId,seconds" for updatetime and one row id for updown.
     */
    private var datas = ""


    override fun initSP() {

    }

    /**
     * Handles bus events. changeTime posts its dos and datas only when sid is "0". changeMachine
     * and bFragment reload the machine list, bFragment passing its data as the machine id. isDiet
     * opens the template at the given list position.
     */
    override fun onEventMainThread(event: BaseEvent) {
        if (BaseEvent.changeTime == event.action) {
            // The changeTime payload is a map holding sid, dos and datas, and each value is read
            // with toString.
            val hashMap = event.data as HashMap<*, *>
            val sid = hashMap["sid"].toString()
            if ("0" == sid) {
                dos = hashMap["dos"].toString()
                datas = hashMap["datas"].toString()
                getSort()
            } else {
                ToastUtils.showShort("后台模板不能更改！")
            }
        }
        if (BaseEvent.changeMachine == event.action) {
            dos = ""
            datas = ""
            startSearch("")
        }
        if (BaseEvent.bFragment == event.action) {
            dos = ""
            datas = ""
            val pId = event.data.toString()
            startSearch(pId)
        }
        if (BaseEvent.isDiet == event.action) {
            val pos = event.data as Int
            // A template counts as local when guangaoji/<filename>/index.html exists on external
            // storage. If it does, it opens straight away; if not, it is downloaded first.
            val file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + mDataList[pos].filename + "/index.html")
            if (FileUtils.isFileExists(file)) {
                MyApplication.instance.set_local(0)
                val intent = Intent()
                intent.setClass(mContext!!, LocalDetailsActivity::class.java)
                intent.putExtra("direction", direction)
                intent.putExtra("id", mDataList[pos].id.toString())
                intent.putExtra("fileName", mDataList[pos].filename)
                intent.putExtra("poster_id", poster_id)
                startActivity(intent)
            } else {
                val filename = mDataList[pos].filename
                // getMouldUrl starts the download and unpack, and decompression then opens the
                // template itself.
                getMouldUrl(filename, mDataList[pos].id.toString())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // With no machine chosen there is nothing to load or poll. startSearch starts polling
        // itself once it sets poster_id.
        if (!TextUtils.isEmpty(poster_id)) {
            dos = ""
            datas = ""
            getSort()

            if (scheduled == null) {
                scheduled = ScheduledThreadPoolExecutor(2)
            }
            if (myTask == null) {
                myTask = MyTask()
            }
            // The first poll runs 3 s after resume, then one every 5 s. Each tick posts getSort to
            // the main thread.
            scheduled!!.scheduleAtFixedRate(myTask, 3000, 5000, TimeUnit.MILLISECONDS)
        }
    }

    override fun onPause() {
        super.onPause()
        if (scheduled != null) {
            // shutdown cancels the periodic task. A tick that was already posted to the main
            // thread can still run once afterwards.
            scheduled!!.shutdown()
            // Setting both to null lets onResume and startSearch build a fresh executor and task.
            scheduled = null
            myTask = null
        }
    }

    override fun initIntent() {

    }

    override fun findID() {


    }

    override fun initViews() {
        // Minute column of the time picker, values 0 to 9, so each index equals its value.
        minuteList = ArrayList()
        for (x in 0..9) {
            minuteList.add(x)
        }

        // Second column, values 1 to 59. The select listener adds 1 to the index, so index 0
        // stands for 1 second.
        secondList = ArrayList()
        for (x in 1..59) {
            secondList.add(x)
        }
        initNoLinkOptionsPicker()

        // Makes the view1 spacer exactly as tall as the status bar.
        val params = view1!!.layoutParams
        params.height = BarUtils.getStatusBarHeight()
        view1!!.layoutParams = params



        bandDeviceList = ArrayList()

        mDataList = ArrayList()
        mLayoutManager = createLayoutManager()
        mItemDecoration = createItemDecoration()
        mRecyclerView!!.layoutManager = mLayoutManager
        mRecyclerView!!.addItemDecoration(mItemDecoration)
        // Pull to refresh reloads the list without any action.
        mRefreshLayout.setOnRefreshListener(mRefreshListener)

        // The badge is styled here but attached to imageNews only in getSort.
        badge = QBadgeView(mContext)
            .setBadgeTextColor(Color.WHITE)
            .setBadgeTextSize(8f,true)
            .setBadgeBackgroundColor(ContextCompat.getColor(mContext!!, R.color.red_normal))
            .setBadgeGravity(Gravity.END or Gravity.TOP)
            .setGravityOffset(3f, 0f, true)

    }

    private fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(mContext)
    }


    private fun createItemDecoration(): RecyclerView.ItemDecoration {
        // 10 dp converted to pixels for the gap between rows.
        val space = DpUtils.convertDpToPixel(10f, mContext!!).toInt()
        return SpaceDecoration(space)
    }

    override fun setListeners() {

        viewPoster.setOnClickListener {
            // Throws if no status-1 machine list has arrived yet, since pvOptions is still null.
            pvOptions!!.show()
        }

        imageSet.setOnClickListener {
            if (mPopWindow != null && mPopWindow!!.isShowing) {
                mPopWindow!!.dismiss()
            } else {
                showPopupWindow()
            }

        }

        imageNews.setOnClickListener {
            val intent = Intent()
            intent.setClass(mContext!!, NewsActivity::class.java)
            startActivity(intent)
        }

    }

    /**
     * Wires the list: the swipe menu, long-press drag that sends the new order, the footer that
     * starts a new template, and row clicks that open one. It then loads the machines.
     */
    override fun initData() {
        mDataList = ArrayList()

        mRecyclerView.setOnItemMenuClickListener(mItemMenuClickListener)
        mRecyclerView.setSwipeMenuCreator(mSwipeMenuCreator)//菜单创建器

        broadcastingConsoleAdapter = BroadcastingConsoleNewAdapter(mContext!!)

        mRecyclerView!!.setLongPressDragEnabled(true) // 长按拖拽，默认关闭。
        mRecyclerView!!.setOnItemMoveListener(object : OnItemMoveListener {//拖动监听器
            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {
                // A swipe-dismiss only removes the row locally; no request is sent.
                val adapterPosition = srcHolder!!.adapterPosition
                mDataList.removeAt(adapterPosition)
                broadcastingConsoleAdapter.notifyItemRemoved(adapterPosition)
                Toast.makeText(
                    mContext, "现在的第" + adapterPosition + "条被删除。",
                    Toast.LENGTH_SHORT
                ).show()
            }

            override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                // 不同的ViewHolder不能拖拽到一起。
                if (srcHolder!!.itemViewType != targetHolder!!.itemViewType) return false

                val fromPosition = srcHolder.adapterPosition
                val toPosition = targetHolder.adapterPosition
                // onItemMove fires on each step of a drag. Every call sends the full id order
                // again, so a drag across three rows sends three updates.
                Collections.swap(mDataList, fromPosition, toPosition)
                broadcastingConsoleAdapter.notifyDataSetChanged(mDataList)
                // Builds the order from the adapter's list. For example, ids [5, 3, 8] become "5,
                // 3, 8" once the brackets are stripped, keeping the space after each comma, and
                // are sent as datas with dos "update".
                val arrayList = ArrayList<Int>()
                for (x in 0 until broadcastingConsoleAdapter.getmDataList().size) {
                    arrayList.add(broadcastingConsoleAdapter.getmDataList()[x].id)
                }
                LogUtils.e(arrayList.toString().replace("[", "").replace("]", ""))
                dos = "update"
                datas = arrayList.toString().replace("[", "").replace("]", "")
                getSort()
                return true
            }
        })
        mRecyclerView!!.setOnItemStateChangedListener(mOnItemStateChangedListener)

        // Added as a footer. Tapping it starts a new template, but only while the machine is
        // online.
        val footerView = getFooterView(0, View.OnClickListener {
            if (isOnline == 0) {
                ToastUtils.showShort("广告机离线")
            } else {
                showPicDialog()
            }
        })

        mRecyclerView.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(itemView: View?, position: Int) {
                // Only rows with sid 0 can be edited; any other sid shows a toast and stops.
                if (mDataList[position].sid != 0) {
                    ToastUtils.showShort("后台模板不能编辑！")
                    return
                }

                // Same local check as the isDiet event: open from disk if index.html exists,
                // otherwise download it first.
                val file = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + mDataList[position].filename + "/index.html")
                if (FileUtils.isFileExists(file)) {
                    MyApplication.instance.set_local(0)
                    val intent = Intent()
                    intent.setClass(mContext!!, LocalDetailsActivity::class.java)
                    intent.putExtra("direction", direction)
                    intent.putExtra("id", mDataList[position].id.toString())
                    intent.putExtra("fileName", mDataList[position].filename)
                    intent.putExtra("poster_id", poster_id)
                    startActivity(intent)
                } else {
                    getMouldUrl(mDataList[position].filename, mDataList[position].id.toString())
                }

            }
        })
        // The footer is added before the adapter is attached.
        mRecyclerView.addFooterView(footerView)
        mRecyclerView.adapter = broadcastingConsoleAdapter

        // First load of machines. On a status-1 reply with devices, it calls getSort and may start
        // polling.
        startSearch("")
    }

    /**
     * Posts the pending action for the current machine and reloads the list. On status 1 it
     * refreshes the online label, the adapter state, the rows and the badge; any other status only
     * shows the server info. Either way the dos/datas values that were sent stay set until the
     * next reload clears them.
     */
    private fun getSort() {
        ApiClient.post(mContext!!, getSortObject(), object : ApiClient.CallBack {
            override fun onSuccess(sb: String) {
                LogUtils.e("getSort", sb)
                // Stops the spinner on every reply. The safe call allows for a view that is
                // already gone.
                mRefreshLayout?.isRefreshing = false
                try {
                    val getSort = GsonUtils.parseJSON(sb, GetSort::class.java)
                    if (getSort.status == 1) {
                        // Only a status-1 reply clears the rows, so a failed reply leaves the old
                        // list on screen.
                        mDataList.clear()
                        isOnline = getSort.state
                        if (getSort.state == 0) {
                            textOnline.text = "离线"
                            imageOnline.setImageDrawable(ContextCompat.getDrawable(mContext!!, R.mipmap.animation_delete))
                        } else {
                            textOnline.text = "在线"
                            imageOnline.setImageDrawable(ContextCompat.getDrawable(mContext!!, R.mipmap.broadcasting_online))
                        }
                        broadcastingConsoleAdapter.setState(getSort.state)
                        mDataList.addAll(getSort.data)
                        LogUtils.e("mDataList", mDataList.size)
                        broadcastingConsoleAdapter.notifyDataSetChanged(mDataList)
                        // The server message is shown only when an action was sent, so polls and
                        // plain refreshes stay silent.
                        if (!TextUtils.isEmpty(dos) || !TextUtils.isEmpty(datas)) {
                            ToastUtils.showShort(getSort.info)
                        }

                        // num from the reply becomes the badge count on imageNews.
                        badge!!.setBadgeNumber(getSort.num).bindTarget(imageNews)

                    } else {
                        ToastUtils.showShort(getSort.info)
                    }
                } catch (e: Exception) {
                    // Any parse failure, or any exception while updating the views, ends in this
                    // single toast.
                    ToastUtils.showShort("数据异常！")
                }

            }

            override fun onError() {
                if (mRefreshLayout != null && mRefreshLayout!!.isRefreshing) {
                    mRefreshLayout!!.isRefreshing = false
                }
                ToastUtils.showShort("网络异常！")
            }
        })
    }

    /**
     * Clears the shared hashMapSort and refills it from the current fields, with type always "0".
     * It therefore reflects dos and datas as they stand when getSort is called.
     */
    private fun getSortObject(): OkObject {

        val url = "http://api.adposter.example/api/poster/getSort"
        hashMapSort.clear()
        hashMapSort["uid"] = uid
        hashMapSort["poster_id"] = poster_id
        hashMapSort["do"] = dos
        hashMapSort["data"] = datas
        hashMapSort["type"] = "0"
        return OkObject(hashMapSort, url)
    }

    /**
     * One map, reused by every getSort request.
     */
    private val hashMapSort = HashMap<String, String>()



    /**
     * Inflates the footer against the list's parent without attaching it; the caller adds it as a
     * footer.
     */
    private fun getFooterView(type: Int, listener: View.OnClickListener): View {
        val view = layoutInflater.inflate(R.layout.footer_broadcasting, mRecyclerView.parent as ViewGroup, false)
        view.setOnClickListener(listener)
        return view
    }

    /**
     * Builds the device picker over bandDeviceList. Choosing a device makes it current (poster_id,
     * name, direction and online state) and reloads its list with no action.
     */
    private fun initCustomOptionPicker() {
        pvOptions = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, option2, options3, v ->
            poster_id = bandDeviceList[options1].posterId!!
            posterName.text = bandDeviceList[options1].pickerViewText
            direction = bandDeviceList[options1].direction
            isOnline = bandDeviceList[options1].state
            if (bandDeviceList[options1].state == 0) {
                textOnline.text = "离线"
                imageOnline.setImageDrawable(ContextCompat.getDrawable(mContext!!, R.mipmap.animation_delete))
            } else {
                textOnline.text = "在线"
                imageOnline.setImageDrawable(ContextCompat.getDrawable(mContext!!, R.mipmap.broadcasting_online))
            }
            dos = ""
            datas = ""
            getSort()
        })
            .setLayoutRes(R.layout.pickerview_custom_options, CustomListener { v ->
                CustomPickerLayoutListener(this).customLayout(v)
                v.findViewById<View>(R.id.tv_finish).setOnClickListener {
                    // The finish button commits the current selection through returnData, which
                    // fires the select listener above; the cancel button only closes the picker.
                    pvOptions!!.returnData()
                    pvOptions!!.dismiss()
                }
                v.findViewById<View>(R.id.iv_cancel).setOnClickListener {
                    pvOptions!!.dismiss()
                }
            })
            .build()
        // Each row shows the device's pickerViewText.
        pvOptions!!.setPicker(bandDeviceList)
    }

    /**
     * Builds a new popup on every open, dropped down below imageSet, with a scan entry and a
     * machine-management entry.
     */
    private fun showPopupWindow() {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_broadcasting, null)
        mPopWindow = PopupWindow(contentView)
        mPopWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val viewScan = contentView.findViewById<View>(R.id.viewScan) as LinearLayout
        val viewPosterMachine = contentView.findViewById<View>(R.id.viewPosterMachine) as LinearLayout
        viewScan.setOnClickListener {
            mPopWindow!!.dismiss()
            // 没有相机权限时先申请权限
            if (ContextCompat.checkSelfPermission(mContext!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // When permission is missing this path only asks for it, with request code 1, and
                // does not open ScanActivity.
                ActivityCompat.requestPermissions(activity as Activity, arrayOf(Manifest.permission.CAMERA), 1)
            } else {
                val intent = Intent()
                intent.setClass(mContext!!, ScanActivity::class.java)
                startActivity(intent)
            }
        }
        viewPosterMachine.setOnClickListener {
            mPopWindow!!.dismiss()
            val intent = Intent()
            intent.setClass(mContext!!, MyPosterMachineActivity::class.java)
            // The management screen receives the current machine id.
            intent.putExtra("poster_id", poster_id)
            startActivity(intent)
        }
        // Touching outside the popup closes it.
        mPopWindow!!.isOutsideTouchable = true
        mPopWindow!!.showAsDropDown(imageSet)
    }

    /**
     * Sends pId as poster_id; it is empty on the first load and on changeMachine. A status-1 reply
     * always makes the first listed device current, then loads its templates.
     */
    private fun startSearch(pId: String) {
        ApiClient.post(mContext!!, getSearchOkObject(pId), object : ApiClient.CallBack {
            override fun onSuccess(sb: String) {
                LogUtils.e(sb)
                try {
                    val myPoster = GsonUtils.parseJSON(sb, Myposter::class.java)
                    if (myPoster.status == 1) {
                        bandDeviceList.clear()
                        bandDeviceList.addAll(myPoster.data)
                        initCustomOptionPicker()
                        // With no devices, poster_id and direction keep their old values and only
                        // a toast is shown.
                        if (bandDeviceList.size > 0) {
                            poster_id = bandDeviceList[0].posterId!!
                            direction = bandDeviceList[0].direction
                            posterName.text = bandDeviceList[0].pickerViewText
                            if (bandDeviceList[0].state == 1) {
                                textOnline.text = "在线"
                                imageOnline.setImageDrawable(ContextCompat.getDrawable(mContext!!, R.mipmap.broadcasting_online))
                            } else {
                                textOnline.text = "离线"
                                imageOnline.setImageDrawable(ContextCompat.getDrawable(mContext!!, R.mipmap.animation_delete))
                            }
                            getSort()
                            // Also reached from the bFragment and changeMachine events, not only
                            // from the first load: polling starts here only while resumed and not
                            // yet polling; otherwise onResume starts it.
                            if (isResumed && scheduled == null) {
                                scheduled = ScheduledThreadPoolExecutor(2)
                                if (myTask == null) {
                                    myTask = MyTask()
                                }
                                scheduled!!.scheduleAtFixedRate(myTask, 3000, 5000, TimeUnit.MILLISECONDS)
                            }
                        } else {
                            ToastUtils.showShort("暂未绑定任何海报机~")
                        }
                    } else {
                        ToastUtils.showShort(myPoster.info)
                    }
                } catch (e: Exception) {
                }
            }

            override fun onError() {
            }
        })
    }

    private fun getSearchOkObject(pId: String): OkObject {
        val url = "http://api.adposter.example/api/poster/myposter"
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["poster_id"] = pId
        return OkObject(params, url)
    }


    /**
     * Two independent columns, minutes and seconds, sent as a play time for timeId. For example,
     * minute index 2 and second index 14 give 2 × 60 + 15 = 135, so datas becomes "timeId,135".
     */
    private fun initNoLinkOptionsPicker() {// 不联动的多级选项
        pvNoLinkOptions = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, options2, options3, v ->
            LogUtils.e("OptionsPickerBuilder", options1.toString() + ":" + options2.toString())
            if (timeId == 0) return@OnOptionsSelectListener
            dos = "updatetime"
            datas = timeId.toString() + "," + (options1 * 60 + (options2 + 1))
            getSort()
        })
            .setOptionsSelectChangeListener { options1, options2, options3 ->
            }.build()

        // No third column is used.
        pvNoLinkOptions.setNPicker(minuteList, secondList, null)
        pvNoLinkOptions.setSelectOptions(0, 0, 0)
    }

    private lateinit var minuteList: ArrayList<Int>
    private lateinit var secondList: ArrayList<Int>
    private lateinit var pvNoLinkOptions: OptionsPickerView<Int>

    /**
     * Offers an image template, a video template or an animation. The first two clear the picture
     * selector's cache and call setDown with type 0 or 1.
     */
    private fun showPicDialog() {
        val myDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_pictures, null)
        val alertDialog = AlertDialog.Builder(mContext!!, R.style.dialog)
            .setView(myDialog)
            .create()
        alertDialog.show()


        myDialog.findViewById<CardView>(R.id.cardViewPhone).setOnClickListener {
            alertDialog.dismiss()
            PictureFileUtils.deleteCacheDirFile(mContext)
            setDown(0)
        }
        myDialog.findViewById<CardView>(R.id.cardViewPhoneV).setOnClickListener {
            alertDialog.dismiss()
            PictureFileUtils.deleteCacheDirFile(mContext)
            setDown(1)
        }
        // The animation choice goes to PicDialogClickListener, which receives the dialog.
        myDialog.findViewById<CardView>(R.id.cardViewAnimation).setOnClickListener(PicDialogClickListener(alertDialog))


        val window = alertDialog.window!!
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes
        // 设置宽度
        val d = resources.displayMetrics
        val widthPixels = d.widthPixels.toDouble()
        // The dialog is 80% of the screen width; for example, 1080 px gives 864 px.
        lp.width = (widthPixels * 0.8).toInt()
        window.attributes = lp
    }

    /**
     * Chooses a base zip from type (0 image, 1 video) and direction, then unpacks it into a new
     * template folder.
     */
    private fun setDown(type: Int) {

        // New folder name: the current millis followed directly by uid. setUpZip,
        // onActivityResult, appMould and getOkObject all read this field, so it must not change
        // until getMould has run.
        fileName = System.currentTimeMillis().toString() + uid
        val url = "http://store.adposter.example/upload/default/"
        val mUrl: String
        // Direction 1 picks the "1" zips and direction 0 the "0" zips. For example, type 1 with
        // direction 0 falls into the last branch and fetches video0.zip, saved locally as
        // currencyvideoh.zip.
        mUrl = if (type == 0 && direction == 1) {
            url + "image1.zip"
        } else if (type == 1 && direction == 1) {
            url + "video1.zip"
        } else if (type == 0 && direction == 0) {
            url + "image0.zip"
        } else {
            url + "video0.zip"
        }
        val fileZipName: String


        fileZipName = if (type == 0 && direction == 1) {
            "currencyimage"
        } else if (type == 1 && direction == 1) {
            "currencyvideo"
        } else if (type == 0 && direction == 0) {
            "currencyimageh"
        } else {
            "currencyvideoh"
        }

        val mFilePath = Environment.getExternalStorageDirectory().canonicalPath + "/广告机/" + fileZipName + ".zip"
        val file = File(mFilePath)
        // A zip already in the 广告机 folder is reused without downloading.
        if (file.exists()) {
            setUpZip(file.canonicalPath, type)
            return
        }
        // The dialog stays up while the zip unpacks; setUpZip's callbacks replace it and close it.
        showDialog("下载中..")
        ApiClient.downLoadFile(mContext!!, mUrl, "广告机", "$fileZipName.zip",
            object : ApiClient.CallBack {
                override fun onSuccess(sb: String) {
                    LogUtils.e("file", sb)
                    setUpZip(sb, type)
                }

                override fun onError() {
                    dismissDialog()
                    ToastUtils.showShort("下载失败")
                }
            })
    }

    var fileName = ""

    /**
     * Unpacks the base into guangaoji/<fileName>, then opens the gallery. Images get a crop at
     * 16:9 when direction is 0 and 9:16 otherwise; videos open without the camera under request
     * code 2.
     */
    private fun setUpZip(fileUrl: String, type: Int) {
        ZipUtil.unzip(
            fileUrl,
            Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName,
            object : ZipUtil.UnZipInterface {
                override fun zipStart() {
                    showDialog("解压中..")
                }

                override fun zipSuccess() {
                    dismissDialog()
                    if (type == 0) {
                        if (direction == 0) {
                            PictureSelector.create(this@BroadcastingConsoleNewFragment)
                                .openGallery(PictureMimeType.ofImage())
                                .selectionMode(PictureConfig.SINGLE)
                                .previewImage(true)
                                .imageFormat(".png")
                                .enableCrop(true)
                                .withAspectRatio(16, 9)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                .rotateEnabled(true) // 裁剪是否可旋转图片
                                .scaleEnabled(true) // 裁剪是否可放大缩小图片
                                .forResult(PictureConfig.CHOOSE_REQUEST)
                        } else {
                            PictureSelector.create(this@BroadcastingConsoleNewFragment)
                                .openGallery(PictureMimeType.ofImage())
                                .selectionMode(PictureConfig.SINGLE)
                                .previewImage(true)
                                .imageFormat(".png")
                                .enableCrop(true)
                                .withAspectRatio(9, 16)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                                .rotateEnabled(true) // 裁剪是否可旋转图片
                                .scaleEnabled(true) // 裁剪是否可放大缩小图片
                                .forResult(PictureConfig.CHOOSE_REQUEST)
                        }
                    } else {
                        PictureSelector.create(this@BroadcastingConsoleNewFragment)
                            .openGallery(PictureMimeType.ofVideo())
                            .selectionMode(PictureConfig.SINGLE)
                            .isCamera(false)
                            .forResult(2)
                    }
                }

                override fun zipFail() {
                    dismissDialog()
                    ToastUtils.showShort("解压失败")
                }

                override fun zipEnd() {

                }
            })
    }


    /**
     * Copies the chosen media into the template folder under a fixed name, rainbow.png for the
     * cropped image (cutPath) or video.mp4, then calls appMould. A result other than RESULT_OK
     * does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 图片选择结果回调
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                dismissDialog()
                showDialog("复制图片")
                // Single selection mode, so only the first entry is read.
                val selectList = PictureSelector.obtainMultipleResult(data)
                LogUtils.e("cutPath" + selectList[0].cutPath)
                LogUtils.e("compressPath" + selectList[0].compressPath)
                LogUtils.e("path" + selectList[0].path)

                MyFileUtils.copyFile(
                    selectList[0].cutPath,
                    Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/rainbow.png"
                )

                if (FileUtils.isFileExists(
                        Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName
                    )
                ) {
                    // appMould runs only when the template folder exists.
                    appMould(0)
                }


            } else if (requestCode == 2) {
                val selectList = PictureSelector.obtainMultipleResult(data)
                LogUtils.e("path" + selectList[0].path)

                dismissDialog()
                showDialog("复制视频")
                val copyFile = MyFileUtils.copyFile(
                    selectList[0].path,
                    Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/video.mp4"
                )
                // The video path needs both a successful copy and an existing folder.
                if (copyFile && FileUtils.isFileExists(
                    Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName
                )) {
                    LogUtils.e("fileName", fileName)
                    appMould(1)
                }
            }
        }
    }

    /**
     * Type 0 uploads the copied image as the cover. Type 1 first makes a thumbnail from video.mp4
     * and uploads that. A null thumbnail ends the flow without any request.
     */
    private fun appMould(type: Int) {
        if (type == 0) {
            val file = File(
                Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/rainbow.png"
            )
            sendImg(file)

        } else {
            GetVideoThumb.getImageForVideo(
                Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + fileName + "/video.mp4",
                GetVideoThumb.OnLoadVideoImageListener { mFile ->
                    if (mFile != null) {
                        sendImg(mFile)
                    }
                })
        }

    }

    /**
     * Uploads the cover, sends the template folder to the machine, then registers it with the cover.
     */
    private fun sendImg(mFile: File) {
        // With no cover file the template is still sent to the machine, then registered with an
        // empty cover.
        if (!FileUtils.isFileExists(mFile)) {
            SendFragmentFile(this, fileName, poster_id, object : SendInterface {
                override fun onSuccess() {
                    getMould("")
                }
            }).setSendFile()

            return
        }
        try {
            showDialog("上传图片")
            val uploader = ParallelUploader(
                "YOUR_UPYUN_BUCKET", "YOUR_UPYUN_OPERATOR", UpYunUtils.md5("YOUR_UPYUN_PASSWORD"))
            uploader.setCheckMD5(true)
            // Shows progress as a whole percent. For example, 512 of 2048 bytes gives "25/100",
            // because integer division truncates.
            uploader.setOnProgressListener { bytesWrite, contentLength -> showDialog("上传图片" + 100 * bytesWrite / contentLength + "/100") }

            val year = Calendar.getInstance()[Calendar.YEAR]
            // Calendar.MONTH counts from 0, so 1 is added; a month below 10 is padded, so 3
            // becomes "03".
            val month = Calendar.getInstance()[Calendar.MONTH] + 1
            var rMonth = ""
            if (month < 10) {
                rMonth = "0$month"
            } else {
                rMonth = month.toString()
            }
            // This local name shadows the field. The uploaded file gets a new millis-plus-uid
            // name, while the folder keeps the field's name.
            val fileName = System.currentTimeMillis().toString() + uid
            // The remote path groups covers by year and two-digit month, for example
            // /tmp/uploads/mould/<year>03/<name>.png.
            val path = "/tmp/uploads/mould/$year$rMonth/$fileName.png"

            // On success the listener sends the template folder to the machine, then registers it.
            uploader.upload(mFile, path, null, UploadResultListener(this, path))
        } catch (e: InterruptedException) {
            dismissDialog()
            ToastUtils.showShort("上传失败")
            e.printStackTrace()
        }

    }



    /**
     * Registers the template folder in fileName with the given cover; sendImg passes "" when there
     * is no cover file. On status 1 it reloads the list with no action.
     */
    fun getMould(cover: String) {
        showDialog("更新模板")
        ApiClient.post(mContext!!, getOkObject(cover), object : ApiClient.CallBack {
            override fun onSuccess(sb: String) {
                LogUtils.e(sb)
                dismissDialog()
                try {
                    val currencyJson = GsonUtils.parseJSON(sb, CurrencyJson::class.java)
                    if (currencyJson.status == 1) {

                        dos = ""
                        datas = ""
                        getSort()
                    } else {
                        ToastUtils.showShort(currencyJson.info)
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

    /**
     * Sends the folder name, the current machine, the cover and the direction; type, uploading and
     * mid are fixed at "0", "1" and "0".
     */
    private fun getOkObject(cover: String): OkObject {
        val url = "http://api.adposter.example/api/poster/appMould"
        val params = HashMap<String, String>()
        params["uid"] = uid
        params["filename"] = fileName
        params["poster_id"] = poster_id
        params["cover"] = cover
        params["direction"] = direction.toString()
        params["type"] = "0"
        params["uploading"] = "1"
        params["mid"] = "0"
        return OkObject(params, url)

    }

    /**
     * Asks the server for the zip url of a template on the current machine, then downloads it. mid
     * is passed along until it reaches LocalDetailsActivity.
     */
    private fun getMouldUrl(filename: String, mid: String) {
        showDialog("")
        ApiClient.post(mContext!!, getUrlOkObject(filename), object : ApiClient.CallBack {
            override fun onSuccess(str: String) {
                dismissDialog()
                LogUtils.e(str)
                try {
                    val getMouldUrl = GsonUtils.parseJSON(str, GetMouldUrl::class.java)
                    if (getMouldUrl.status == 1) {
                        loadZip(filename, getMouldUrl.url, mid)
                    } else {
                        ToastUtils.showShort(getMouldUrl.info)
                    }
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

    private fun getUrlOkObject(filename: String): OkObject {
        val url = "http://api.adposter.example/api/poster/getMouldUrl"
        val params = HashMap<String, String>()
        params["poster_id"] = poster_id
        params["filename"] = filename
        return OkObject(params, url)
    }

    /**
     * Accepts a name only if both the folder and the zip, resolved canonically, lie under
     * guangaoji. For example, "abc" passes, "../x" fails because it resolves beside guangaoji, and
     * "" fails at once.
     */
    private fun isInsideMouldDir(filename: String): Boolean {
        if (TextUtils.isEmpty(filename)) return false
        // Canonical paths resolve ".." and symbolic links before the comparison.
        val base = File(Environment.getExternalStorageDirectory().toString() + "/guangaoji").canonicalFile
        val target = File(base, filename).canonicalFile
        val zipFile = File(base, "$filename.zip").canonicalFile
        // The trailing separator makes a sibling such as guangaoji2/x fail even though its path
        // text starts with guangaoji.
        val basePath = base.path + File.separator
        return target.path.startsWith(basePath) && zipFile.path.startsWith(basePath)
    }

    @Throws(Exception::class)
    private fun loadZip(filename: String, mUrl: String, mid: String) {
        // filename comes from the server's list and names both the saved zip and the unpack
        // folder, so it is checked before anything is written.
        if (!isInsideMouldDir(filename)) {
            ToastUtils.showShort("数据异常")
            return
        }
        showDialog("下载中..")
        // Saves into guangaoji as <filename>.zip; onSuccess receives the saved path as sb.
        ApiClient.downLoadFile(
            mContext!!, mUrl, "guangaoji", "$filename.zip",
            object : ApiClient.CallBack {
                override fun onSuccess(sb: String) {
                    dismissDialog()
                    decompression(sb, filename, mid)
                }

                override fun onError() {
                    dismissDialog()
                    ToastUtils.showShort("下载失败")
                }
            })
    }

    /**
     * Unpacks into guangaoji/<filename> and opens the result in LocalDetailsActivity; zipEnd
     * deletes the downloaded zip.
     */
    private fun decompression(fileString: String, filename: String, mid: String) {
        ZipUtil.unzip(
            fileString,
            Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + filename,
            object : ZipUtil.UnZipInterface {
                override fun zipStart() {
                    showDialog("解压中..")
                }

                override fun zipSuccess() {
                    dismissDialog()
                    // set_local(0) is called before each launch of LocalDetailsActivity in this
                    // screen, here as on the other open paths.
                    MyApplication.instance.set_local(0)
                    val intent = Intent()
                    intent.setClass(mContext!!, LocalDetailsActivity::class.java)
                    intent.putExtra("direction", direction)
                    intent.putExtra("id", mid)
                    intent.putExtra("fileName", filename)
                    intent.putExtra("poster_id", poster_id)
                    startActivity(intent)
                }

                override fun zipFail() {
                    dismissDialog()
                    ToastUtils.showShort("解压失败")
                }

                override fun zipEnd() {
                    FileUtils.delete(Environment.getExternalStorageDirectory().toString() + "/guangaoji/" + filename + ".zip")
                }
            })

    }

    /**
     * Shows a dialog at the bottom of the screen, with its own animation and the full screen width
     * (widthPixels × 1).
     */
    private fun share01() {
        val dialogShengji = LayoutInflater.from(mContext).inflate(R.layout.dialog_sex, null)
        val alertDialog1 = AlertDialog.Builder(mContext!!, R.style.dialog)
            .setView(dialogShengji)
            .create()
        alertDialog1.show()

        val window = alertDialog1.window!!
        window.setGravity(Gravity.BOTTOM)
        window.setWindowAnimations(R.style.dialogFenXiang)
        val lp = window.attributes
        // 设置宽度
        val width = 1
        lp.width = mContext!!.resources.displayMetrics.widthPixels * width
        window.attributes = lp


    }

    //==========mRefreshLayout================================================================
    private val mRefreshListener = object : SwipeRefreshLayout.OnRefreshListener {
        // A manual refresh clears any pending action and only reloads.
        override fun onRefresh() {
            dos = ""
            datas = ""
            getSort()
        }
    }


    //==========OnItemStateChangedListener================================================================
    private val mOnItemStateChangedListener = object : OnItemStateChangedListener {
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder, actionState: Int) {

            // While offline, dragging leaves the row background unchanged.
            if (isOnline == 0) return

            when (actionState) {
                // Idle, after the finger lifts. The normal row background is restored.
                OnItemStateChangedListener.ACTION_STATE_IDLE -> {
                    LogUtils.e("状态：手指松开")
                    ViewCompat.setBackground(
                        viewHolder.itemView,
                        ContextCompat.getDrawable(mContext!!, R.drawable.select_white)
                    )
                }
                OnItemStateChangedListener.ACTION_STATE_SWIPE -> {
                    LogUtils.e("状态：滑动删除")
                }
                OnItemStateChangedListener.ACTION_STATE_DRAG -> {
                    LogUtils.e("状态：拖拽")
                    // The dragged row keeps the pressed colour until the idle state restores it.
                    viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext!!, R.color.white_pressed))
                }
            }
        }
    }


    //==========create================================================================
    private val mSwipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, position ->
        val width = resources.getDimensionPixelSize(R.dimen.dp_100)

        // One right-side item per row, dp_100 wide and as tall as the row.
        val closeItem = SwipeMenuItem(mContext)
            .setBackground(R.color.transparent)
            .setImage(R.mipmap.main_down)
            .setWidth(width)
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        rightMenu.addMenuItem(closeItem) // menu增加到右边
    }
    /**
     * Closes the menu first. It rejects the tap when the machine is offline or the row's sid is
     * not 0; otherwise it sends "updown" with the row id.
     */
    private val mItemMenuClickListener = OnItemMenuClickListener { menuBridge, position ->
        menuBridge.closeMenu()

        if (isOnline == 0) {
            ToastUtils.showShort("广告机离线")
            return@OnItemMenuClickListener
        }


        // This local direction shadows the orientation field; here it means which side the menu is
        // on.
        val direction = menuBridge.direction // 左侧还是右侧菜单。
        val menuPosition = menuBridge.position // 菜单在RecyclerView的Item中的Position。
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            if (mDataList[position].sid != 0) {
                ToastUtils.showShort("后台模板不能编辑！")
                return@OnItemMenuClickListener
            }
            dos = "updown"
            datas = mDataList[position].id.toString()
            getSort()
        }

    }

    private var mInflate: View? = null

    /**
     * Inflates the layout once and returns the same view each time. It is first detached from any
     * old parent, because a view can have only one parent.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (mInflate == null) {
            mInflate = inflater.inflate(R.layout.fragment_broadcasting_console_new, container, false)
        }
        val parent = mInflate!!.parent
        (parent as? ViewGroup)?.removeView(mInflate)
        return mInflate!!
    }

    /**
     * init runs once, for the newly inflated view; the cached view keeps its decoration, lists
     * and pickers when it is returned again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews sets mItemDecoration, so its initialized state shows whether init has already
        // run on the cached view.
        if (!::mItemDecoration.isInitialized) init()
    }




    companion object {
        fun newInstance(): BroadcastingConsoleNewFragment {
            return BroadcastingConsoleNewFragment()
        }
    }


}
