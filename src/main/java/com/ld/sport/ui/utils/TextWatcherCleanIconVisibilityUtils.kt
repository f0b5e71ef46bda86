/*
 * Keeps a clear icon's visibility in step with an EditText. It is set once from the current text,
 * then again after every edit.
 */
package com.ld.sport.ui.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView

/** Shows the clear icon only while the field has text (the caller handles its tap). */
object TextWatcherCleanIconVisibilityUtils {
    /**
     * Each call adds another watcher, so two calls on the same field register two watchers.
     */
    @JvmStatic
    fun textWatcherCleanIconVisibility(editText: EditText, clean: ImageView) {
        // This first setting covers text already in the field, because the watcher fires only on
        // later changes.
        clean.visibility = if (editText.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                clean.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
    }
}
