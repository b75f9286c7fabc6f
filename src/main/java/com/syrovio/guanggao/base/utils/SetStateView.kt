/*
 * Builds stand-alone placeholder views for an empty list, a network error and a data error. Each
 * is inflated without a parent, and a tap anywhere on it calls viewClick.onViewClick, for example
 * to reload.
 */
package com.syrovio.guanggao.base.utils

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.syrovio.guanggao.R
import com.syrovio.guanggao.interfacepage.ViewClick

object SetStateView {
    fun emptyView(context: Context, viewClick: ViewClick): View {
        val view = LayoutInflater.from(context).inflate(R.layout.empty_view, null)
        view.setOnClickListener {
            viewClick.onViewClick()
        }
        return view
    }

    fun networkErrorView(context: Context, viewClick: ViewClick): View {
        val view = LayoutInflater.from(context).inflate(R.layout.error_view, null)
        val textError = view.findViewById<TextView>(R.id.textError)
        textError.text = "网络异常"
        view.setOnClickListener {
            viewClick.onViewClick()
        }
        return view
    }

    fun datakErrorView(context: Context, viewClick: ViewClick): View {
        // Both error views use the error_view layout and differ only in the message set on
        // textError.
        val view = LayoutInflater.from(context).inflate(R.layout.error_view, null)
        val textError = view.findViewById<TextView>(R.id.textError)
        textError.text = "数据异常"
        view.setOnClickListener {
            viewClick.onViewClick()
        }
        return view
    }
}
