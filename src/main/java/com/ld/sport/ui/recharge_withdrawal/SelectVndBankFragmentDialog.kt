/*
 * Lists bank names in an AlertDialog. The tapped index is mapped back to the same position in
 * banks and passed to callback.
 */
package com.ld.sport.ui.recharge_withdrawal

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ld.sport.R
import com.ld.sport.http.Beans
import com.ld.sport.ui.language.LanguageManager

/** Lists a channel's banks; a tap hands the bank to [callback] and closes the dialog. */
class SelectVndBankFragmentDialog(
    private val banks: List<Beans.VndBankBean>,
    private val callback: (Beans.VndBankBean) -> Unit
) : DialogFragment() {
    /**
     * setItems dismisses the dialog on a tap by itself; there is no button, so back or an outside
     * tap closes it without calling callback.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(LanguageManager.getString(R.string.rch_select_bank))
            .setItems(banks.map { it.name }.toTypedArray()) { _, which -> callback(banks[which]) }
            .create()
}
