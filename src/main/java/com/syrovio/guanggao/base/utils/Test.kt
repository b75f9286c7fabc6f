package com.syrovio.guanggao.base.utils

import android.os.SystemClock

class Test {
    private var asdf = ""
    /**
     * Sleeps in one-second steps until close() clears mRunning, whether before or after run() begins.
     */
    private class MyThread : Thread() {
        @Volatile
        private var mRunning = true
        override fun run() {
            while (mRunning) {
                SystemClock.sleep(1000)
            }
        }

        fun close() {
            mRunning = false
        }
    }

}
