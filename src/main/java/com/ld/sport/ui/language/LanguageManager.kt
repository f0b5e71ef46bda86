package com.ld.sport.ui.language

import android.content.Context
import androidx.annotation.StringRes

/**
 * Holds the application context (set by App) and reads app strings through it, so the texts
 * follow the locale that LanguageUtil applied. Java sees `mContext` as a static field.
 */
object LanguageManager {
    lateinit var mContext: Context

    fun isReady(): Boolean = ::mContext.isInitialized

    fun getString(@StringRes id: Int): String = mContext.getString(id)
}
