/*
 * Compares the installed app's version code with the one the backend reports, then either offers
 * an update or says the app is current. checkVersion reads the local code before subscribing, so
 * onNext compares against a value fixed when the call was made. Errors pass through RxErrorHandler
 * first and then reach onFailed. openUrl runs only from the dialog's confirm action, just before
 * onUpdate.
 */
package com.ld.sport.ui.main.updata

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ld.sport.R
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.VersionBean
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.widget.TipsFragmentDialog
import com.luck.picture.lib.tools.ToastUtils

/**
 * Version check: asks the backend for the latest version. A higher versionCode than the app's
 * shows an update dialog (confirm opens the download URL, then [onUpdate]); otherwise a toast
 * says the app is up to date and [onLatest] runs. [onFailed] runs when the check fails.
 */
object CheckVersionDialogUtils {

    @JvmStatic
    fun checkVersion(
        activity: FragmentActivity,
        fragmentManager: FragmentManager,
        onUpdate: () -> Unit,
        onLatest: () -> Unit,
        onFailed: () -> Unit
    ) {
        // getLongVersionCode folds the major version code into the result, so a major bump counts
        // as newer; for example, installed 42 against a server code of 43 shows the dialog.
        val current = PackageInfoCompat.getLongVersionCode(activity.packageManager.getPackageInfo(activity.packageName, 0))
        TicketControllerLoader.getInstance().queryVersion()
            .subscribe(object : ErrorHandleSubscriber<BaseResponse<VersionBean>>(RxErrorHandler.newInstance(activity)) {
                override fun onNext(response: BaseResponse<VersionBean>) {
                    val version = response.data
                    // Null data, or a code that is equal or lower (42 against an installed 42),
                    // falls into the up-to-date branch, so an empty answer is toasted as "latest"
                    // rather than treated as a failure.
                    if (version != null && version.versionCode > current) {
                        // A null name or null notes become empty strings, so the message still
                        // keeps its title, a space and a line break.
                        val content = LanguageManager.getString(R.string.core_new_version) + " " +
                            (version.versionName ?: "") + "\n" + (version.content ?: "")
                        TipsFragmentDialog(
                            content, "", LanguageManager.getString(R.string.cancle),
                            LanguageManager.getString(R.string.core_update_now)
                        ) {
                            // onUpdate runs even when openUrl opened nothing because the URL was
                            // null or empty.
                            openUrl(activity, version.url)
                            onUpdate()
                        }.show(fragmentManager, "check_version")
                    } else {
                        ToastUtils.s(activity, LanguageManager.getString(R.string.core_already_latest))
                        onLatest()
                    }
                }

                override fun onError(t: Throwable) {
                    // The shared handler reports the error before the caller's failure callback
                    // runs.
                    super.onError(t)
                    onFailed()
                }

                override fun onComplete() {}
            })
    }

    private fun openUrl(activity: FragmentActivity, url: String?) {
        // A null or empty URL opens nothing and shows no toast.
        if (url.isNullOrEmpty()) return
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            // When no installed app can open the link, the URL itself is toasted so the user can
            // still see it.
            ToastUtils.s(activity, url)
        }
    }
}
