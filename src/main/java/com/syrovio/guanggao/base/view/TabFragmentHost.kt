/*
 * Adds tabs through its own map of tag to fragment class and arguments. Each switch then hides the
 * other tabs' fragments and shows or adds the chosen one in one transaction. setup must run first,
 * because it stores the manager and container that showTab needs. attached gates tab changes until
 * the view is on screen, and onAttachedToWindow shows the current tab.
 */
package com.syrovio.guanggao.base.view

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTabHost
import android.util.AttributeSet
import android.view.View

/** A FragmentTabHost that hides and shows its tab fragments instead of detaching them, so their views survive. */
class TabFragmentHost : FragmentTabHost {
    /**
     * Keyed by tab tag; the same tag is the fragment's tag, so findFragmentByTag finds it again.
     */
    private val tabs = LinkedHashMap<String, Pair<Class<*>, Bundle?>>()
    private var manager: FragmentManager? = null
    private var containerId = 0
    private var attached = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun setup(context: Context, manager: FragmentManager, containerId: Int) {
        super.setup(context, manager, containerId)
        this.manager = manager
        this.containerId = containerId
    }

    override fun addTab(tabSpec: TabSpec, clss: Class<*>, args: Bundle?) {
        // The tab widget needs a content view, so an empty View stands in; the real page is the
        // fragment.
        tabSpec.setContent { View(context) }
        tabs[tabSpec.tag] = clss to args
        // The single-argument addTab is used, so fragments are tracked only in tabs.
        addTab(tabSpec)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached = true
        // Pending transactions run at once, so the current tab's fragment exists right after
        // attach.
        showTab(currentTabTag)
        manager?.executePendingTransactions()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        attached = false
    }

    override fun onTabChanged(tabId: String?) {
        // Before attach the switch is left to onAttachedToWindow.
        if (attached) showTab(tabId)
        super.onTabChanged(tabId)
    }

    /** Hides the other tabs' fragments and shows this tab's, adding it the first time. */
    private fun showTab(tabId: String?) {
        val fm = manager ?: return
        val tab = tabs[tabId ?: return] ?: return
        val ft = fm.beginTransaction()
        tabs.keys.filter { it != tabId }.forEach { tag -> fm.findFragmentByTag(tag)?.let { ft.hide(it) } }
        val shown = fm.findFragmentByTag(tabId)
        // A tab's fragment is created the first time it is shown, from its class and arguments.
        if (shown == null) ft.add(containerId, Fragment.instantiate(context, tab.first.name, tab.second), tabId)
        else ft.show(shown)
        // Unlike commit, this is allowed after state has been saved, but then the change may not
        // survive a restore.
        ft.commitAllowingStateLoss()
    }
}
