/*
 * Measures active viewing time for a learning task and reports it in whole seconds. Each call
 * closes the interval since the previous call and credits only the time before an idle deadline,
 * which activity pushes five minutes ahead. Nothing is credited before start, and pause clears the
 * deadline so paused time earns nothing.
 */
package com.drabetro.cloud.cjy.task.learn

import android.content.Context
import android.os.SystemClock

import com.drabetro.cloud.base.AccountUtils
import com.drabetro.cloud.entities.NewItem
import com.drabetro.ctmediacloud.CTMediaCloudRequest
import com.drabetro.ctmediacloud.base.CmsSubscriber

class LearnTracker {
    private var started = false
    private var countedMs = 0L
    private var since = 0L
    private var idleAt = 0L

    private fun count(active: Boolean) {
        val now = SystemClock.elapsedRealtime()
        if (started) {
            // Example: touch at 0 s, next call at 400 s; idleAt is 300 s, so only 300 s is added.
            // After pause, idleAt is 0, and maxOf keeps the sum from going negative.
            countedMs += maxOf(0L, minOf(now, idleAt) - since)
        }
        since = now
        if (active) {
            idleAt = now + IDLE_LIMIT_MS
        }
    }

    fun start() {
        count(true)
        started = true
    }

    fun resume() {
        count(true)
    }

    fun pause() {
        count(false)
        idleAt = 0L
    }

    fun onUserTouch() {
        count(true)
    }

    fun report(context: Context, newItem: NewItem) {
        count(false)
        // Integer division truncates, so 59,999 ms is reported as 59 seconds.
        CTMediaCloudRequest.getInstance().request("learn/report", String::class.java, object : CmsSubscriber<String>(context) {},
            "taskid" to newItem.task_id, "memberid" to AccountUtils.getMemberId(context), "seconds" to countedMs / 1000)
    }

    companion object {
        const val IDLE_LIMIT_MS = 5 * 60 * 1000L
    }
}
