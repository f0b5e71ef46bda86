package com.ld.sport.ui.recharge_withdrawal.recharge_onespace

import android.text.InputFilter
import android.text.Spanned

/** Amount field filter: a "." typed into the empty field becomes "0.". */
class AmountInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? =
        if (source.toString() == "." && dest.isEmpty()) "0." else null
}
