package com.ld.sport.ui.language

import android.content.Context
import com.ld.sport.config.Constant
import java.util.Locale

/**
 * Supported languages (code -> name shown in that language) and the switch of the app's
 * resources to the locale of Constant.LANGUAGE.
 */
object LanguageUtil {
    @JvmField
    val languageMap: LinkedHashMap<String, String> = linkedMapOf(
        "zh" to "简体中文",
        "zh_TW" to "繁體中文",
        "en" to "English",
        "vi" to "Tiếng Việt",
        "th" to "ไทย",
        "pt" to "Português"
    )

    /** Locale for a code such as "zh" or "zh_TW". */
    fun localeOf(code: String): Locale {
        val parts = code.split("_")
        return if (parts.size > 1) Locale(parts[0], parts[1]) else Locale(parts[0])
    }

    @JvmStatic
    fun resetLanguage(context: Context) {
        val locale = localeOf(Constant.LANGUAGE)
        Locale.setDefault(locale)
        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
        if (LanguageManager.isReady()) {
            val appContext = LanguageManager.mContext
            if (appContext.resources !== resources) {
                appContext.resources.configuration.setLocale(locale)
                @Suppress("DEPRECATION")
                appContext.resources.updateConfiguration(appContext.resources.configuration, appContext.resources.displayMetrics)
            }
        }
    }
}
