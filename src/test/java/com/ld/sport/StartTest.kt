package com.ld.sport

import android.graphics.Color
import android.view.View
import android.widget.TextView
import android.widget.FrameLayout
import com.ld.sport.config.Constants
import com.ld.sport.ui.main.HomeFragment
import com.ld.sport.ui.me.MeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Start and tabs: the launcher loads the site config, then shows the home tab in the drawer
 * frame; ll_me opens Me.
 */
class StartTest : AppTest() {
    @Test
    fun startShowsHomeTabInDrawerFrameAndLlMeSwitchesToMe() {
        // as on a first install: no site config yet (the backend's colour differs from the default)
        Constants.logoUrl = ""
        Constants.isSponsor = false
        backend.state().getAsJsonObject("site").addProperty("overallColor", "#1E88E5")
        val main = startMain()
        waitUntil("site config") { main.findViewById<View>(R.id.iv_logo).isShown }
        val home = main.supportFragmentManager.findFragmentByTag("tab_0") as HomeFragment
        assertEquals(Color.parseColor("#1E88E5"), main.findViewById<TextView>(R.id.tv_tab_home).currentTextColor)
        Constants.overallColor = "#CB222F"
        assertTrue(home.requireView().findViewById<View>(R.id.ll_sponsor).isShown)
        assertEquals("Beijing GMT+08:00", home.requireView().findViewById<TextView>(R.id.tv_time_zone).text.toString())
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
