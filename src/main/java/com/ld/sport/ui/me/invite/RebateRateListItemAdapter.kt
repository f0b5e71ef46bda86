/*
 * Fills each rebate-rate row with the bean's level, its brokerage amount and a threshold in units
 * of ten thousand. Numbers go through the default decimal format that Constants builds from its
 * to-fixed setting. Rows alternate between two background colours by position, the same as the
 * performance list.
 */
package com.ld.sport.ui.me.invite

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.bean.RebateRateBean
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.removeZero

import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * @explain   详细返点列表adapter
 */
class RebateRateListItemAdapter(layoutResId: Int) :
        BaseQuickAdapter<RebateRateBean, BaseViewHolder>(layoutResId) {

    /**
     * The field is nullable and is reassigned at the start of every convert, so each row uses the
     * format built from the current to-fixed value.
     */
    private var decimalFormat: DecimalFormat? = null

    init {
        decimalFormat?.roundingMode = RoundingMode.DOWN
    }

    override fun convert(helper: BaseViewHolder, item: RebateRateBean) {
        decimalFormat = Constants.getDefaultDecimalFormat(Constants.getToFixed())
        helper.getView<TextView>(R.id.tv_level).text = item.level
        val label = LanguageManager.getString(R.string.meiwanfanyong)
        // The label, a colon, the formatted brokerage and the localized currency unit are joined
        // into a single string.
        val meiWanFanyong = label + ":" + decimalFormat!!.format(item.brokerage.toDouble()) + LanguageManager.getString(R.string.currency_unit)
        val spannableString = SpannableString(meiWanFanyong)
        //创建一个 ForeGroundColorSpan 对象，并且设置颜色
        val foregroundColorSpan = ForegroundColorSpan(Color.parseColor(Constants.overallColor))
        val styleSpan = StyleSpan(Typeface.BOLD)
        //利用 SpannableString 对象的 setSpan() 方法来设置指定部分的样式
        //参数：样式对象， 开始位置， 结束位置， 标志
        spannableString.setSpan(
            foregroundColorSpan,
            label.length,
            spannableString.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            styleSpan,
            label.length,
            spannableString.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // The performance-range view shows only the formatted brokerage, with no label or unit.
        helper.getView<TextView>(R.id.tv_performance_range).text =decimalFormat!!.format(item.brokerage.toDouble())
        // money is divided by 10000 so the threshold is shown in ten-thousands. For example, money
        // 25000 gives 2.5, which is formatted, passed through removeZero and followed by the
        // more_than_ten_thousand string.
        val ten_thousand=item.money.toDouble()/10000
        // An exact zero skips the formatting and the suffix, and the view shows a plain "0".
        if (ten_thousand==0.0){
            helper.setText(R.id.tv_rebate, "0")
        }else{
            helper.setText(
                R.id.tv_rebate,
                decimalFormat!!.format(ten_thousand).removeZero() + LanguageManager.getString(R.string.more_than_ten_thousand)
            )
        }
        // Even layout positions get color_ffffff_000000 and odd ones get color_ebebeb, which
        // stripes the list.
        if (helper.layoutPosition % 2 == 0) {
            helper.setBackgroundColor(
                R.id.ll,
                context.resources.getColor(R.color.color_ffffff_000000)
            )
        } else {
            helper.setBackgroundColor(
                R.id.ll,
                context.resources.getColor(R.color.color_ebebeb)
            )
        }
    }

}
