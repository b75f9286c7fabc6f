/*
 * Listens to activity lifecycle callbacks. It counts started activities that have not yet stopped,
 * which marks when the app stops being visible, and on each resume it passes the resumed activity
 * to the application instance's setActivity.
 */
package com.syrovio.guanggao.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;

//此类可用于管理当前 Activity的 生命周期状态,根据需求场景记录所需要的数据
public class MyLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    private int count = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtils.e(activity.getLocalClassName());
        count++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MyApplication.Companion.getInstance().setActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count drops to zero only when the last started activity stops, for example when the
        // user leaves the app.
        if (--count == 0) {
             LogUtils.e("lifecycle", ">>>>>>>>>>>>>>>>>>>App切到后台");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
