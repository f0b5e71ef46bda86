package com.ld.sport.ui.main

import android.app.Application
import android.util.Log

/**
 * Stand-in for the ad SDK's event reporting, which is not rebuilt here. Ad conversion events
 * ("ev4" valid amount typed, "ev5" deposit order created) are logged and kept, in order, for
 * this run of the app.
 */
object FacebookEventLogger {
    private val events = mutableListOf<String>()

    /** Records [eventId] and returns every event recorded so far. */
    @JvmStatic
    @Synchronized
    fun updateAndqueryAdEventList(application: Application, eventId: String): List<String> {
        events.add(eventId)
        Log.i("FacebookEventLogger", "${application.packageName}: $eventId (${events.size})")
        return events.toList()
    }
}
