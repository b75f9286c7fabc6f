/*
 * Shows and edits the play list of one bound poster device. Each resume posts the uid to load the
 * user's bound devices, rebuilds the device picker, selects the first device and loads that
 * device's list through getSort. Dragging a row, swiping a row away, picking a row's duration and
 * picking another device each set the shared dos/datas pair before calling getSort. getSort posts
 * poster_id with that pair and refills mDataList in place from the reply. The adapter keeps a
 * reference to mDataList, so initViews, which replaces that list, has to run before initData binds
 * it.
 */
package com.syrovio.guanggao.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.listener.OnItemSwipeListener
import com.syrovio.guanggao.R
import com.syrovio.guanggao.activity.MyPosterMachineActivity
import com.syrovio.guanggao.activity.NewsActivity
import com.syrovio.guanggao.activity.ScanActivity
import com.syrovio.guanggao.adapter.BroadcastingConsoleAdapter
import com.syrovio.guanggao.base.fragment.BaseFragment
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.DpUtils
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.modle.GetSort
import com.syrovio.guanggao.modle.Myposter
import com.jude.easyrecyclerview.decoration.DividerDecoration
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import java.util.HashMap

/**
 * 播放控制
 */
class BroadcastingConsoleFragment : BaseFragment() {

    /**
     * Created in initData; the drag and swipe listeners read it, so neither may fire before
     * initData has run.
     */
    private lateinit var broadcastingConsoleAdapter: BroadcastingConsoleAdapter
    /**
     * Inflated once and kept, so onCreateView returns the same view tree each time the fragment's
     * view is rebuilt.
     */
    private var mInflate: View? = null
    // 弹框
    private var mPopWindow: PopupWindow? = null
    /**
     * Starts empty; it is filled from the selected device's pickerViewText and is sent by getSort
     * and passed to MyPosterMachineActivity.
     */
    private var poster_id: String = ""
    /**
     * The play list the adapter shows; getSort clears and refills this same list object rather
     * than assigning a new one, so the adapter keeps seeing it.
     */
    private var mDataList = ArrayList<GetSort.Data>()
    /**
     * Minute values 0..9 for the first column of the duration picker; since values start at 0, an
     * index in this list equals its minute.
     */
    private var minuteList = ArrayList<Int>()
    /**
     * Second values 1..59, so a picker index is one less than its value.
     */
    private var secondList = ArrayList<Int>()
    private var pvNoLinkOptions: OptionsPickerView<Int>? = null
    /**
     * Id of the row whose duration is being edited; 0 means no row was tapped, and the duration
     * picker then ignores a confirm.
     */
    private var timeId: Int = 0
    private lateinit var notDataView: View
    private lateinit var errorView: View


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        if (mInflate == null) {
            mInflate = inflater.inflate(R.layout.fragment_broadcasting_console, container, false)
        }
        // A cached view may still be attached to the container of an earlier view tree; Android
        // throws if a view that has a parent is added again, so it is detached first.
        val parent = mInflate!!.parent as? ViewGroup
        parent?.removeView(mInflate)
        return mInflate!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun initIntent() {

    }

    override fun initSP() {

    }

    override fun findID() {
    }

