package com.ld.sport.ui.main

import android.graphics.Color
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.eventbus.OpenNavigationEventMessage
import com.ld.sport.ui.me.MeFragment
import com.ld.sport.ui.utils.ImageUrlUtils
import org.greenrobot.eventbus.EventBus
import razerdp.basepopup.BasePopupWindow

/**
 * Launcher screen. Hosts the tab fragments (0 home, 4 me) shown/hidden in one frame, and the
 * navigation button that opens the banner navigation menu; the red envelope view hides while
 * the menu is open (OpenNavigationEventMessage false) and comes back when it closes (true).
 */
class MainActivity : AppCompatActivity() {

    private var currentIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val index = savedInstanceState?.getInt(KEY_INDEX, 0) ?: 0
        // The tabs read the site config (theme colour, sponsor flag): it loads first, as a splash would.
        ImageUrlUtils.getLogoUrl(this) {
            findViewById<TextView>(R.id.tv_tab_home).setOnClickListener { switchFragment(0) }
            findViewById<TextView>(R.id.tv_tab_me).setOnClickListener { switchFragment(4) }
            findViewById<TextView>(R.id.tv_main_navigation).setOnClickListener { openNavigation() }
            switchFragment(index)
        }
    }

    /** Shows tab [index] (0 home, 4 me), creating it on first use, and hides the others. */
    fun switchFragment(index: Int) {
        val fm = supportFragmentManager
        val tag = TAG_PREFIX + index
        var target: Fragment? = fm.findFragmentByTag(tag)
        val transaction = fm.beginTransaction()
        if (target == null) {
            target = when (index) {
                0 -> HomeFragment()
                4 -> MeFragment()
                else -> return
            }
            transaction.add(R.id.fl_main_content, target, tag)
        }
        fm.fragments.filter { it.tag?.startsWith(TAG_PREFIX) == true && it !== target }
            .forEach { transaction.hide(it) }
        transaction.show(target).commitNow()
        currentIndex = index
        val selected = Color.parseColor(Constants.overallColor)
        val normal = ContextCompat.getColor(this, R.color.core_tab_normal)
        findViewById<TextView>(R.id.tv_tab_home).setTextColor(if (index == 0) selected else normal)
        findViewById<TextView>(R.id.tv_tab_me).setTextColor(if (index == 4) selected else normal)
    }

    private fun openNavigation() {
        val popup = OpenBannerNavigationPopupwindow(this)
        popup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                EventBus.getDefault().post(OpenNavigationEventMessage(true))
            }
        })
        EventBus.getDefault().post(OpenNavigationEventMessage(false))
        popup.showPopupWindow()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_INDEX, currentIndex)
    }

    companion object {
        private const val TAG_PREFIX = "tab_"
        private const val KEY_INDEX = "tab_index"
    }
}
