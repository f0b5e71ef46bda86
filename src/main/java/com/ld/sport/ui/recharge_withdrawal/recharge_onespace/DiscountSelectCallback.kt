package com.ld.sport.ui.recharge_withdrawal.recharge_onespace

/** Coupon picked in SelectDiscountFragmentDialog: refreshes the page's coupon label. */
class DiscountSelectCallback(private val fragment: BaseOtherReachargeFragment) : () -> Unit {
    override fun invoke() {
        fragment.setConnenctRechargeData()
    }
}
