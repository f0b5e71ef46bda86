package com.ld.sport.net

import com.ld.sport.AppTest
import com.ld.sport.config.Constants
import com.ld.sport.http.RetrofitServiceManager
import com.ld.sport.http.core.ResponseLineInterceptor
import com.ld.sport.ui.utils.GetBaseUrl
import com.ld.sport.ui.utils.GetBaseWebUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

/** J26 line selection: GetBaseUrl and GetBaseWebUrl probe the backend's lines and a dead one. */
class LineSelectionTest : AppTest() {
    private val dead = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
    private val own get() = backend.baseUrl().trimEnd('/')

    /** Listener of both classes; [code] is "ok" or the fail code. */
    private class Outcome : GetBaseUrl.GetBaseUrlListener, GetBaseWebUrl.GetBaseUrlListener {
        var code: String? = null

        override fun onSuccess() {
            code = "ok"
        }

        override fun onFail(code: String) {
            this.code = code
        }
    }

    /** Runs [select] with a fresh listener; returns "ok" or the fail code. */
    private fun outcomeOf(select: (Outcome) -> Unit): String? {
        val outcome = Outcome()
        select(outcome)
        waitUntil("line pick") { outcome.code != null }
        return outcome.code
    }

    private fun selectLine(lists: List<String>) = outcomeOf { GetBaseUrl().apply { setGetBaseUrlListener(it) }.getUrl(lists) }

    private fun selectWebLine(lines: List<String>) =
        outcomeOf { GetBaseWebUrl().apply { setGetBaseUrlListener(it) }.selectVipFastestLineUrl(lines) }

    @Test
    fun getUrlSwitchesToTheTimedLineElseTriesSpareLinesAndFailsWith10002() {
        ResponseLineInterceptor.urlMap.clear()
        RetrofitServiceManager.getInstance().setBaseUrl(dead)
        assertEquals("ok", selectLine(listOf("$dead/getLine/app/0", "$own/getLine/app/0")))
        assertEquals("$own/", RetrofitServiceManager.getInstance().baseUrl)
        assertEquals(1, Constants.lineIndex)
        assertTrue(ResponseLineInterceptor.urlMap.isEmpty())
        // The list answers but its only line is a known bad IP: nothing timed, spare hosts unreachable.
        Constants.errorIps.add(own)
        try {
            assertEquals("10002", selectLine(listOf("$own/getLine/app/0")))
        } finally {
            Constants.errorIps.remove(own)
        }
    }

    @Test
    fun webLineIsStoredWithoutTrailingSlashElseFailsWithEmptyCode() {
        ResponseLineInterceptor.h5UrlMap.clear()
        assertEquals("ok", selectWebLine(listOf(dead, backend.baseUrl())))
        assertEquals(own, Constants.webUrl)
        assertTrue(ResponseLineInterceptor.h5UrlMap.isEmpty())
        assertEquals("", selectWebLine(listOf(dead)))
    }
}
