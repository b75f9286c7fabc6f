package com.syrovio.guanggao.base

import android.app.Activity
import android.app.Application
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.blankj.utilcode.util.Utils
import com.syrovio.guanggao.mygreendao.DaoMaster

class MyApplication : Application() {
    /** 0: WeChat sign-in, 1: WeChat binding (read by WXEntryActivity). */
    var LOGIN_YYPE = 0
    /** The activity in the foreground, set by MyLifecycleHandler. */
    var activity: Activity? = null
    /** Sent as is_local with a template cover: 1 when the template came from a message. */
    private var local = 0
    val is_local get() = local

    fun set_local(v: Int) {
        local = v
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(MyLifecycleHandler())
        Utils.init(this)
        PushServiceFactory.init(this)
        DaoMaster(DaoMaster.DevOpenHelper(this, "guanggao.db").writableDb).newSession()
    }

    companion object {
        lateinit var instance: MyApplication
            private set
    }
}
