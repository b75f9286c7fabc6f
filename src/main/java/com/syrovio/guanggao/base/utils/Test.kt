package com.syrovio.guanggao.base.utils

import android.os.SystemClock

class Test {
    private var asdf = ""
    /**
     * Sleeps in one-second steps until close() clears mRunning.
     */
    private class MyThread : Thread() {
        private var mRunning = false
        override fun run() {
            mRunning = true
            while (mRunning) {
                SystemClock.sleep(1000)
            }
        }

        fun close() {
            mRunning = false
        }
    }

}
