/*
 * Shows the high bonus promotion page: a list of deposit tiers from queryHighBonus plus the first
 * tier's figures filled into summary fields. getData loads the tiers into the adapter and stores
 * them in data. The apply-amount row opens HighBonusFragmentDialog on those stored tiers and
 * writes the chosen deposit into tv_apply_amount. The receive button sends that text to
 * applyHighBonus and calls getData again on success. The id extra picks the type for both calls:
 * "25" sends "2", anything else sends "1".
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.HighBonusBean
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.removeZero

class HighBonusPromotionsActivity : BasePromotionsActivity() {

    companion object {
        fun startWebActivity(context: Context?,id: String) {
            context?.let {
                val intent = Intent(context, HighBonusPromotionsActivity::class.java)
                    .apply {
                        putExtra("id",id)
                    }
                it.startActivity(intent)
            }
        }
    }

    private var mAdapter = HighBonusPromotionsAdapter()
    /**
     * Stays null until the first successful query, and is replaced on each reload.
     */
    private var data:List<HighBonusBean>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_all_venues).text =
            LanguageManager.getString(R.string.platform_all_venues)
                .replace("*platform_name*", LanguageManager.getString(R.string.app_name))
        // A missing id becomes "0", which maps to type "1" in the apply call.
        val id = intent.getStringExtra("id")?:"0"
        findViewById<RecyclerView>(R.id.rlv).adapter = mAdapter
        // Until getData has stored a list, this click does nothing.
        findViewById<LinearLayout>(R.id.ll_apply_amount).setOnClickListener {
            data?.let {
                // The callback writes the chosen bean's raw deposit amount (not removeZero'd) into
                // tv_apply_amount, which is the value the receive button sends.
                HighBonusFragmentDialog(it){
                    findViewById<TextView>(R.id.tv_apply_amount).text = it.depositAmount
                }.show(supportFragmentManager, "")
            }
        }
        findViewById<TextView>(R.id.tv_click_recive).setOnClickListener {
            // When isLoginAndShowDialog returns false, the click ends before any request is sent.
            if (!AppSPUtils.getInstance().isLoginAndShowDialog(this)) return@setOnClickListener
            // The amount sent is the current text of tv_apply_amount, set either by setData from
            // the first tier or by the dialog.
            TicketControllerLoader.getInstance()
                .applyHighBonus(findViewById<TextView>(R.id.tv_apply_amount).text.toString(),
                    if (id == "25")"2" else "1")
                .subscribe(object : ErrorHandleSubscriber<BaseResponse<*>>(RxErrorHandler.newInstance(this@HighBonusPromotionsActivity)) {
                    override fun onNext(t: BaseResponse<*>) {
                        // Re-querying also resets tv_apply_amount to the first tier's deposit,
                        // because setData runs again.
                        getData()
                    }

                    override fun onComplete() {}
                })
        }
    }

    override fun getData() {
        super.getData()
        // Uses the same id-to-type mapping as the apply call: "25" gives "2", anything else gives
        // "1".
        val id = intent.getStringExtra("id")?:"0"
        TicketControllerLoader.getInstance()
            .queryHighBonus(if (id == "25")"2" else "1")
            .subscribe(object : ErrorHandleSubscriber<BaseResponse<List<HighBonusBean>>>(RxErrorHandler.newInstance(this@HighBonusPromotionsActivity)) {
                override fun onNext(response: BaseResponse<List<HighBonusBean>>) {
                    response.data?.let {
                        this@HighBonusPromotionsActivity.data = it
                        mAdapter.setNewInstance(it.toMutableList())
                        // The first entry drives the multiple, the explanatory text and the fields
                        // set in setData. An empty list stops here, with the list emptied.
                        val maxBean = it.firstOrNull() ?: return
                        findViewById<TextView>(R.id.tv_multiple).text = maxBean.flowMultiple+LanguageManager.getString(R.string.multiple)

                        val showDecimalFormat = Constants.getShowDecimalFormat(Constants.getToFixed())

                        val tvHighContent = findViewById<TextView>(R.id.tv_high_content)
                        // Example: deposit "100" and amount "50" give 150, and a flowMultiple of
                        // "10" gives a turnover of 1500. All three strings must parse as numbers,
                        // or toFloat throws.
                        val maxFlowingWater = maxBean.depositAmount.toFloat() + maxBean.amount.toFloat()
                        val turnoverAmount = maxFlowingWater * maxBean.flowMultiple.toFloat()
                        // The argument order is multiple, deposit twice, amount, multiple,
                        // turnover, and it has to match the placeholders in high_bonus_content.
                        tvHighContent.text = String.format(
                            LanguageManager.getString(R.string.high_bonus_content),
                            maxBean.flowMultiple,
                            maxBean.depositAmount,
                            maxBean.depositAmount,
                            maxBean.amount,
                            maxBean.flowMultiple,
                            showDecimalFormat.format(turnoverAmount)
                        )
                        setData(maxBean)
                    }
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                }

                override fun onComplete() {}
            })
    }

    /**
     * Fills the four summary fields from one tier, each passed through removeZero. It is only
     * called here with the first tier of a response.
     */
    fun setData(highBonusBean:HighBonusBean) {
        findViewById<TextView>(R.id.tv_available_gift_amount).text = highBonusBean.amount.removeZero()
        findViewById<TextView>(R.id.tv_apply_amount).text = highBonusBean.depositAmount.removeZero()
        findViewById<TextView>(R.id.tv_need_bet_amount).text = highBonusBean.needFlowingAmount.removeZero()
        findViewById<TextView>(R.id.tv_first).text = highBonusBean.fristAmount.removeZero()
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_high_bonus_promotions
    }
}
