package com.ld.sport.ui.utils

import android.app.Dialog

/** The app-wide loading dialog; no screen here opens it, so dissmiss finds nothing to close. */
object LodingUtils {
    private var dialog: Dialog? = null

    @JvmStatic
    fun dissmiss() {
        // The window may already be gone with its activity; then there is nothing to close.
        dialog?.let { if (it.isShowing) runCatching { it.dismiss() } }
        dialog = null
    }
}
