/*
 * Abstract RecyclerView adapter that builds one LayoutInflater from the given context for
 * subclasses and requires them to accept a new list of GetSort.Data.
 */
package com.syrovio.guanggao.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import com.syrovio.guanggao.modle.GetSort

abstract class BaseAdapter<VH : RecyclerView.ViewHolder>(context: Context) : RecyclerView.Adapter<VH>() {
    val inflater: LayoutInflater
    abstract fun notifyDataSetChanged(dataList: List<GetSort.Data>)

    init {
        this.inflater = LayoutInflater.from(context)
    }
}
