package com.ld.sport.net

import android.os.Looper.getMainLooper
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.http.RetrofitServiceManager
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.SiteConfigBean
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.main.maindialogs.ModifyPasswordFragmentDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

/** The network-failure path of http/core; the forced password change's backend call. */
class BackendCallsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val toast get() = ShadowToast.getTextOfLatestToast()

    @Test
    fun networkFailureStartsTheLineSwitchWhichFailsWith10001() {
        val dead = "http://127.0.0.1:" + ServerSocket(0).use { it.localPort } + "/"
        RetrofitServiceManager.getInstance().setBaseUrl(dead)
        TicketControllerLoader.getInstance().querySiteConfig()
            .subscribe(object : ErrorHandleSubscriber<SiteConfigBean>(RxErrorHandler.newInstance(app)) {
                override fun onNext(t: SiteConfigBean) {}
                override fun onComplete() {}
            })
        waitUntil("switch toast") { toast == app.getString(R.string.line_switching) }
        allowToast()
        // Every line list (*.example) fails, then both spare hosts.
        waitUntil("line switch failed") { toast == app.getString(R.string.http_line_failed, "10001") }
        assertEquals(dead, RetrofitServiceManager.getInstance().baseUrl)
    }

    @Test
    fun forcedPasswordChangeIsAcceptedAndClearsIsUpdatePwWrongOldPasswordIsRefused() {
        login("newpw", "newpw123")
        var confirmed = false
        val dialog = ModifyPasswordFragmentDialog { confirmed = true }
        dialog.show(Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager, "pw")
        shadowOf(getMainLooper()).idle()
        fun submit(old: String) = dialog.requireView().run {
            findViewById<EditText>(R.id.et_old_password).setText(old)
            findViewById<EditText>(R.id.et_new_password).setText("fresh123")
            findViewById<EditText>(R.id.et_confirm_password).setText("fresh123")
            tap(findViewById(R.id.tv_modify_submit))
        }
        submit("wrong")
        waitUntil("refusal") { toast == "The current password is wrong" }
        assertTrue(dialog.isAdded && !confirmed)
        submit("newpw123")
        waitUntil("change") { confirmed }
        assertFalse(dialog.isAdded)
        val user = backend.state().getAsJsonArray("users").map { it.asJsonObject }.first { it["account"].asString == "newpw" }
        assertFalse(user["isUpdatePW"].asBoolean)
        login("newpw", "fresh123")
    }
}