    override fun initViews() {
        minuteList = ArrayList()
        for (i in 0..9) {
            minuteList.add(i)
        }
        secondList = ArrayList()
        for (i in 1..59) {
            secondList.add(i)
        }

        initNoLinkOptionsPicker()

        // Sizes the spacer view to the status bar height so the content starts below the bar.
        val view1 = view!!.findViewById<View>(R.id.view1)
        val para1: ViewGroup.LayoutParams = view1.layoutParams
        para1.height = BarUtils.getStatusBarHeight()
        view!!.findViewById<View>(R.id.view1).layoutParams = para1

        // Both lists are replaced here, so initData must bind the adapter afterwards or the
        // adapter would keep the old list objects.
        bandDeviceList = ArrayList()
        mDataList = ArrayList()

        val parent = view!!.findViewById<SwipeRecyclerView>(R.id.mRecyclerView).parent as ViewGroup
        // Inflated but not handed to the adapter in this fragment.
        notDataView =
                layoutInflater.inflate(R.layout.empty_view, parent, false)
        val parent1 = view!!.findViewById<SwipeRecyclerView>(R.id.mRecyclerView).parent as ViewGroup
        errorView =
                layoutInflater.inflate(R.layout.error_view, parent1, false)

        //        用边距区分item
        val layManager = LinearLayoutManager(mContext)
        view!!.findViewById<SwipeRecyclerView>(R.id.mRecyclerView).layoutManager = layManager
        // A 15dp transparent divider acts as the gap between cards.
        val spacePx = DpUtils.convertDpToPixel(15f, mContext!!).toInt()
        val decoration = DividerDecoration(Color.TRANSPARENT, spacePx, 0, 0)
//        设置最后一条的显示
        decoration.setDrawLastItem(false)
//        设置头部和尾部的显示
        decoration.setDrawHeaderFooter(false)
        // Adds the spacing only when no decoration is found at index 0, so a second run over the
        // cached view does not double the gap.
        if (view!!.findViewById<SwipeRecyclerView>(R.id.mRecyclerView).itemDecorationCount > 0) {
            if (view!!.findViewById<SwipeRecyclerView>(R.id.mRecyclerView).getItemDecorationAt(0) == null) {
                view!!.findViewById<SwipeRecyclerView>(R.id.mRecyclerView).addItemDecoration(decoration)
            }
        } else {
            view!!.findViewById<SwipeRecyclerView>(R.id.mRecyclerView).addItemDecoration(decoration)
        }
    }

    override fun setListeners() {
        view!!.findViewById<LinearLayout>(R.id.viewPoster).setOnClickListener {
            // pvOptions exists only after startSearch has had a status 1 response; until then the
            // tap does nothing.
            pvOptions?.show()
        }
        view!!.findViewById<ImageView>(R.id.imageSet).setOnClickListener {
            // A fresh PopupWindow is built on every show; the kept reference only serves to close
            // the one that is open.
            if (mPopWindow != null) {
                if (mPopWindow!!.isShowing) {
                    mPopWindow!!.dismiss()
                } else {
                    showPopupWindow()
                }
            } else {
                showPopupWindow()
            }
        }
        view!!.findViewById<ImageView>(R.id.imageNews).setOnClickListener {
            val intent = Intent()
            intent.setClass(mContext!!, NewsActivity::class.java)
            startActivity(intent)
        }
    }

    override fun initData() {
        broadcastingConsoleAdapter = BroadcastingConsoleAdapter(R.layout.item_broad_casting, mDataList)
        broadcastingConsoleAdapter.openLoadAnimation()
        // The callback drives both drag and swipe through the adapter; the flags set next allow
        // swipes in both horizontal directions.
        mItemDragAndSwipeCallback = ItemDragAndSwipeCallback(broadcastingConsoleAdapter)
        mItemTouchHelper = ItemTouchHelper(mItemDragAndSwipeCallback)
        mItemTouchHelper.attachToRecyclerView(view!!.findViewById<SwipeRecyclerView>(R.id.mRecyclerView))
        // 滑动方向
        mItemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START or ItemTouchHelper.END)
        // 开启滑动删除
        broadcastingConsoleAdapter.enableSwipeItem()
        // The swipe listener records the row when a swipe starts and sends the delete when it
        // ends.
        broadcastingConsoleAdapter.onItemSwipeListener = onItemSwipeListener

        // 开启拖动
        broadcastingConsoleAdapter.enableDragItem(mItemTouchHelper)
        // Every drag step sends the full new order to the server.
        broadcastingConsoleAdapter.onItemDragListener = listener
        // 添加尾部
        val footerView = getFooterView(0, View.OnClickListener {
            showDialog()
        })
        broadcastingConsoleAdapter.addFooterView(footerView, 0)
        broadcastingConsoleAdapter.notifyDataSetChanged()

