/*
 * Launch screen that works through a fixed chain of checks before leaving: read storage, write
 * storage, GPS switched on, then coarse location permission. Each unmet step asks the user and
 * stops; `onRequestPermissionsResult` or `onActivityResult` then picks the chain up again. Once
 * all pass, one AMap location fix is taken and its coordinates are saved in `SPUtils`.
 * `onLocationChanged` then triggers `getData`, which posts the coordinates, device details and the
 * push device id to the start endpoint. A reply with status 1 waits one second and routes to the
 * login screen or to `MainActivity`, depending on whether a stored "Uid" exists.
 */
package com.syrovio.guanggao.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.R
import com.syrovio.guanggao.base.activity.BaseNoLeftActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import com.syrovio.guanggao.base.utils.GsonUtils
import com.syrovio.guanggao.base.utils.ThreadPoolManager
import com.syrovio.guanggao.modle.ExtraMap
import com.syrovio.guanggao.modle.IndexStart
import kotlinx.android.synthetic.main.activity_welcome.*
import java.util.HashMap

class WelcomeActivity : BaseNoLeftActivity(), AMapLocationListener {

    /**
     * Defaults to 1 when the key is absent; this class only reads it, in `initSP`, and sends it as
     * a request parameter.
     */
    private var isFirst = 1//是否第一次启动APP
    private var currentTimeMillis: Long = 0

    private var mLocationClient: AMapLocationClient? = null
    private var mLocationOption: AMapLocationClientOption? = null

    /**
     * A null location is ignored; only error code 0 counts as a fix. The coordinates are saved
     * before `getData` because `getOkObject` reads them back from `SPUtils`.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation != null) {
            if (aMapLocation.errorCode == 0) {
                SPUtils.getInstance().put("lng", aMapLocation.longitude.toString())
                SPUtils.getInstance().put("lat", aMapLocation.latitude.toString())
                getData()
            } else {
                showFinishDialog("定位失败！")
            }
        }
    }

    override fun initSP() {
        isFirst = SPUtils.getInstance().getInt("isFirst", 1)
    }


    /**
     * Identifies the return from the system location settings screen in `onActivityResult`.
     */
    private val GPS_REQUEST_CODE = 10


    override fun initIntent() {}

    override fun initViews() {
        currentTimeMillis = System.currentTimeMillis()
        // The client is only created and given a listener here; `setDingw` configures and starts
        // it once all checks pass.
        mLocationClient = AMapLocationClient(this)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位监听
        mLocationClient!!.setLocationListener(this)
    }

    override fun setListeners() {
        // Tapping the screen reruns the whole check chain, which is the only way to retry after a
        // refused prompt or a network error.
        layout.setOnClickListener { initData() }
    }


