/*
 * Shows the figures of one VIP level, taken from the VipLevelBean passed to the constructor, and
 * puts the week and month date strings into localized gift tips. After the layout is inflated,
 * onViewCreated looks up each view, formats every amount with one shared DecimalFormat followed by
 * removeZero, and sets the text. The four reward amounts go through removeItemAndSetData instead.
 * It removes the whole row when the formatted value is zero, so a level shows only the rewards it
 * actually has.
 */
package com.ld.sport.ui.me.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.bean.UserVipBaen
import com.ld.sport.ui.base.BaseFragment
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.removeZero
import java.text.DecimalFormat

class VipLevelFragment(var data: UserVipBaen.VipLevelBean = UserVipBaen.VipLevelBean(), var weekDate: String = "", var monthDate: String = "") :
    BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_vip_level, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The formatter is built once and used twice: here to format amounts, and in
        // removeItemAndSetData to parse them back. Sharing it means both steps follow the same
        // pattern.
        val showDecimalFormat = Constants.getShowDecimalFormat(Constants.toFixed)

        view.findViewById<TextView>(R.id.tv_vip).text = data.vipName
        view.findViewById<TextView>(R.id.tv_touzhu_tips).text =
            LanguageManager.getString(R.string.cumulative_effective_bets)


        view.findViewById<TextView>(R.id.tv_tv_retain_level).text = showDecimalFormat.format(data.relegationAmount.toDouble()).removeZero()

        view.findViewById<TextView>(R.id.tv_reacharge_amount).text = showDecimalFormat.format(data.depositAmount.toDouble()).removeZero()

        view.findViewById<TextView>(R.id.tv_retain_level_condition).text =
            "${LanguageManager.getString(R.string.retain_level)}${LanguageManager.getString(R.string.retain_level_tips_two)}"

        view.findViewById<TextView>(R.id.tv_bet_amount).text = showDecimalFormat.format(data.betAmount.toDouble()).removeZero()

        view.findViewById<TextView>(R.id.tv_draw_count).text = data.drawCount
        view.findViewById<TextView>(R.id.tv_draw_amount).text = showDecimalFormat.format(data.drawAmount.toDouble()).removeZero()

        // String.format puts the date into the placeholder of the localized template; monthDate
        // fills the month tip the same way.
        view.findViewById<TextView>(R.id.tv_week_gift_tips).text =
            String.format(LanguageManager.getString(R.string.modify_week_gift_cash_tips), weekDate)
        view.findViewById<TextView>(R.id.tv_month_gift_tips).text =
            String.format(LanguageManager.getString(R.string.modify_month_gift_cash_tips), monthDate)

        // Each reward is formatted before it is checked. If it is zero, the helper removes its row
        // rather than showing a zero amount.
        removeItemAndSetData(view.findViewById(R.id.tv_pro_amount), showDecimalFormat.format(data.proAmount.toDouble()).removeZero(), showDecimalFormat)
        removeItemAndSetData(view.findViewById(R.id.tv_month_amount), showDecimalFormat.format(data.monthAmount.toDouble()).removeZero(), showDecimalFormat)
        removeItemAndSetData(view.findViewById(R.id.tv_week_amount), showDecimalFormat.format(data.weekAmount.toDouble()).removeZero(), showDecimalFormat)
        removeItemAndSetData(view.findViewById(R.id.tv_sign_amount), showDecimalFormat.format(data.signAmount.toDouble()).removeZero(), showDecimalFormat)

        view.findViewById<TextView>(R.id.tv_vip_tips).text =
            String.format(LanguageManager.getString(R.string.vip_exclusive), data.vipName)
    }

    /**
     * For a null or zero amount this removes tv's parent from tv's grandparent; otherwise it sets
     * the text. The casts assume tv sits inside a parent that is itself held in a ViewGroup.
     */
    fun removeItemAndSetData(tv: TextView, amount: String?, showDecimalFormat: DecimalFormat) {
        // parse throws ParseException when amount does not match the format, so callers pass
        // strings made by the same formatter.
        if (amount == null || showDecimalFormat.parse(amount).toDouble() == 0.0) {
            // 如果金额为0，就移除
            (tv.parent.parent as ViewGroup).removeView(tv.parent as View)
        } else {
            tv.text = amount
        }
    }
}
