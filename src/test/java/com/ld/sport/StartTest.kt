package com.ld.sport

import android.view.View
import android.widget.FrameLayout
import com.ld.sport.ui.main.HomeFragment
import com.ld.sport.ui.me.MeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J1 start and J2 tabs: the launcher shows the home tab in the drawer frame; ll_me opens Me. */
class StartTest : AppTest() {
    @Test
    fun startShowsHomeTabInDrawerFrameAndLlMeSwitchesToMe() {
        val main = startMain()
        waitUntil("site config") { main.findViewById<View>(R.id.iv_logo).isShown }
        val home = main.supportFragmentManager.findFragmentByTag("tab_0") as HomeFragment
        val frame = home.requireView().findViewById<FrameLayout>(com.rzaj.gdyisdh.R.id.container)
        assertEquals(1, frame.childCount)
        assertEquals(View.VISIBLE, home.requireView().findViewById<View>(R.id.rl_no_login).visibility)
        assertTrue(home.requireView().findViewById<View>(R.id.tv_login).isShown)
        assertTrue(home.requireView().findViewById<View>(R.id.tv_register).isShown)

        tap(home.requireView().findViewById(R.id.ll_me))
        val me = main.supportFragmentManager.findFragmentByTag("tab_4") as MeFragment
        assertTrue(me.isVisible)
        assertTrue(home.isHidden)
    }
}
