/*
 * A popup showing the outcome of a lucky roulette draw. The isWinning flag chooses between winning
 * and losing versions of the title, the message and the centre image, and the tv_close view
 * dismisses the popup. Content is bound in onViewCreated, after the layout set in init has been
 * inflated.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.ld.sport.R
import com.ld.sport.ui.language.LanguageManager

import razerdp.basepopup.BasePopupWindow

class LuckRoulettePopupwindow(var mContext: Context,var isWinning:Boolean,var remark:String) : BasePopupWindow(mContext) {

    init{
        setContentView(R.layout.layout_lucky_roulette)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        // On a win, remark is substituted into both the message and the title format strings; on a
        // loss, remark is not used at all.
        findViewById<TextView>(com.rzaj.gdyisdh.R.id.tv_content).text =
            if (isWinning)String.format(LanguageManager.getString(R.string.congratulation_tips),remark)
            else LanguageManager.getString(R.string.sorry_tips)
        findViewById<TextView>(com.rzaj.gdyisdh.R.id.tv_title).text =
            if (isWinning)String.format(LanguageManager.getString(R.string.congratulations_luck_tips),remark)
            else LanguageManager.getString(R.string.no_luck)
        findViewById<ImageView>(com.rzaj.gdyisdh.R.id.iv_center).setImageResource(if (isWinning)R.drawable.icon_lucky_pic1 else R.drawable.icon_lucky_pic2)
        findViewById<View>(R.id.tv_close).setOnClickListener{dismiss()}
    }

}
