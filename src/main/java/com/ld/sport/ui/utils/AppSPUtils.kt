package com.ld.sport.ui.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import com.ld.sport.R
import com.ld.sport.http.bean.UserInfoDetailsBean
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.login.LoginActivity
import com.ld.sport.ui.widget.TipsFragmentDialog

/**
 * App preferences (file "app_sp"): login token and user data, plus the settings the screens
 * store. A missing String reads as "" and a missing Boolean as false unless a default is given.
 */
class AppSPUtils private constructor() {

    private val sp: SharedPreferences
        get() = LanguageManager.mContext.getSharedPreferences("app_sp", Context.MODE_PRIVATE)

    fun isLogin(): Boolean = getString("token").isNotEmpty()

    /** True when logged in; otherwise shows the login prompt (its confirm opens LoginActivity). */
    fun isLoginAndShowDialog(activity: FragmentActivity?): Boolean {
        if (isLogin()) return true
        if (activity == null || activity.isFinishing || activity.supportFragmentManager.isStateSaved) return false
        TipsFragmentDialog(
            LanguageManager.getString(R.string.core_login_first), "",
            LanguageManager.getString(R.string.cancle), LanguageManager.getString(R.string.core_go_login)
        ) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }.show(activity.supportFragmentManager, "login_tips")
        return false
    }

    fun getString(key: String): String = sp.getString(key, "") ?: ""

    fun getString(key: String, default: String): String = sp.getString(key, default) ?: default

    fun getBoolean(key: String): Boolean = sp.getBoolean(key, false)

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    fun put(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    /** Stores the user's data (and the server's auto-rebate flag); the token only when the bean carries one. */
    fun saveUserInfo(bean: UserInfoDetailsBean) {
        val editor = sp.edit()
        if (!bean.token.isNullOrEmpty()) editor.putString("token", bean.token)
        bean.account?.let { editor.putString("user_account", it) }
        bean.inviteCode?.let { editor.putString("inviteCode", it) }
        if (bean.avatar > 0) editor.putString("user_avatar", bean.avatar.toString())
        bean.trueName?.let { editor.putString("true_name", it) }
        bean.isAutoBask?.let { editor.putString("isAutoBask", it) }
        editor.apply()
    }

    /** Clears the login and the user's data. */
    fun logout() {
        sp.edit().remove("token").remove("user_account").remove("inviteCode")
            .remove("user_avatar").remove("true_name").remove("isAutoBask").apply()
    }

    companion object {
        private val instance = AppSPUtils()

        @JvmStatic
        fun getInstance(): AppSPUtils = instance
    }
}
