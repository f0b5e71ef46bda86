/*
 * Puts a text on the system clipboard under the label "text" and shows a localized success toast.
 * A null context or a null text does nothing, not even the toast.
 */
package com.ld.sport.ui.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.ld.sport.R
import com.ld.sport.ui.language.LanguageManager
import com.luck.picture.lib.tools.ToastUtils

/** Puts a text on the clipboard and confirms with a toast. */
object CopyUtils {
    @JvmStatic
    fun copyData(context: Context?, text: String?) {
        if (context == null || text == null) return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
        // The toast comes only after the clip is set.
        ToastUtils.s(context, LanguageManager.getString(R.string.core_copy_success))
    }
}
