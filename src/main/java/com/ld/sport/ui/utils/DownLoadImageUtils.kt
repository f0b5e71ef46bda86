/*
 * Writes a bitmap as a PNG at quality 100 into the folder whose path is the files directory plus
 * "Photo/", creating it when needed. The file name is then passed to the callback.
 */
package com.ld.sport.ui.utils

import android.graphics.Bitmap
import com.ld.sport.ui.language.LanguageManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Saves pictures as PNG under `filesDir + "Photo/"`, where the share sheet reads them back. */
object DownLoadImageUtils {
    @JvmStatic
    @Throws(IOException::class)
    fun saveFile(bitmap: Bitmap, fileName: String, onSaved: (photoUrl: String) -> Unit) {
        val dir = File(LanguageManager.mContext.filesDir.toString() + "Photo/")
        // Every failure throws IOException before onSaved, so the callback runs only after a
        // successful write.
        if (!dir.exists() && !dir.mkdirs()) throw IOException("Cannot create $dir")
        FileOutputStream(File(dir, fileName)).use { out ->
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw IOException("Cannot write $fileName")
            out.flush()
        }
        // The callback gets the bare file name, not a full path.
        onSaved(fileName)
    }
}
