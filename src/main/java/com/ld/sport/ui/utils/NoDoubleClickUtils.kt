package com.ld.sport.ui.utils

import android.os.SystemClock

/** Drops taps that come within 500 ms of the last accepted one. */
object NoDoubleClickUtils {
    private const val INTERVAL = 500L
    private var lastClickTime = 0L

    /** True when this tap is too soon after the previous one and should be ignored. */
    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < INTERVAL) return true
        lastClickTime = now
        return false
    }
}
