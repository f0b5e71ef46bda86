/*
 * Shows the recharge coupons in a single-choice list with one extra "no coupon" row at the end.
 * The row that matches the stored coupon starts checked. A tap saves the picked coupon, or null
 * for the extra row, in Constants.selectConnenctRechage, then runs the callback and closes the
 * dialog.
 */
package com.ld.sport.ui.recharge_withdrawal.recharge_onespace

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.bean.ConnenctRechageBean
import com.ld.sport.ui.language.LanguageManager

/**
 * Coupon choice: the current one (Constants.selectConnenctRechage) is checked; a tap stores the pick
 * (the last row, "no coupon", clears it), calls [onSelected] and closes.
 */
class SelectDiscountFragmentDialog(
    private val list: List<ConnenctRechageBean.ConnenctRechageBeanListBean>,
    private val onSelected: () -> Unit
) : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val names = list.map { it.showText } + LanguageManager.getString(R.string.rch_no_coupon)
        // Coupons are matched by id. If no coupon is stored, or the stored one is not in the list,
        // this gives -1, which checks the "no coupon" row at index list.size.
        val checked = Constants.selectConnenctRechage?.let { chosen -> list.indexOfFirst { it.id == chosen.id } } ?: -1
        return AlertDialog.Builder(requireContext())
            .setTitle(LanguageManager.getString(R.string.reacharge_return))
            .setSingleChoiceItems(names.toTypedArray(), if (checked < 0) list.size else checked) { _, which ->
                Constants.selectConnenctRechage = list.getOrNull(which)
                // The global is already updated here, so the callback reads the new pick.
                onSelected()
                dismiss()
            }
            .create()
    }
}
