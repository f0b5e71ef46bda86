/*
 * Shows message in a confirmation dialog: cancel only closes it, and confirm calls onConfirm. Both
 * values are held only as constructor arguments.
 */
package com.ld.sport.ui.recharge_withdrawal

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ld.sport.R
import com.ld.sport.ui.language.LanguageManager

/** Shows the backend's amount-adjust message (refusal 530); confirm runs [onConfirm] (resubmits). */
class ModifyAmountFragmentDialog(private val message: String, private val onConfirm: () -> Unit) : DialogFragment() {
    /**
     * Built as an AlertDialog in onCreateDialog; the negative button has no listener, so it just
     * dismisses.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setNegativeButton(LanguageManager.getString(R.string.cancle), null)
            .setPositiveButton(LanguageManager.getString(R.string.confirm)) { _, _ -> onConfirm() }
            .create()
}
