/*
 * Robolectric tests that build popups and dialogs directly on a started main screen and check
 * their texts, routing and login gating. They also cover ShowImageAdapter's tiles and
 * WebViewProxyUtil's proxy check. AppTest helpers start the screen, tap views, wait on the looper
 * and report the next started activity, while its backend serves the tile image. A popup or dialog
 * is shown first, then the test waits for it, acts on it, and checks both what it displays and
 * what it leaves behind: dismissal, a started activity or a new fragment.
 */
package com.ld.sport.misc

import android.graphics.drawable.PictureDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ld.sport.AppTest
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.bean.ImageBean
import com.ld.sport.ui.main.MainActivity
import com.ld.sport.ui.main.OpenNavigationPopupwindow
import com.ld.sport.ui.main.ReceiveRedRainSuccessDialog
import com.ld.sport.ui.main.ReceiveRedSuccessDialog
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeDialog
import com.ld.sport.ui.me.invite.ShowImageAdapter
import com.ld.sport.ui.preferential.ReceivedRedPreferentialPopupwindow
import com.ld.sport.ui.webview.WebViewProxyUtil
import com.ld.sport.ui.widget.TipsFragmentDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The components no caller shows, each shown on the main screen as a caller would. */
class ComponentsTest : AppTest() {
    private fun showNavigationMenu(main: MainActivity): OpenNavigationPopupwindow {
        // A fresh menu is needed after each dismissal, so every show builds a new instance.
        val menu = OpenNavigationPopupwindow(main)
        menu.showPopupWindow()
        // Showing happens through looper work, so the test waits until isShowing turns true.
        waitUntil("menu") { menu.isShowing }
        return menu
    }

    @Test
    fun navigationMenuRoutesItemsAndGatesLoggedOutOnes() {
        val main = startMain()
        var nav = showNavigationMenu(main)
        // The ll2 row is gated: while logged out it adds the login TipsFragmentDialog, keeps the
        // menu shown and starts nothing.
        tap(nav.findViewById(R.id.ll2))
        assertTrue(nav.isShowing && main.supportFragmentManager.findFragmentByTag("login_tips") is TipsFragmentDialog)
        assertNull(nextStarted(main))
        // The ll1 row needs no login: it closes the menu and starts PreferentialActivity.
        tap(nav.findViewById(R.id.ll1))
        assertEquals(listOf(false, "com.ld.sport.ui.preferential.PreferentialActivity"), listOf(nav.isShowing, nextStarted(main)))
        login()
        nav = showNavigationMenu(main)
        // Once logged in, ll4 starts WithdrawalListActivity, and the ll3 row below closes the menu
        // and shows ShareQrCodeDialog.
        tap(nav.findViewById(R.id.ll4))
        assertEquals(listOf(false, "com.ld.sport.ui.recharge_withdrawal.WithdrawalListActivity"), listOf(nav.isShowing, nextStarted(main)))
        nav = showNavigationMenu(main)
        tap(nav.findViewById(R.id.ll3))
        assertTrue(!nav.isShowing && main.supportFragmentManager.fragments.any { it is ShareQrCodeDialog })
    }

    @Test
    fun receiveDialogsShowTextLogoShareAmountsAndGameTips() {
        val screen = startMainScreen()
        val main = screen.get()
        val fm = main.supportFragmentManager
        Constants.logoUrl = "" // static: may hold an earlier run's host; the dialog then loads the site config
        val ok = ReceiveRedSuccessDialog("Got 5").apply { show(fm, "") }
        // The logo is loaded from an svg, so a PictureDrawable in the ImageView shows that loading
        // has finished.
        waitUntil("svg logo") { ok.view?.findViewById<ImageView>(R.id.iv_logo)?.drawable is PictureDrawable }
        assertEquals(listOf("Got 5", "Confirm"), texts(ok.requireView()))
        tap(ok.requireView().findViewById(R.id.iv_red_share))
        // The share button adds ShareQrCodeDialog as the dialog's only child fragment.
        assertTrue(ok.childFragmentManager.fragments.single() is ShareQrCodeDialog)
        tap(ok.requireView().findViewById(R.id.tv_confirm))
        assertFalse(ok.isAdded)
        // Amounts are shown with grouping and two decimals: "1234.5" becomes "1,234.50" and "3"
        // becomes "3.00". An empty game name leaves out the "Red envelope from" line.
        val rain = ReceiveRedRainSuccessDialog("1234.5", "Slots").apply { show(fm, "") }
        val noGame = ReceiveRedRainSuccessDialog("3", "").apply { show(fm, "") }
        // Both dialogs are shown before this wait, so once the later one has a view, both texts
        // are read.
        waitUntil("rain") { noGame.view != null }
        assertEquals(listOf("1,234.50", "Red envelope from Slots"), texts(rain.requireView()))
        assertEquals(listOf("3.00"), texts(noGame.requireView()))
        // The envelope popup without a game name leaves out the tip; its close dismisses it.
        val popup = ReceivedRedPreferentialPopupwindow(main, "7", "").apply { showPopupWindow() }
        waitUntil("popup") { popup.isShowing }
        assertEquals(listOf("7.00"), texts(popup.contentView))
        tap(popup.findViewById(R.id.iv_close))
        assertFalse(popup.isShowing)
        val again = ReceiveRedSuccessDialog("Got 6").apply { show(fm, "again") }
        waitUntil("shown") { again.view != null }
        screen.recreate() // turned while it shows: it comes back with its text
        // The restored dialog is looked up by tag on the new activity, since the old instance
        // belongs to the destroyed one.
        waitUntil("restored") { screen.get().supportFragmentManager.findFragmentByTag("again")?.view != null }
        assertEquals(listOf("Got 6", "Confirm"), texts(screen.get().supportFragmentManager.findFragmentByTag("again")!!.requireView()))
    }

    @Test
    fun imageTilesCountAndDeleteAndProxyCheck() {
        val main = startMain()
        var deleted = -1
        // Records the position of the tile whose delete button was clicked.
        val adapter = ShowImageAdapter().apply { setOnItemChildClickListener { _, v, i -> if (v.id == R.id.delete_img) deleted = i } }
        val rv = RecyclerView(main)
        rv.layoutManager = LinearLayoutManager(main)
        rv.adapter = adapter
        main.addContentView(rv, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The first bean carries an image url served by the backend; the second sets only type 1.
        adapter.setNewInstance(mutableListOf(ImageBean().apply { sourceUrl = backend.baseUrl() + "/assets/img/sponsor.png" }, ImageBean().apply { type = 1 }))
        waitUntil("tiles") { rv.childCount == 2 }
        val deleteButton = { i: Int -> rv.getChildAt(i).findViewById<View>(R.id.delete_img) }
        // The image tile shows no text, while the type 1 tile shows "1/3"; only the image tile
        // shows its delete button.
        assertEquals(listOf(listOf(), listOf("1/3")), (0..1).map { texts(rv.getChildAt(it)) })
        assertEquals(listOf(true, false), (0..1).map { deleteButton(it).isShown })
        // performClick reaches the adapter's child-click listener, which reports position 0.
        deleteButton(0).performClick()
        assertEquals(0, deleted)

        // No http.proxyHost property is set at first; setting one makes isProxySet true, and
        // finally clears it so later tests see no proxy.
        assertFalse(WebViewProxyUtil.isProxySet())
        System.setProperty("http.proxyHost", "127.0.0.1")
        try {
            assertTrue(WebViewProxyUtil.isProxySet())
        } finally {
            System.clearProperty("http.proxyHost")
        }
    }
}
