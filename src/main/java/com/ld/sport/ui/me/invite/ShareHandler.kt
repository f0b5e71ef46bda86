/*
 * Launches a chosen social app by matching its display name, and falls back to a toast when the
 * app is not installed. Each branch first checks for the package through the package manager, then
 * starts that package's launcher intent. The same companion also shows a non-cancelable dialog
 * that explains permissions, and its positive button opens this app's system settings page. Every
 * member sits on the companion object, so callers use it without an instance.
 */
package com.ld.sport.ui.me.invite

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings

import androidx.fragment.app.FragmentActivity

import com.ld.sport.R
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.DialogUtils
import com.luck.picture.lib.tools.ToastUtils

class ShareHandler {
    /**
     * Package names live in the companion, and each one is paired with exactly one localized
     * display name in openSharePlatform.
     */
    companion object {
        //社交
        val QQ_PACKAGENAME = "com.tencent.mobileqq"
        val TELEGRAM_PACKAGENAME = "org.telegram.messenger.web"
        val WHATSAPP_PACKAGENAME="com.whatsapp"
        val ZALO_PACKAGENAME="com.zing.zalo"
        val MM_PACKAGENAME="com.tencent.mm"
        val FACEBOOK_PACKAGENAME="com.facebook.katana"
        val TWITTER_PACKAGENAME="com.tt.x"
        /**
         * name is compared with localized strings from LanguageManager, so the caller must pass
         * the text shown in the current language. For example, if the wechat string matches, the
         * code checks for the package in MM_PACKAGENAME and opens it or shows the toast. A name
         * that matches none of the seven strings does nothing.
         */
        fun openSharePlatform(activity: FragmentActivity,name: String) {
            if (name == LanguageManager.getString(R.string.qq)) {
                if (checkMapAppsIsExist(activity,QQ_PACKAGENAME)) {
                    openApp(QQ_PACKAGENAME,activity)
                } else {
                    // no_install_app is used as a format pattern, with the display name put into
                    // its placeholder.
                    ToastUtils.s(activity, String.format(LanguageManager.getString(R.string.no_install_app),name))
                }
            }else if(name == LanguageManager.getString(R.string.telegram)){
                if (checkMapAppsIsExist(activity, TELEGRAM_PACKAGENAME)) {
                    openApp(TELEGRAM_PACKAGENAME,activity)
                } else {
                    ToastUtils.s(activity, String.format(LanguageManager.getString(R.string.no_install_app),name))
                }
            } else if (name == LanguageManager.getString(R.string.whatsapp)) {
                if (checkMapAppsIsExist(activity, WHATSAPP_PACKAGENAME)) {
                    openApp(WHATSAPP_PACKAGENAME,activity)
                } else {
                    ToastUtils.s(activity, String.format(LanguageManager.getString(R.string.no_install_app),name))
                }
            } else if (name == LanguageManager.getString(R.string.zalo)) {
                if (checkMapAppsIsExist(activity, ZALO_PACKAGENAME)) {
                    openApp(ZALO_PACKAGENAME,activity)
                } else {
                    ToastUtils.s(activity, String.format(LanguageManager.getString(R.string.no_install_app),name))
                }
            }else if (name.equals(LanguageManager.getString(R.string.wechat))){
                if (checkMapAppsIsExist(activity, MM_PACKAGENAME)) {
                    openApp(MM_PACKAGENAME,activity)
                } else {
                    ToastUtils.s(activity, String.format(LanguageManager.getString(R.string.no_install_app),name))
                }
            } else if (name == LanguageManager.getString(R.string.twitter)) {
                if (checkMapAppsIsExist(activity, TWITTER_PACKAGENAME)) {
                    openApp(TWITTER_PACKAGENAME,activity)
                } else {
                    ToastUtils.s(activity, String.format(LanguageManager.getString(R.string.no_install_app),name))
                }
            } else if (name == LanguageManager.getString(R.string.facebook)) {
                if (checkMapAppsIsExist(activity,FACEBOOK_PACKAGENAME)) {
                    openApp(FACEBOOK_PACKAGENAME,activity)
                }else{
                    ToastUtils.s(activity, String.format(LanguageManager.getString(R.string.no_install_app),name))
                }
            }
        }

        /**
         * Starts the package's launcher entry through getLaunchIntentForPackage; a package without
         * one opens nothing.
         */
        fun openApp(packagename : String,activity: Activity) {
            activity.packageManager.getLaunchIntentForPackage(packagename)?.let { activity.startActivity(it) }
        }
        /**
         * getPackageInfo throws when the package is not found. The catch turns that, or any other
         * exception, into null, so the method returns false and does not propagate the error.
         * Despite the name, it is used for the social app packages above.
         */
        fun checkMapAppsIsExist(context: Context, packagename: String): Boolean {
            val packageInfo = try {
                context.packageManager.getPackageInfo(packagename, 0)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            return packageInfo != null
        }
        /**
         * The dialog is built through DialogUtils.Builder with localized title, message and button
         * texts. Any Throwable raised while building or showing it is printed and swallowed, so
         * the caller never sees a failure.
         */
        fun showMissingPermissionDialog(context: Context) {
            try {
                val builder = DialogUtils.Builder(context)
                builder.setTitle( LanguageManager.getString(R.string.tips))
                builder.setMessage(LanguageManager.getString(R.string.permission_tips))
                // The cancel handler has an empty body and takes no action of its own.
                builder.setNegativeButton(LanguageManager.getString(R.string.cancle)) { dialog, which -> }
                // The positive button passes the same context to startAppSettings, which opens
                // this app's details screen.
                builder.setPositiveButton(LanguageManager.getString(R.string.setting)) { dialog, which ->
                    startAppSettings(context)
                }
                // 不可点击Dialog外部取消
                builder.setCancelable(false)
                builder.show()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        /**
         * 启动应用的设置
         *
         */
        fun startAppSettings(context: Context) {
            // The "package:" URI built from this app's own package name makes
            // ACTION_APPLICATION_DETAILS_SETTINGS open the settings page for this app. A failure
            // to start it is printed and swallowed.
            try {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.parse("package:" + context.getPackageName())
                context.startActivity(intent)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
