/*
 * Handles the picker's add button by closing the picker. It then opens the scan screen if camera
 * permission is already granted, or asks for that permission otherwise.
 */
package com.syrovio.guanggao.fragment

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import com.syrovio.guanggao.activity.ScanActivity

class AddClickListener(private val parent: CustomPickerLayoutListener) : View.OnClickListener {
    override fun onClick(v: View) {
        parent.fragment.pvOptions!!.dismiss()
        //跳到二维码录入页面
        if (ContextCompat.checkSelfPermission(parent.fragment.mContext!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is passed back to the permission result callback. No intent is
            // started on this branch, so the scan screen does not open here.
            ActivityCompat.requestPermissions(parent.fragment.activity!!,
                    arrayOf(Manifest.permission.CAMERA), 1)
        } else {
            val intent = Intent()
            intent.setClass(parent.fragment.mContext!!, ScanActivity::class.java)
            parent.fragment.startActivity(intent)
        }
    }
}
