package com.ld.sport.ui.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/** One app-wide loading dialog (a spinner) shown over the given activity. */
object LodingUtils {
    private var dialog: Dialog? = null

    @JvmStatic
    fun show(activity: Activity) {
        if (activity.isFinishing) return
        dissmiss()
        dialog = Dialog(activity).apply {
            setContentView(ProgressBar(activity))
            setCancelable(false)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            show()
        }
    }

    @JvmStatic
    fun dissmiss() {
        // The window may already be gone with its activity; then there is nothing to close.
        dialog?.let { if (it.isShowing) runCatching { it.dismiss() } }
        dialog = null
    }
}
