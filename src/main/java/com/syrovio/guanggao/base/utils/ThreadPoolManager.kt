/*
 * Holds one process-wide thread pool of fixed size, reached through instance, which runs submitted
 * tasks and can drop tasks still queued.
 */
package com.syrovio.guanggao.base.utils

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ThreadPoolManager private constructor() {
    private val keepAliveTime = 1L
    private val unit = TimeUnit.HOURS

    /**
     * Two threads per core plus one, so 4 cores give 9.
     */
    private val corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1
    private val maximumPoolSize = corePoolSize //设定线程池最大线程，阻塞队列用的是无界队列LinkedBlockingQueue

    private val executor: ThreadPoolExecutor

    init {
        // With the unbounded queue, the pool never grows past corePoolSize, and extra tasks wait
        // in line instead of being rejected.
        executor = ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                LinkedBlockingQueue(), Executors.defaultThreadFactory(), ThreadPoolExecutor.AbortPolicy())
    }

    fun execute(runnable: Runnable?) {
        if (runnable == null){
            return
        }
        executor.execute(runnable)
    }

    /**
     * Only removes a task still waiting in the queue; a task already running is not stopped.
     */
    fun remove(runnable: Runnable?){
        if (runnable == null){
            return
        }
        executor.remove(runnable)
    }
    companion object {
        val instance = ThreadPoolManager()
    }
}
