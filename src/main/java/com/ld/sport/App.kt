package com.ld.sport

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.language.LanguageUtil
import com.ld.sport.ui.language.SettingTimeZoneActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.luck.picture.lib.tools.SPUtils

/**
 * Application: gives LanguageManager its context, restores the stored language, time zone (a fresh
 * install stores the default one) and odds type, and applies the stored day/night mode ("1" day,
 * "2" night, "3" follow system).
 */
class App : Application() {
    override fun onCreate() {
        super.onCreate()
        LanguageManager.mContext = this
        val sp = AppSPUtils.getInstance()
        sp.getString("language").takeIf { it.isNotEmpty() }?.let {
            Constant.LANGUAGE = it
            LanguageUtil.resetLanguage(this)
        }
        sp.getString("timezone_gmt").takeIf { it.isNotEmpty() }?.let { Constant.TimeZone = it }
            ?: SettingTimeZoneActivity.save(Constant.TimeZone)
        Constants.handicap = sp.getString("handicap", Constants.handicap)
        when (SPUtils.getInstance().getString("nightMode")) {
            "1" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            "2" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
            "3" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }
    }
}
