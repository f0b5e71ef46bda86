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
    private class Pick : GetBaseUrl.GetBaseUrlListener, GetBaseWebUrl.GetBaseUrlListener {
        var code: String? = null
        override fun onSuccess() { code = "ok" }
        override fun onFail(code: String) { this.code = code }
    }

    private fun pick(lists: List<String>) = Pick().also {
        GetBaseUrl().apply { setGetBaseUrlListener(it) }.getUrl(lists)
        waitUntil("line pick") { it.code != null }
    }.code

    @Test
    fun getUrlSwitchesToTheTimedLineElseTriesSpareLinesAndFailsWith10002() {
        ResponseLineInterceptor.urlMap.clear()
        RetrofitServiceManager.getInstance().setBaseUrl(dead)
        assertEquals("ok", pick(listOf("$dead/getLine/app/0", "$own/getLine/app/0")))
        assertEquals("$own/", RetrofitServiceManager.getInstance().baseUrl)
        assertEquals(1, Constants.lineIndex)
        assertTrue(ResponseLineInterceptor.urlMap.isEmpty())
        // The list answers but its only line is a known bad IP: nothing timed, spare hosts unreachable.
        Constants.errorIps.add(own)
        try {
            assertEquals("10002", pick(listOf("$own/getLine/app/0")))
        } finally {
            Constants.errorIps.remove(own)
        }
    }

    @Test
    fun webLineIsStoredWithoutTrailingSlashElseFailsWithEmptyCode() {
        fun web(lines: List<String>) = Pick().also {
            GetBaseWebUrl().apply { setGetBaseUrlListener(it) }.selectVipFastestLineUrl(lines)
            waitUntil("web line pick") { it.code != null }
        }.code
        ResponseLineInterceptor.h5UrlMap.clear()
        assertEquals("ok", web(listOf(dead, backend.baseUrl())))
        assertEquals(own, Constants.webUrl)
        assertTrue(ResponseLineInterceptor.h5UrlMap.isEmpty())
        assertEquals("", web(listOf(dead)))
    }
}