    /**
     * The checks run in this order: read storage, write storage, GPS, coarse location, then
     * `setDingw`. Storage prompts use request code 0 and location prompts use 1. Each prompt ends
     * this call until its result callback resumes the chain.
     */
    override fun initData() {
        //是否授权权限
        //读存储卡权限
        if (ContextCompat.checkSelfPermission(
                mContext!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ToastUtils.showShort("请同意权限申请")
            //1 申请权限
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                0
            )
        } else if (ContextCompat.checkSelfPermission(
                mContext!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ToastUtils.showShort("请同意权限申请")
            //1 申请权限
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                0
            )
        } else if (checkGPSIsOpen()) {
            //是否授权权限
            //定位权限
            if (ContextCompat.checkSelfPermission(
                    mContext!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ToastUtils.showShort("请同意权限申请")
                //1 申请权限
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                    1
                )
            } else {
                setDingw()
            }
        } else {//没有打开GPS
            openGPSSettings()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A storage grant reruns `initData` to reach the next check; e.g. after read is granted,
        // the next pass finds write missing and asks for it.
        if (requestCode == 0) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initData()
            } else {
                showFinishDialog("请同意权限申请")
            }
        } else {
            //定位回调
            if (ContextCompat.checkSelfPermission(
                    mContext!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                showFinishDialog("请同意权限申请")
            } else {
                // Any request code other than 0 is treated as the location prompt, and the
                // permission is re-queried directly instead of reading `grantResults`.
                setDingw()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BarUtils.setStatusBarVisibility(this, false)

        setContentView(R.layout.activity_welcome)
        init()
    }


    /**
     * 获取数据
     */
    private fun getData() {
        ApiClient.post(mContext!!, getOkObject(), object : ApiClient.CallBack {
            override fun onSuccess(data: String) {
                try {
                    val indexStart: IndexStart? =
                        GsonUtils.parseJSON(data, IndexStart::class.java)

                    // On status 1 a pool thread sleeps one second and then calls `toMainActivity`
                    // from that thread. Any other status shows the server's info text, and a null
                    // or unparsable reply shows "数据异常".
                    if (indexStart!!.status == 1) {
                        ThreadPoolManager.instance.execute(Runnable {
                            try {
                                Thread.sleep(1000)
                                toMainActivity(indexStart)
                            } catch (e: InterruptedException) {
                                e.printStackTrace()
                            }
                        })
                    } else {
                        showFinishDialog(indexStart.info)
                    }

                } catch (e: Exception) {
                    showFinishDialog("数据异常")
                }

            }

            // A network failure leaves the welcome screen as it is; tapping the layout starts the
            // chain again.
            override fun onError() {
            }
        })
    }


    private fun getOkObject(): OkObject {
        val url = "http://server.example/api/index/start"

        val params = HashMap<String, String>()
        // Sends the stored flag as text, e.g. 1 becomes "1".
        params["isFirst"] = "" + isFirst.toString()
        // Both coordinates are the strings that `onLocationChanged` stored.
        params["lng"] = SPUtils.getInstance().getString("lng")
        params["lat"] = SPUtils.getInstance().getString("lat")

        // The two parts are joined with no separator, e.g. "model=Pixel 5sdk=30".
        val intro = "model=" + android.os.Build.MODEL +
                "sdk=" + Build.VERSION.SDK
        params["intro"] = intro
        params["mid"] = ""
        //设备识别号
        val pushService = PushServiceFactory.getCloudPushService()
        // Uses the device id from the Alibaba cloud push service.
        val deviceId = pushService.deviceId
        params["deviceId"] = deviceId

        return OkObject(params, url)
    }

    /**
     * 跳转到下一个activity
     */
    fun toMainActivity(indexStart: IndexStart) {

        // Saves the returned "Did" before leaving, whichever screen comes next.
        SPUtils.getInstance().put("Did", indexStart.did)

        val intent = Intent()
        // `SPUtils.getString` returns an empty string for a missing key, so a user who has never
        // logged in, or has no saved "Uid", goes to `DengLuActivity`; otherwise `MainActivity`
        // opens with an empty `ExtraMap`.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("Uid"))) {

            intent.setClass(this, DengLuActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            val extramap = ExtraMap("", "", "", "", "")
            intent.setClass(this, MainActivity::class.java)
            intent.putExtra("ExtraMap", extramap)
            startActivity(intent)
            finish()
        }
    }

    /**
     * Requests a single high-accuracy fix, so `onLocationChanged` normally fires once per start
     * and `getData` is called once.
     */
    private fun setDingw() {
        //定位
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置是否只定位一次
        mLocationOption!!.isOnceLocation = true

        mLocationOption!!.isOnceLocationLatest = true

        //给定位客户端对象设置定位参数
        mLocationClient!!.setLocationOption(mLocationOption)
        //启动定位
        mLocationClient!!.startLocation()
    }

    /**
     * 检查GPS是否打开
     */
    private fun checkGPSIsOpen(): Boolean {
        val locationManager =
            this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked, so network-only location still counts as "off" and the
        // settings dialog appears.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun openGPSSettings() {
        // The dialog cannot be dismissed by touching outside it; Cancel does nothing, which leaves
        // the user on this screen until they tap the layout.
        AlertDialog.Builder(mContext!!).setTitle(R.string.notifyTitle).setMessage("请打开GPS")
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .setPositiveButton(
                R.string.setting
            ) { _, _ ->
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // The result comes back to `onActivityResult` with `GPS_REQUEST_CODE`; the result
                // code is not used, and GPS is checked again instead.
                startActivityForResult(intent, GPS_REQUEST_CODE)
            }.setCancelable(false).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After returning from settings, GPS is checked again: if still off, the dialog repeats;
        // if on, this repeats the location step of `initData`.
        if (requestCode == GPS_REQUEST_CODE) {
            if (checkGPSIsOpen()) {
                //是否授权权限
                //定位权限
                if (ContextCompat.checkSelfPermission(
                        mContext!!,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ToastUtils.showShort("请同意权限申请")
                    //1 申请权限
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                        1
                    )

                } else {
                    setDingw()
                }

            } else {//没有打开GPS
                openGPSSettings()
            }
        }

    }

}