        view!!.findViewById<SwipeRecyclerView>(R.id.mRecyclerView).adapter = broadcastingConsoleAdapter
        broadcastingConsoleAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position -> }

        // Any child click on a row opens the duration picker for that row; the id is stored first
        // so the picker's confirm knows which row to update.
        broadcastingConsoleAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            timeId = mDataList[position].id!!
            pvNoLinkOptions!!.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clearing the pair makes the reload a plain fetch, so an earlier update or delete is not
        // sent again when the fragment comes back, for example from ScanActivity.
        dos = ""
        datas = ""
        startSearch()
    }


    /**
     * 获取海报
     */
    private fun getSort() {
        // The same request serves fetch, reorder, delete and duration change; in every case a
        // status 1 reply is taken as the full list to show.
        ApiClient.post(mContext!!, getSortObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e("getSort", s)
                try {
                    val getSort = GsonUtils.parseJSON(s, GetSort::class.java)
                    if (getSort.status == 1) {
                        // Clear then addAll keeps the list object the adapter holds; assigning a
                        // new list would leave the adapter on stale data.
                        mDataList.clear()
                        mDataList.addAll(getSort.data)
                        LogUtils.e("mDataList",mDataList.size)
                        broadcastingConsoleAdapter.notifyDataSetChanged()
                    } else {
                        // For any other status the server's info text is shown and the current
                        // rows stay as they are.
                        ToastUtils.showShort(getSort.info)
                    }
                } catch (e: Exception) {
                    // Parse failures and a missing data field both end here with a generic toast.
                    ToastUtils.showShort("数据异常！")
                }
            }

            override fun onError() {
                ToastUtils.showShort("网络异常！")
            }

        })
    }

    /**
     * Builds the form for getSort: the device id, the action in "do" and its payload in "data",
     * both empty for a plain fetch.
     */
    private fun getSortObject(): OkObject {
        val url = "http://api.example/api/poster/getSort"
        val params = HashMap<String, String>()
        params["poster_id"] = poster_id
        params["do"] = dos
        params["data"] = datas
        return OkObject(params, url)
    }

    /**
     * Action and payload for the next getSort call, such as "update" with an id list, "delete"
     * with one id, or "updatetime" with an id and seconds; every caller sets both before calling.
     */
    private var dos = ""
    private var datas = ""

    /**
     * 获取底部视图，添加尾部使用
     */
    private fun getFooterView(type: Int, listener: View.OnClickListener): View {
        // Inflated against the list's parent so the layout params of the footer's root view are
        // applied.
        val parent = view!!.findViewById<SwipeRecyclerView>(R.id.mRecyclerView).parent as ViewGroup
        val footerView = layoutInflater.inflate(R.layout.footer_broadcasting, parent, false)
        footerView.setOnClickListener(listener)
        return footerView
    }

    /**
     * 添加广告
     */
    private fun showDialog() {
        // Both cards only close the dialog.
        val myDialog = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_pictures, null)
        val builder = AlertDialog.Builder(mContext!!, R.style.dialog)
            .setView(myDialog)
        val dialog = builder.create()
        dialog.show()
        myDialog.findViewById<CardView>(R.id.cardViewPhone).setOnClickListener {
            dialog.dismiss()
        }
        myDialog.findViewById<CardView>(R.id.cardViewAnimation).setOnClickListener {
            dialog.dismiss()
        }
        val dialogWindow = dialog.window
        dialogWindow!!.setGravity(Gravity.CENTER)
        val lp = dialogWindow.attributes
        val d = this.resources.displayMetrics
        // The dialog takes 80% of the screen width, for example 864px on a 1080px-wide screen.
        lp.width = (d.widthPixels * 0.8).toInt()
        dialogWindow.attributes = lp
    }


    /**
     * Built again after each successful device fetch, so it always shows the current
     * bandDeviceList.
     */
    private var pvOptions: OptionsPickerView<Myposter.Data>? = null

    private fun initCustomOptionPicker() {
        // On confirm the chosen device becomes current: its name and online state are shown, state
        // 1 counting as online and any other value as offline, and its list is fetched with an
        // empty action.
        pvOptions = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, option2, options3, v ->
            poster_id = bandDeviceList[options1].pickerViewText!!
            view!!.findViewById<TextView>(R.id.posterName).text = bandDeviceList[options1].pickerViewText
            if (bandDeviceList[options1].state == 1) {
                view!!.findViewById<TextView>(R.id.textOnline).text = "在线"
                view!!.findViewById<ImageView>(R.id.imageOnline).setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext!!,
                        R.mipmap.broadcasting_online
                    )
                )
            } else {
                view!!.findViewById<TextView>(R.id.textOnline).text = "离线"
                view!!.findViewById<ImageView>(R.id.imageOnline).setImageDrawable(
                    ContextCompat.getDrawable(
                        mContext!!,
                        R.mipmap.animation_delete
                    )
                )
            }
            dos = ""
            datas = ""
            getSort()
        }).setLayoutRes(R.layout.pickerview_custom_options, CustomListener {
            val tvSubmit = it.findViewById<TextView>(R.id.tv_sure)
            val tvAdd = it.findViewById<TextView>(R.id.tv_add)
            tvSubmit.setOnClickListener {
                pvOptions!!.returnData()
                pvOptions!!.dismiss()
            }
            tvAdd.setOnClickListener {
                pvOptions!!.dismiss()
                // This branch only requests the camera permission with request code 1; the scanner
                // opens on a tap made once the permission is granted.
                if (ContextCompat.checkSelfPermission(
                        mContext!!,
                        android.Manifest.permission.CAMERA
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        activity!!,
                        arrayOf(Manifest.permission.CAMERA), 1
                    )
                } else {
                    val intent = Intent()
                    intent.setClass(mContext!!, ScanActivity::class.java)
                    startActivity(intent)
                }
            }
        }).build()
        // Binds the list object itself, so the picker's indices match bandDeviceList positions.
        pvOptions!!.setPicker(bandDeviceList)
    }


    /**
     * 显示popwindow
     */
    private fun showPopupWindow() {
        val contentView = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_broadcasting, null)
        // WRAP_CONTENT lets the popup size itself to its menu; outside touches close it.
        mPopWindow = PopupWindow(contentView)
        mPopWindow!!.width = ViewGroup.LayoutParams.WRAP_CONTENT
        mPopWindow!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val viewPosterMachine = contentView.findViewById<LinearLayout>(R.id.viewPosterMachine)
        val viewScan = contentView.findViewById<LinearLayout>(R.id.viewScan)
        viewScan.setOnClickListener {
            mPopWindow!!.dismiss()
            if (ContextCompat.checkSelfPermission(
                    mContext!!,
                    android.Manifest.permission.CAMERA
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    activity!!,
                    arrayOf(Manifest.permission.CAMERA), 1
                )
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
            // The current device id travels to the device screen; it is empty if no device has
            // been loaded yet.
            intent.putExtra("poster_id", poster_id)
            startActivity(intent)
        }
        mPopWindow!!.isOutsideTouchable = true
        mPopWindow!!.showAsDropDown(view!!.findViewById<ImageView>(R.id.imageSet))

    }

    /**
     * 申请修改系统设置权限
     */
    private fun requestWriteSettings(): Boolean {
        // Below Android 6.0 the permission is granted at install, so the method returns true
        // there.
        var canWrite = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the permission it opens the system screen for this package and returns
            // false; the caller must check again after the user comes back.
            if (!Settings.System.canWrite(mContext)) {
                val selfPackageUri =
                    Uri.parse(
                        "package:${AppUtils.getAppPackageName()}"
                    )
                var intent =
                    Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, selfPackageUri)
                startActivity(intent)
                canWrite = false
            }
        }
        return canWrite
    }

    /**
     * 获取当前设备
     */
    private var bandDeviceList = ArrayList<Myposter.Data>()
    /**
     * The reply replaces bandDeviceList and the picker is rebuilt even when the list is empty, so
     * an old device never stays selectable.
     */
    private fun startSearch() {
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                LogUtils.e(s)
                try {
                    val myPoster = GsonUtils.parseJSON(s, Myposter::class.java)
                    if (myPoster.status == 1) {
                        bandDeviceList.clear()
                        bandDeviceList.addAll(myPoster.data)
                        initCustomOptionPicker()
                        if (bandDeviceList.size > 0) {
                            // Selects the first device by default, so poster_id and the header
                            // always match whichever device the list starts with.
                            poster_id = bandDeviceList[0].pickerViewText!!
                            view!!.findViewById<TextView>(R.id.posterName).text =
                                bandDeviceList[0].pickerViewText
                            if (bandDeviceList[0].state == 1) {
                                view!!.findViewById<TextView>(R.id.textOnline).text = "在线"
                                view!!.findViewById<ImageView>(R.id.imageOnline).setImageDrawable(
                                    ContextCompat.getDrawable(
                                        mContext!!,
                                        R.mipmap.broadcasting_online
                                    )
                                )
                            } else {
                                view!!.findViewById<TextView>(R.id.textOnline).text = "离线"
                                view!!.findViewById<ImageView>(R.id.imageOnline).setImageDrawable(
                                    ContextCompat.getDrawable(
                                        mContext!!,
                                        R.mipmap.animation_delete
                                    )
                                )
                            }
                            // Loads the first device's list only after poster_id has been set
                            // above.
                            getSort()
                        } else {
                            // With no device bound, poster_id and the shown list keep their
                            // previous values.
                            ToastUtils.showShort("暂未绑定任何海报机~")
                        }
                    } else {
                        ToastUtils.showShort(myPoster.info)
                    }
                } catch (e: Exception) {
                    ToastUtils.showShort("数据异常！")
                }
            }

            override fun onError() {
                ToastUtils.showShort("网络异常！")
            }
        })
    }

    /**
     * 获取绑定的设备
     */
    private fun getOkObject(): OkObject {
        // The device list depends only on uid.
        var url = "http://api.example/api/poster/myposter"
        val params = HashMap<String, String>()
        params["uid"] = uid
        return OkObject(params, url)
    }


    /**
     * 时间选择
     */
    private fun initNoLinkOptionsPicker() {
        // A two-column picker with independent columns for minutes and seconds.
        pvNoLinkOptions = OptionsPickerBuilder(mContext, OnOptionsSelectListener { options1, options2, options3, v ->
            LogUtils.e("OptionsPickerBuilder", "$options1:$options2")
            if (timeId == 0) {
                return@OnOptionsSelectListener
            }
            // The duration is sent in seconds: minute index 2 and second index 29 give 2*60 +
            // (29+1) = 150, so row 17 sends "17,150"; the range runs from 1 to 599 seconds.
            dos = "updatetime"
            // 时长按秒计算：分钟 * 60 + 秒
            datas = "$timeId,${options1 * 60 + (options2 + 1)}"
            getSort()
        })
            .setOptionsSelectChangeListener { options1, options2, options3 -> }
            .build()
        // The third column is passed as null, so only two wheels show; both start at index 0, that
        // is 0 minutes and 1 second.
        pvNoLinkOptions!!.setNPicker(minuteList, secondList, null)
        pvNoLinkOptions!!.setSelectOptions(0, 0, 0)
    }


    companion object {
        fun newInstance(): BroadcastingConsoleFragment {
            return BroadcastingConsoleFragment()
        }
    }

    private lateinit var mItemDragAndSwipeCallback: ItemDragAndSwipeCallback
    private lateinit var mItemTouchHelper: ItemTouchHelper
    /**
     * -1 means no swipe has started; onItemSwiped sends nothing in that case.
     */
    private var deletePos = -1
    /**
     * Kept from the start of the swipe because the row is gone from the list by the time the swipe
     * finishes.
     */
    private var deleteId = ""
    /**
     * 拖动
     */
    val listener = object : OnItemDragListener {
        // Called on each position change during a drag, so a long drag sends several updates; each
        // one carries every row id in the adapter's current order.
        override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
            LogUtils.e("onItemDragMoving", "move from: $from to: $to")
            val ids = ArrayList<Int>()
            for (i in 0 until broadcastingConsoleAdapter.data.size) {
                ids.add(broadcastingConsoleAdapter.data[i].id!!)
            }
            dos = "update"
            // Strips the list's brackets: ids 3, 5 and 8 give "3, 5, 8", with a comma and space
            // between ids.
            datas = ids.toString().replace("[", "").replace("]", "")
            getSort()
        }

        override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            LogUtils.e("onItemDragStart", "drag start")
        }

        override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            LogUtils.e("onItemDragEnd", "drag end")
        }

    }

    /**
     * 滑动
     */
    val onItemSwipeListener = object : OnItemSwipeListener {
        override fun onItemSwipeStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            LogUtils.e("onItemSwipeStart", "view swiped start: $pos")
            // Saves the position and id while the row is still in the list, ready for the delete
            // request.
            deletePos = pos
            deleteId = mDataList[pos].id.toString()
        }

        override fun clearView(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            LogUtils.e("clearView", "View reset: $pos")
        }

        override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder, pos: Int) {
            LogUtils.e("onItemSwiped", "View Swiped: $pos")
            if (deletePos == -1) return
            LogUtils.e("deletePos", deletePos)
            LogUtils.e("mDataList", mDataList.size)
            dos = "delete"
            // The adapter has already removed the row from mDataList, so the id sent is the one
            // recorded in onItemSwipeStart, when the swipe began.
            datas = deleteId
            getSort()
        }

        override fun onItemSwipeMoving(canvas: Canvas, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isCurrentlyActive: Boolean) {
            // Fills the space behind the row with the base colour while it is being swiped.
            canvas.drawColor(ContextCompat.getColor(mContext!!, R.color.baseColor))
        }
    }

}
