package com.ld.sport.ui.utils

import android.content.Context
import android.content.res.Resources

/** dp to px with the context's density (the system's when no context is given). */
object SizeUtils {
    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int {
        val density = (context?.resources ?: Resources.getSystem()).displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }
}
