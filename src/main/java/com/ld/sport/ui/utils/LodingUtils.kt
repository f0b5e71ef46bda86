package com.ld.sport.ui.utils

/** The app-wide loading dialog's close; no screen here opens the dialog, so there is nothing to close. */
object LodingUtils {
    fun dissmiss() {}
}
