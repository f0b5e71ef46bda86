package com.ld.sport.ui.base

import androidx.fragment.app.Fragment

/**
 * Common parent of the app's fragments. It adds no members, so subclasses freely declare their
 * own helpers (getLayoutId, initView, getData, ...).
 */
open class BaseFragment : Fragment()
