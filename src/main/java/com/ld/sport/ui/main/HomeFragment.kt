package com.ld.sport.ui.main

import com.ld.sport.R
import com.ld.sport.ui.base.BaseCoinDrawerFragment

/** Home tab: its page sits inside the coin drawer frame (header, drawer, floating views). */
class HomeFragment : BaseCoinDrawerFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_home
}
