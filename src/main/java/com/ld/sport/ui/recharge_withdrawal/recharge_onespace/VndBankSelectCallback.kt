package com.ld.sport.ui.recharge_withdrawal.recharge_onespace

import android.widget.TextView
import com.ld.sport.R
import com.ld.sport.http.Beans

/** Bank picked in SelectVndBankFragmentDialog: shows its name in tv_channel and keeps its code. */
class VndBankSelectCallback(private val fragment: BaseOtherReachargeFragment) : (Beans.VndBankBean) -> Unit {
    override fun invoke(bank: Beans.VndBankBean) {
        fragment.rootView?.findViewById<TextView>(R.id.tv_channel)?.text = bank.name
        fragment.setVndBankCode(bank.code)
    }
}
