/*
 * Runs a bank or wallet deposit screen, chosen by depositType. On start it asks the server for the
 * deposit limits and quick amounts (getData) and for the deposit offers on hand
 * (queryContinueDeposit); both feed minLimitAmount, maxLimitAmount and list. The amount field, the
 * quick amount chips and the submit button all check against those limits. submint places the
 * order, shows a loading GIF and uses one shared Handler as a five second fallback that brings the
 * submit label back. On success it opens a details screen; on errors it may show a dialog to
 * change the amount or a dialog with a tip.
 */
package com.ld.sport.ui.recharge_withdrawal.recharge_onespace

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.Beans
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.ConnenctRechageBean
import com.ld.sport.http.core.ApiException
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.http.eventbus.WithdrawalWaitEventMessage
import com.ld.sport.ui.base.BaseFragment
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.main.FacebookEventLogger
import com.ld.sport.ui.me.invite.CustomerServiceActivity
import com.ld.sport.ui.me.invite.DepositWithdrawalsActivity
import com.ld.sport.ui.recharge_withdrawal.BankReachargeAdapter
import com.ld.sport.ui.recharge_withdrawal.BankReachargeDetailsActivity
import com.ld.sport.ui.recharge_withdrawal.ModifyAmountFragmentDialog
import com.ld.sport.ui.recharge_withdrawal.WalletReachargeDetailsActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.NoDoubleClickUtils
import com.ld.sport.ui.utils.TextWatcherCleanIconVisibilityUtils
import com.ld.sport.ui.utils.removeZero
import com.ld.sport.ui.widget.TipsFragmentDialog
import com.luck.picture.lib.tools.ToastUtils

import io.reactivex.disposables.Disposable

import java.text.DecimalFormat

import org.greenrobot.eventbus.EventBus

/**
 * 银行卡转账
*/
class BankReachargeFragment(var depositType: String) : BaseFragment() {
    /**
     * Holds the subscription of the last order request, so the next submint can dispose it before
     * it sends a new one.
     */
    var disposable: Disposable? = null
    /**
     * Fallback quick amounts, used at first and again when the server sends no depositQuickAmount.
     */
    var items = arrayListOf("100", "500", "1000", "5000", "10000", "50000")
/**
 * 最大最小限额
 */
    private var maxLimitAmount = Double.MAX_VALUE
    /**
     * With the defaults 0..Double.MAX_VALUE, every amount counts as valid until getData returns the
     * real limits.
     */
    private var minLimitAmount = 0.0

    /**
     * 选择优惠
     */
    private var list: ArrayList<ConnenctRechageBean.ConnenctRechageBeanListBean>? = null

