/*
 * Checks the server for a newer app version and, when there is one, offers a dialog whose button
 * opens the download address. Toasts for no update, bad data and network failure appear only
 * outside MainActivity. isNewer decides newness by comparing the dotted versions.
 */
package com.syrovio.guanggao.base.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.syrovio.guanggao.activity.MainActivity
import com.syrovio.guanggao.base.request.ApiClient
import com.syrovio.guanggao.base.request.OkObject
import org.json.JSONObject

object UpgradeUtils {
    /**
     * Asks [url] for the latest version and offers its download when it is newer than this app.
     * MainActivity checks silently at start; elsewhere (the settings tap) the other outcomes are told.
     */
    fun checkUpgrade(context: Context?, url: String) {
        // A null context does nothing.
        val c = context ?: return
        val manual = c !is MainActivity
        val params = HashMap<String, String>()
        // The installed version name is sent so the server can answer relative to it.
        params["version"] = AppUtils.getAppVersionName()
        ApiClient.post(c, OkObject(params, url), object : ApiClient.CallBack {
            override fun onSuccess(s: String) {
                val json = try { JSONObject(s) } catch (e: Exception) { null }
                val data = json?.optJSONObject("data")
                // Text that is not JSON, a status other than 1, or a missing data object all count
                // as bad data. The toast shows the server's info, or a fixed message when info is
                // empty.
                if (json?.optInt("status") != 1 || data == null) {
                    if (manual) ToastUtils.showShort(json?.optString("info").takeUnless { it.isNullOrEmpty() } ?: "数据异常")
                    return
                }
                val version = data.optString("version")
                // Equal versions count as not newer, so no dialog is shown.
                if (!isNewer(version, AppUtils.getAppVersionName())) {
                    if (manual) ToastUtils.showShort("已是最新版本")
                    return
                }
                AlertDialog.Builder(c)
                    .setTitle("发现新版本 V$version")
                    .setMessage(data.optString("content"))
                    .setPositiveButton("下载") { dialog, _ ->
                        dialog.dismiss()
                        // The download address is handed to whatever app handles ACTION_VIEW for
                        // it, usually a browser.
                        c.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.optString("url"))))
                    }
                    .setNegativeButton("取消") { dialog, _ -> dialog.dismiss() }.create().show()
            }

            override fun onError() {
                if (manual) ToastUtils.showShort("网络错误")
            }
        })
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
    private fun isNewer(server: String, local: String): Boolean {
        val a = server.split(".")
        val b = local.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            // Non-digits are dropped and missing or empty parts count as 0. So "2b" reads as 2,
            // and "1.0" equals "1".
            val x = a.getOrNull(i)?.filter { it.isDigit() }?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.filter { it.isDigit() }?.toIntOrNull() ?: 0
            if (x != y) return x > y
        }
        // Reached only when every part is equal.
        return false
    }
}
