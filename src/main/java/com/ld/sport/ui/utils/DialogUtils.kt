/*
 * Wraps AlertDialog.Builder in a chainable builder. Each setter passes its value to the wrapped
 * builder and returns this builder, and show() builds and displays the dialog in one call.
 */
package com.ld.sport.ui.utils

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/** Dialog helpers. */
class DialogUtils {
    /** Builds and shows an AlertDialog with a title, a message and up to two buttons. */
    class Builder(context: Context) {
        private val builder = AlertDialog.Builder(context)

        fun setTitle(title: String): Builder = apply { builder.setTitle(title) }

        fun setMessage(message: String): Builder = apply { builder.setMessage(message) }

        /**
         * The Kotlin lambda is adapted to the platform click listener, and the dialog and the
         * button id are passed through unchanged.
         */
        fun setNegativeButton(text: String, listener: (DialogInterface, Int) -> Unit): Builder =
            apply { builder.setNegativeButton(text) { dialog, which -> listener(dialog, which) } }

        fun setPositiveButton(text: String, listener: (DialogInterface, Int) -> Unit): Builder =
            apply { builder.setPositiveButton(text) { dialog, which -> listener(dialog, which) } }

        fun setCancelable(cancelable: Boolean): Builder = apply { builder.setCancelable(cancelable) }

        /**
         * The dialog is returned already showing, so the caller can dismiss it later.
         */
        fun show(): AlertDialog = builder.show()
    }
}