    /**
     * Shows the quick amount chips; getData later gives it the limits and may swap its data for
     * the server's list.
     */
    var bankReachargeAdapter = BankReachargeAdapter()
    /**
     * Set in onViewCreated before any use, from the decimal count in Constants.getToFixed().
     */
    lateinit var showDecimalFormat: DecimalFormat

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.activity_reacharge_bank, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before the adapter and getData use it for formatting.
        showDecimalFormat = Constants.getShowDecimalFormat(Constants.getToFixed())
        // Fills in the depositor name saved earlier, so a returning user need not type it again.
        val trueName = AppSPUtils.getInstance().getString("true_name")
        if (!trueName.isNullOrEmpty()) {
            requireView().findViewById<EditText>(R.id.et_name).setText(trueName)
        }
        requireView().findViewById<TextView>(R.id.tv_record).setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.tv_record).setOnClickListener {
            startActivity(Intent(activity, DepositWithdrawalsActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.ll_customer_service).setVisibility(View.VISIBLE)
        requireView().findViewById<LinearLayout>(R.id.ll_customer_service).setOnClickListener {
            startActivity(Intent(activity, CustomerServiceActivity::class.java))
        }

        // Shows the fallback amounts at once; getData replaces them when the limits arrive.
        bankReachargeAdapter.setNewInstance(items)
        bankReachargeAdapter.setShowDecimalFormat(showDecimalFormat)
        requireView().findViewById<RecyclerView>(R.id.rlv).setAdapter(bankReachargeAdapter)
        // A chip fills the amount field only if it lies in the current limits. With limits
        // 200..50000, the "100" chip does nothing.
        bankReachargeAdapter.setOnItemClickListener { adapter, view, position ->
            val amount = bankReachargeAdapter.data[position].toDouble()
            if (amount >= minLimitAmount && amount <= maxLimitAmount) {
                requireView().findViewById<EditText>(R.id.et_amount).setText(bankReachargeAdapter.data[position])
                // Puts the cursor at the end of the filled amount.
                requireView().findViewById<EditText>(R.id.et_amount).setSelection(bankReachargeAdapter.data[position].length)
                bankReachargeAdapter.setSelect(bankReachargeAdapter.data[position])
                bankReachargeAdapter.notifyDataSetChanged()
            }
        }

        requireView().findViewById<FrameLayout>(R.id.ll_submit).setOnClickListener {
            // Ignores taps that come too fast after one another, so one tap gives one order.
            if (NoDoubleClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            // 提交
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_amount).text.toString().trim())) {
                ToastUtils.s(activity, LanguageManager.getString(R.string.choose_payment_amount))
                return@setOnClickListener
            }
            submint(requireView().findViewById<EditText>(R.id.et_amount).text.toString())
        }

        requireView().findViewById<TextView>(R.id.tv_big).setOnClickListener {
            startActivity(Intent(activity, CustomerServiceActivity::class.java))
        }

        requireView().findViewById<EditText>(R.id.et_amount).setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        // Lets the rest of the text through unchanged by returning null. Only a first "." typed
        // into an empty field is replaced.
        requireView().findViewById<EditText>(R.id.et_amount).setFilters(arrayOf<InputFilter>(object : InputFilter {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // A leading decimal point becomes "0."
                if (source.toString() == "." && dest.isEmpty()) {
                    return "0."
                }
                return null
            }
        }))
        TextWatcherCleanIconVisibilityUtils.textWatcherCleanIconVisibility(requireView().findViewById<EditText>(R.id.et_amount), requireView().findViewById<ImageView>(R.id.iv_clear))
        requireView().findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_amount).setText("")
        }
        requireView().findViewById<EditText>(R.id.et_amount).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Enables and colours the submit button only for a non-empty amount inside the limits.
            // The checks short-circuit, so toFloat never runs on an empty string.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val amount = s.toString()
                // "0." is left alone, so the button keeps its last state while the user types past
                // the decimal point.
                if (amount != "0.") {
                    if (!s.toString().isNullOrEmpty()
                        && amount.toFloat() >= minLimitAmount
                        && amount.toFloat() <= maxLimitAmount
                    ) {
                        requireView().findViewById<FrameLayout>(R.id.ll_submit).setBackgroundResource(R.drawable.bg_cb222f_25_slide)
                        requireView().findViewById<FrameLayout>(R.id.ll_submit).setClickable(true)
                        // Logs the "ev4" event on every change that gives a valid amount, not just
                        // once.
                        activity?.let {
                            FacebookEventLogger.updateAndqueryAdEventList(
                                it.getApplication(),
                                "ev4"
                            )
                        }
                    } else {
                        // Greys out the button and makes it not clickable for empty or
                        // out-of-range amounts. With limits 200..50000, "150" lands here.
                        requireView().findViewById<FrameLayout>(R.id.ll_submit).setBackgroundResource(R.drawable.bg_f5f5f5_25_slide)
                        requireView().findViewById<FrameLayout>(R.id.ll_submit).setClickable(false)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        // The offers row is only visible when queryContinueDeposit found offers. The dialog calls
        // setConnenctRechargeData back so the row's label shows the new choice.
        requireView().findViewById<LinearLayout>(R.id.ll_return).setOnClickListener {
            if (list != null) {
                var dialog =
                    list?.let { SelectDiscountFragmentDialog(it, { setConnenctRechargeData() }) }
                if (dialog != null) {
                    dialog.show(childFragmentManager, "")
                }
            }
        }
        // The two requests run side by side; neither waits for the other.
        getData()
        queryContinueDeposit()
    }


    /**
     * Shared by submint, which posts the five second fallback, by showView and by onDestroyView,
     * which both clear it.
     */
    private var handler: Handler = Handler()

    /**
     * Ends the loading state: it cancels any pending fallback, stops the GIF and shows the submit
     * label again. It runs on timeout, on error and on completion, whichever comes first.
     */
    private fun showView() {
        handler.removeCallbacksAndMessages(null)
        activity?.let {
            Glide.with(it).clear(requireView().findViewById<ImageView>(R.id.iv_loading_svg))
        }
        requireView().findViewById<TextView>(R.id.tv_submit).setVisibility(View.VISIBLE)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the delayed showView so it cannot call requireView after the view is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 提交
     */
    internal fun submint(amount: String?) {
        //名字不能为空
        val name = requireView().findViewById<EditText>(R.id.et_name).text.toString()
        // Stops here with a toast when the name is empty. The loading state is not entered, so the
        // user can correct it and submit again.
        if (name.isNullOrEmpty()) {
            ToastUtils.s(context, LanguageManager.getString(R.string.input_depositor))
            return
        }
        // A GONE submit label means a request is still loading, so a second submit is dropped.
        if (requireView().findViewById<TextView>(R.id.tv_submit).getVisibility() == View.GONE) {
            return
        }
        Glide.with(this)
            .asGif()
            .load(R.drawable.loading_img)
            .into(requireView().findViewById<ImageView>(R.id.iv_loading_svg))
        requireView().findViewById<TextView>(R.id.tv_submit).setVisibility(View.GONE)
        // Fallback: if no error or completion arrives within 5000 ms, the loading state ends
        // anyway.
        handler.postDelayed({
            showView()
        }, 5000)
        disposable?.dispose()
        // Sends only when the amount is at most the maximum and the limits are consistent.
        // Otherwise nothing is sent, and the loading state lasts until the five second fallback.
        if (amount.toString().toDouble() <= maxLimitAmount && maxLimitAmount >= minLimitAmount) {

            var selectId: String? = null

            // Sends an offer id only if the globally stored choice in Constants matches an entry
            // of this screen's list. Otherwise selectId stays null.
            var selectInfoBean = list?.firstOrNull {  it.id==Constants.selectConnenctRechage?.id}
            if(selectInfoBean!=null){
                selectId = selectInfoBean.id
            }
             TicketControllerLoader.getInstance()
                .saveMoneyOrderCurrency(
                    amount.toString().toDouble().toString(), // 充值金额
                    Constant.CURRENCY_TYPE,
                    requireView().findViewById<EditText>(R.id.et_name).text.toString(), // 充值人姓名
                    "",
                    if (depositType == "0") "1" else "3",
                    selectId

                )
                .subscribe(object : ErrorHandleSubscriber<Beans.BankChargeBean>(
                    RxErrorHandler.newInstance(
                        activity
                    ), viewLifecycleOwner
                ) {
                    override fun onError(t: Throwable) {
                        // Code 530 shows the server message in an amount dialog. Confirming calls
                        // submint again, with the exception's errorMessage as the new amount.
                        if (t is ApiException && t.code == 530) {
                            val dialog =
                                ModifyAmountFragmentDialog(t.message!!) { submint(t.errorMessage) }
                            dialog.show(childFragmentManager, "")
                        } else if (t is ApiException && t.code == 300) {
                            var tip = t.message
                            if (tip == null) tip = LanguageManager.getString(R.string.bind_withdrawal_way)
                            val bindTipsDialog = TipsFragmentDialog(
                                tip,
                                "",
                                LanguageManager.getString(R.string.cancle),
                                LanguageManager.getString(R.string.go_bind)
                            ) {}
                            bindTipsDialog.show(childFragmentManager, "")
                        } else {
                            super.onError(t)
                        }
                        // Runs after any error dialog is shown, so the submit label is visible
                        // again when a dialog triggers a new submint.
                        showView()
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        // Kept so the next submint can dispose this request.
                        disposable = d
                    }

                    override fun onNext(bankChargeBean: Beans.BankChargeBean) {
                        activity?.let {
                            FacebookEventLogger.updateAndqueryAdEventList(
                                it.getApplication(),
                                "ev5"
                            )
                        }
                        // depositType "0" opens the bank details screen and any other value the
                        // wallet one. Both get the reply, the name and showTips.
                        if (depositType == "0") {
                            startActivity(
                                Intent(
                                    activity,
                                    BankReachargeDetailsActivity::class.java
                                )
                                    .putExtra("data", bankChargeBean)
                                    .putExtra("name", requireView().findViewById<EditText>(R.id.et_name).text.toString())
                                    .putExtra("showTips", true)
                            )
                        } else {
                            startActivity(
                                Intent(
                                    activity,
                                    WalletReachargeDetailsActivity::class.java
                                )
                                    .putExtra("data", bankChargeBean)
                                    .putExtra("name", requireView().findViewById<EditText>(R.id.et_name).text.toString())
                                    .putExtra("showTips", true)
                            )
                        }
                        // Tells other listeners on the default EventBus that a deposit order was
                        // created.
                        EventBus.getDefault().post(WithdrawalWaitEventMessage())
                    }


                    override fun onComplete() {
                        showView()
                    }
                })
        }
    }

    /**
     * Loads the deposit offers. The offers row is hidden when the request fails or returns no
     * list; otherwise the list is stored and the row filled in.
     */
    fun queryContinueDeposit() {
        TicketControllerLoader.getInstance().queryContinueDeposit(Constant.CURRENCY_TYPE)
            .subscribe(object : ErrorHandleSubscriber<BaseResponse<ConnenctRechageBean>>(
                RxErrorHandler.newInstance(
                    context
                ), viewLifecycleOwner
            ) {
                override fun onError(t: Throwable) {
                    super.onError(t)
                    requireView().findViewById<LinearLayout>(R.id.ll_return).setVisibility(View.GONE)
                }

                override fun onNext(baseResponse: BaseResponse<ConnenctRechageBean>) {
                    // Both null and empty lists hide the row, and list keeps its earlier value.
                    if (baseResponse.data?.list == null || baseResponse.data?.list!!.isEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.ll_return).setVisibility(View.GONE)
                    } else {
                        list = baseResponse.data?.list
                        requireView().findViewById<LinearLayout>(R.id.ll_return).setVisibility(View.VISIBLE)
                        setConnenctRechargeData()
                    }
                }

                override fun onComplete() {}
            })
    }

    /**
     * Labels the offers row. A match with the globally chosen offer shows its text; otherwise it
     * shows the default label and the offer count. Three offers give "3" followed by the
     * coupons_num string.
     */
    internal fun setConnenctRechargeData() {

        var selectInfoBean = list?.firstOrNull {  it.id==Constants.selectConnenctRechage?.id}
        if(selectInfoBean!=null) {
            requireView().findViewById<TextView>(R.id.tv_connenct_name)?.setText(selectInfoBean.showText)
            requireView().findViewById<TextView>(R.id.tv_connenct_tips)?.setVisibility(View.GONE)
        }else{
            requireView().findViewById<TextView>(R.id.tv_connenct_name)?.setText(LanguageManager.getString(R.string.reacharge_return))
            requireView().findViewById<TextView>(R.id.tv_connenct_tips)?.setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.tv_connenct_tips)?.setText("${list?.size ?: 0}${LanguageManager.getString(R.string.coupons_num)}")
            }


    }

    /**
     * 查询限额
     */
    fun getData() {

        // Asks for this depositType's limits and quick amounts in the app's currency.
        TicketControllerLoader.getInstance()
            .queryDepositLimit("1", depositType, Constant.CURRENCY_TYPE)
            .subscribe(object : ErrorHandleSubscriber<Beans.OfficeDepositPrant>(
                RxErrorHandler.newInstance(
                    activity
                ), viewLifecycleOwner
            ) {
                override fun onError(t: Throwable) {
                    super.onError(t)
                }

                override fun onNext(officeDepositPrant: Beans.OfficeDepositPrant) {
                    // From here on, the chip click, the text watcher and submint check against the
                    // server limits, not 0..Double.MAX_VALUE.
                    minLimitAmount = officeDepositPrant.officeDeposit.gatherMin.toDouble()
                    maxLimitAmount = officeDepositPrant.officeDeposit.gatherMax.toDouble()
                    // Fills the quota text with "min~max". Each bound is formatted with
                    // showDecimalFormat and passed through removeZero.
                    requireView().findViewById<TextView>(R.id.tv_quota).setText(
                        String.format(
                            LanguageManager.getString(R.string.reacharge_amount_tips),
                            "${
                                showDecimalFormat.format(officeDepositPrant.officeDeposit.gatherMin.toDouble()).removeZero()
                            }~${
                                showDecimalFormat.format(officeDepositPrant.officeDeposit.gatherMax.toDouble()).removeZero()
                            }"
                        )
                    )
                    // The adapter gets the limits too, so it can style the chips by the same
                    // range.
                    bankReachargeAdapter.setMinLimitAmount(minLimitAmount)
                    bankReachargeAdapter.setMaxLimitAmount(maxLimitAmount)
                    if (officeDepositPrant.depositQuickAmount == null || officeDepositPrant.depositQuickAmount.isEmpty()) {
                        // Uses a copy of items, so the adapter never holds the field's own list.
                        bankReachargeAdapter.setNewInstance(ArrayList(items))
                    } else {
                        // The server list is comma-separated: "200,500,1000" gives three chips.
                        bankReachargeAdapter.setNewInstance(ArrayList(officeDepositPrant.depositQuickAmount.split(",")))
                    }
                }

                override fun onComplete() {}
            })
    }

    /**
     * Refreshes the offers label when the page becomes visible again, for example after another
     * page changed the global offer choice.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Before the view exists there is no label to refresh; queryContinueDeposit fills it.
        if (isVisibleToUser && view != null) {
            setConnenctRechargeData()
        }
    }


}
