/*
 * Checks how the app picks a working backend line. GetBaseUrl and GetBaseWebUrl get lists of line
 * URLs, some pointing at the stub backend and some at a closed local port, and report through a
 * listener that Outcome records. Other tests stop the backend or point every list, spare and base
 * URL at the closed port, then open VipActivity and watch the base URL or the failure toast.
 * RetrofitServiceManager, ResponseLineInterceptor's maps and Constants are shared static state, so
 * tests clear the maps first and undo errorIps in a finally block.
 */
package com.ld.sport.net

import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.RetrofitServiceManager
import com.ld.sport.http.core.ResponseLineInterceptor
import com.ld.sport.stubserver.StubBackend
import com.ld.sport.ui.me.vip.VipActivity
import com.ld.sport.ui.utils.GetBaseUrl
import com.ld.sport.ui.utils.GetBaseWebUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

/**
 * Line selection: a network failure on a screen switches lines; GetBaseUrl and GetBaseWebUrl
 * probe the backend's lines and a dead one.
 */
class LineSelectionTest : AppTest() {
    /**
     * Binds port 0 to get a free local port and closes the socket at once, so the URL names a
     * local port that nothing listens on once the socket is closed.
     */
    private val dead = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort }
    /**
     * The trailing slash is removed so paths such as /getLine/app/0 can be appended and the result
     * compared with values stored without a slash.
     */
    private val own get() = backend.baseUrl().trimEnd('/')

    /** Listener of both classes; [code] is "ok" or the fail code. */
    private class Outcome : GetBaseUrl.GetBaseUrlListener, GetBaseWebUrl.GetBaseUrlListener {
        // Stays null until a callback arrives; outcomeOf polls until it is non-null.
        var code: String? = null

        override fun onSuccess() {
            code = "ok"
        }

        // Stored as passed, which can be an empty string, as the last web-line case expects.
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
        // The first list URL is dead and the second answers, so success leaves the base URL on the
        // backend, with a trailing slash, and lineIndex at 1.
        assertEquals("ok", selectLine(listOf("$dead/getLine/app/0", "$own/getLine/app/0")))
        assertEquals("$own/", RetrofitServiceManager.getInstance().baseUrl)
        assertEquals(1, Constants.lineIndex)
        assertTrue(ResponseLineInterceptor.urlMap.isEmpty())
        // The list answers but its only line is a known bad IP: nothing timed, spare hosts unreachable.
        RetrofitServiceManager.getInstance().setSpareUrls(dead, dead)
        // Marking the backend's own URL as a bad IP leaves no usable line. The finally block
        // removes it again because errorIps outlives this test.
        Constants.errorIps.add(own)
        try {
            assertEquals("10002", selectLine(listOf("$own/getLine/app/0")))
        } finally {
            Constants.errorIps.remove(own)
        }
    }

    @Test
    fun aScreenOnAStoppedLineEndsOnTheLineTheListNames() {
        val lineB = StubBackend()
        lineB.start(0)
        try {
            val urlB = lineB.baseUrl().removeSuffix("/")
            RetrofitServiceManager.getInstance().setLineListUrls("$urlB/getLine/app/0", "$urlB/getLine/app/0")
            // With the first backend stopped, the screen's requests fail and the app must fetch
            // the list, which names only line B.
            backend.stop()
            start(VipActivity::class.java)
            waitUntil("switched to line B") { RetrofitServiceManager.getInstance().baseUrl == lineB.baseUrl() }
        } finally {
            // Lets pending work finish while line B still answers, before it is stopped.
            settle()
            lineB.stop()
        }
    }

    @Test
    fun whenNoLineAnswersTheUserSeesTheFailure() {
        RetrofitServiceManager.getInstance().setLineListUrls("$dead/getLine/app/0", "$dead/getLine/app/0")
        RetrofitServiceManager.getInstance().setSpareUrls(dead, dead)
        RetrofitServiceManager.getInstance().setBaseUrl(dead)
        val app = RuntimeEnvironment.getApplication()
        start(VipActivity::class.java)
        // Every list, spare and base URL is dead, so the failure toast carries code 10001 and the
        // base URL is left as it was.
        waitUntil("failure toast") { ShadowToast.showedToast(app.getString(R.string.http_line_failed, "10001")) }
        // shown although "Switching line…" was shown just before (no time passed for the toast guard)
        assertTrue(ShadowToast.showedToast(app.getString(R.string.line_switching)))
        assertEquals("$dead/", RetrofitServiceManager.getInstance().baseUrl)
    }

    @Test
    fun webLineIsStoredWithoutTrailingSlashElseFailsWithEmptyCode() {
        ResponseLineInterceptor.h5UrlMap.clear()
        // The live line is passed with its trailing slash, yet webUrl must equal own, which has
        // none.
        assertEquals("ok", selectWebLine(listOf(dead, backend.baseUrl())))
        assertEquals(own, Constants.webUrl)
        assertTrue(ResponseLineInterceptor.h5UrlMap.isEmpty())
        // A list holding only the dead line fails with an empty code rather than a numeric one.
        assertEquals("", selectWebLine(listOf(dead)))
    }
}
