/*
 * A no-op listener for picker selection changes, so every column index it receives is ignored.
 */
package com.syrovio.guanggao.fragment

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener

object NoLinkOptionsSelectListener : OnOptionsSelectChangeListener {
    override fun onOptionsSelectChanged(options1: Int, options2: Int, options3: Int) {
    }
}
