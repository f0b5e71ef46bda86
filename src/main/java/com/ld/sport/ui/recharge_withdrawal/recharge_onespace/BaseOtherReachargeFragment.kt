package com.ld.sport.ui.recharge_withdrawal.recharge_onespace

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.Beans
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.ConnenctRechageBean
import com.ld.sport.http.bean.ThreeDepositBean
import com.ld.sport.http.core.ApiException
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.base.BaseFragment
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.recharge_withdrawal.ModifyAmountFragmentDialog
import com.ld.sport.ui.recharge_withdrawal.WalletReachargeDetailsActivity
import io.reactivex.disposables.Disposable

/**
 * Shared part of the channel deposit pages: the selected channel, its bank code, the coupons and
 * the order (one at a time) that opens WalletReachargeDetailsActivity; a 530 refusal offers the
 * backend's adjusted amount.
 */
abstract class BaseOtherReachargeFragment : BaseFragment() {
    var rootView: View? = null
    var selest: ThreeDepositBean? = null
    val handler = Handler(Looper.getMainLooper())
    var list: ArrayList<ConnenctRechageBean.ConnenctRechageBeanListBean>? = null
    private var bankCode = ""
    private var orderDisposable: Disposable? = null
    private var ordering = false

    fun setVndBankCode(code: String) {
        bankCode = code
    }

    /** Creates the order for the typed amount on the selected channel, bank and coupon. */
    fun saveOrder() {
        val channel = selest ?: return
        val amount = rootView?.findViewById<EditText>(R.id.et_amount)?.text?.toString()?.trim()
        if (amount.isNullOrEmpty() || ordering) return
        val couponId = list?.firstOrNull { it.id == Constants.selectConnenctRechage?.id }?.id
        ordering = true
        // A request that never reports back blocks new orders for 5 s at most; a new one cancels it.
        handler.postDelayed({ ordering = false }, 5000)
        orderDisposable?.dispose()
        TicketControllerLoader.getInstance()
            .saveThreeOrder(amount, Constant.CURRENCY_TYPE, channel.id, bankCode, couponId)
            .subscribe(object : ErrorHandleSubscriber<Beans.BankChargeBean>(RxErrorHandler.newInstance(activity)) {
                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                    orderDisposable = d
                }

                override fun onNext(bean: Beans.BankChargeBean) {
                    if (!isAdded) return
                    startActivity(
                        Intent(activity, WalletReachargeDetailsActivity::class.java)
                            .putExtra("data", bean)
                            .putExtra("name", channel.showName ?: channel.bankName)
                            .putExtra("showTips", true)
                    )
                }

                override fun onError(t: Throwable) {
                    endOrder()
                    // 530: the backend asks for another amount (errorMessage); confirming orders that one.
                    if (t is ApiException && t.code == 530 && isAdded) {
                        ModifyAmountFragmentDialog(t.message ?: "") {
                            rootView?.findViewById<EditText>(R.id.et_amount)?.setText(t.errorMessage)
                            saveOrder()
                        }.show(childFragmentManager, "")
                    } else {
                        super.onError(t)
                    }
                }

                override fun onComplete() {
                    endOrder()
                }
            })
    }

    private fun endOrder() {
        handler.removeCallbacksAndMessages(null)
        ordering = false
    }

    /** Loads the coupons; the coupon row shows only when there are some. */
    fun queryContinueDeposit(currencyType: String) {
        TicketControllerLoader.getInstance().queryContinueDeposit(currencyType)
            .subscribe(object : ErrorHandleSubscriber<BaseResponse<ConnenctRechageBean>>(RxErrorHandler.newInstance(context)) {
                override fun onNext(response: BaseResponse<ConnenctRechageBean>) {
                    list = response.data?.list
                    rootView?.findViewById<View>(R.id.ll_return)?.visibility =
                        if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
                    setConnenctRechargeData()
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    rootView?.findViewById<View>(R.id.ll_return)?.visibility = View.GONE
                }

                override fun onComplete() {}
            })
    }

    /** Coupon label: the chosen coupon's text, else the default label and the coupon count. */
    fun setConnenctRechargeData() {
        val view = rootView ?: return
        val chosen = list?.firstOrNull { it.id == Constants.selectConnenctRechage?.id }
        view.findViewById<TextView>(R.id.tv_connenct_name).text = chosen?.showText ?: LanguageManager.getString(R.string.reacharge_return)
        val tips = view.findViewById<TextView>(R.id.tv_connenct_tips)
        tips.text = "${list?.size ?: 0}${LanguageManager.getString(R.string.coupons_num)}"
        tips.visibility = if (chosen == null) View.VISIBLE else View.GONE
    }
}
