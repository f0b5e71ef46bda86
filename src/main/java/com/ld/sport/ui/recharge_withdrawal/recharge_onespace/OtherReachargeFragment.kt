/*
 * Shows a deposit form for one deposit type: a grid of payment channels, preset amount chips and a
 * free amount field that enables the submit button only inside the selected channel's limits. The
 * page loads its channels through getData; the first channel, or any tapped one, goes through
 * setAmount, which fills the bank row, help link, rebate label, limit text and the amount chips.
 * setLimitAmountBackground then marks each chip as selectable or not and hands a copy of the list
 * to the chip adapter. The decimal formatter is rebuilt from each chosen channel's toFixed, so
 * getRandom must run after it is set.
 */
package com.ld.sport.ui.recharge_withdrawal.recharge_onespace

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputType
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

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.Beans
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.AmountBean
import com.ld.sport.http.bean.ThreeDepositBean
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.main.FacebookEventLogger
import com.ld.sport.ui.me.invite.CustomerServiceActivity
import com.ld.sport.ui.me.invite.DepositWithdrawalsActivity
import com.ld.sport.ui.recharge_withdrawal.OtherReachargeAmountAdapter
import com.ld.sport.ui.recharge_withdrawal.SelectVndBankFragmentDialog
import com.ld.sport.ui.utils.NoDoubleClickUtils
import com.ld.sport.ui.utils.TextWatcherCleanIconVisibilityUtils
import com.ld.sport.ui.utils.removeZero
import com.luck.picture.lib.tools.ToastUtils

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Collections
import java.util.Random

import kotlin.math.pow

/**
 * depositType is sent as-is to queryDepositLimit, so each instance shows the channels of one
 * deposit type.
 */
class OtherReachargeFragment(var depositType: String) : BaseOtherReachargeFragment() {
    /**
     * Bank list of the current channel, or null when it has none; the bank picker opens only while
     * this is non-null.
     */
    private var vndBank: List<Beans.VndBankBean>? = null
    /**
     * Lower and upper limits of the current channel, copied from gatherMin and gatherMax in
     * setAmount.
     */
    private var minLimitAmount: Double = 0.0
    private var maxLimitAmount: Double = 0.0
    /**
     * Set in onViewCreated before any setAmount call and shared with the chip adapter, so chips
     * and the limit label use one display format.
     */
    lateinit var showDecimalFormat: DecimalFormat
    var otherPassagewayReachargeAdapter = IconOtherPassagewayReachargeAdapter()
    var adapter = OtherReachargeAmountAdapter()
    private val amountBeanList = arrayListOf<AmountBean>()
    /**
     * Raw amount strings that setAmount turns into chips; each branch of setAmount replaces or
     * refills it.
     */
    private var amount_array = arrayListOf("301", "1004", "5005", "15009", "49884")
    /**
     * Truncating formatter for generated amounts; its number of decimals follows the selected
     * channel's toFixed.
     */
    var decimal: DecimalFormat? = Constants.getDefaultDecimalFormat("0.00")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.activity_reacharge_other, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view


        // The record and customer service entries are forced visible here and only open their
        // screens.
        requireView().findViewById<TextView>(R.id.tv_record).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_record)?.setOnClickListener {
            startActivity(Intent(activity, DepositWithdrawalsActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.ll_customer_service).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_customer_service)?.setOnClickListener {
            startActivity(Intent(activity, CustomerServiceActivity::class.java))
        }
        showDecimalFormat = Constants.getShowDecimalFormat(Constants.getToFixed())
        adapter.showDecimalFormat = showDecimalFormat
        // Channels are laid out four per row.
        requireView().findViewById<RecyclerView>(R.id.rlv_passageway)
            .layoutManager = (GridLayoutManager(requireContext(), 4))
        requireView().findViewById<RecyclerView>(R.id.rlv_passageway)
            .adapter = otherPassagewayReachargeAdapter
        // Tapping a channel marks it in the adapter, redraws the grid and rebuilds the amount form
        // for it.
        otherPassagewayReachargeAdapter.setOnItemClickListener { _, _, position ->
            otherPassagewayReachargeAdapter.selest =
                otherPassagewayReachargeAdapter.data[position]
            otherPassagewayReachargeAdapter.notifyDataSetChanged()
            selest = otherPassagewayReachargeAdapter.selest!!
            // The pattern is built from toFixed: for 2, 10^2 is 100, its text "100" loses the "1"
            // and leaves "00", giving "0.00"; for 0 it gives "0.", so amounts have no decimals.
            decimal = Constants.getDefaultDecimalFormat("0." + (10.0.pow(selest!!.toFixed.toDouble())).toInt().toString().replace("1", ""))
            // DOWN truncates instead of rounding, so 12.349 with two decimals shows as 12.34.
            decimal!!.roundingMode = RoundingMode.DOWN
            setAmount(otherPassagewayReachargeAdapter.selest!!)
        }
        // Chips outside the limits are ignored; a tapped chip becomes the only checked one and its
        // amount is copied into the field with the cursor at the end.
        adapter.setOnItemClickListener { adapter2, _, position ->
            if (!(adapter2.data[position] as AmountBean).isClickable) return@setOnItemClickListener
            for (i in 0..adapter2.data.size - 1) {
                (adapter2.data[i] as AmountBean).isChecked = i == position

            }
            val amountBean = adapter2.data[position] as AmountBean
            requireView().findViewById<EditText>(R.id.et_amount)
                .setText(amountBean.amount)
            requireView().findViewById<EditText>(R.id.et_amount)
                .setSelection(amountBean.amount.length)
            adapter2.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.rlv).adapter = adapter
        // The bank picker opens only when the current channel supplied banks.
        requireView().findViewById<LinearLayout>(R.id.ll_channel_select).setOnClickListener {
            if (vndBank != null) {
                SelectVndBankFragmentDialog(
                    vndBank!!,
                    VndBankSelectCallback(this)
                ).show(childFragmentManager, "");
            }
        }
        // Rapid repeat taps are dropped, and an empty or blank amount only shows a toast;
        // otherwise saveOrder runs.
        requireView().findViewById<FrameLayout>(R.id.ll_login).setOnClickListener {
            if (NoDoubleClickUtils.isFastClick()) {
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_amount).text.toString()
                    .trim())
            ) {
                ToastUtils.s(
                    context,
                    LanguageManager.getString(R.string.choose_payment_amount)
                )
                return@setOnClickListener
            }
            saveOrder()
        }
        // Numeric keyboard with a decimal point; AmountInputFilter further restricts what can be
        // typed.
        requireView().findViewById<EditText>(R.id.et_amount)
            .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        requireView().findViewById<EditText>(R.id.et_amount).filters = arrayOf(AmountInputFilter())
        TextWatcherCleanIconVisibilityUtils.textWatcherCleanIconVisibility(
            requireView().findViewById<EditText>(R.id.et_amount),
            requireView().findViewById<ImageView>(R.id.iv_clear)
        )
        requireView().findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_amount).setText("")
        }
        requireView().findViewById<EditText>(R.id.et_amount)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable) {


                }

                // Recomputes the submit button on each edit: empty text or a value outside
                // gatherMin..gatherMax of selest greys it out and makes it unclickable, any value
                // inside turns it red, makes it clickable and logs the "ev4" event.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                    // A bare "0." is left as is, so the button keeps its state while a decimal is
                    // being typed.
                    if (s.toString() == "0.") return
                    var amount = s.toString()
                    if (amount.isNullOrEmpty()
                        || amount.toFloat() < selest!!.gatherMin.toFloat()
                        || amount.toFloat() > selest!!.gatherMax.toFloat()
                    ) {
                        requireView().findViewById<FrameLayout>(R.id.ll_login)
                            .setBackgroundResource(
                                R.drawable.bg_f5f5f5_25_slide
                            )
                        requireView().findViewById<FrameLayout>(R.id.ll_login).isClickable = false
                    } else {
                        requireView().findViewById<FrameLayout>(R.id.ll_login)
                            .setBackgroundResource(
                                R.drawable.bg_cb222f_25_slide
                            )
                        requireView().findViewById<FrameLayout>(R.id.ll_login).isClickable = true
                        activity?.let {
                            FacebookEventLogger.updateAndqueryAdEventList(
                                it.application, "ev4")
                        }

                    }
                }
            })
        // Makes the default formatter truncate until a channel's own format replaces it.
        decimal!!.roundingMode = RoundingMode.DOWN
        getData()
        // Tints the rebate label with the theme color at low opacity: "#33" replaces "#", so
        // #RRGGBB becomes #33RRGGBB with alpha 0x33.
        var shape = resources.getDrawable(R.drawable.bg_fbeeef_6) as GradientDrawable
        shape.setColor(Color.parseColor(Constants.overallColor.replace("#", "#33")))
        requireView().findViewById<TextView>(R.id.tv_return).background = shape
        queryContinueDeposit(Constant.CURRENCY_TYPE)
        // The discount picker opens only when list is non-null.
        requireView().findViewById<LinearLayout>(R.id.ll_return).setOnClickListener {
            if (list != null) {
                SelectDiscountFragmentDialog(
                    list!!,
                    DiscountSelectCallback(this)
                ).show(childFragmentManager, "");
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears every pending message and callback on handler so none run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null)

    }

    fun getData() {
        // Requests the deposit limits and channels for depositType in the current currency; the
        // subscriber is tied to the view lifecycle.
        TicketControllerLoader.getInstance().queryDepositLimit("1", depositType, Constant.CURRENCY_TYPE)
            .subscribe(
                object : ErrorHandleSubscriber<Beans.OfficeDepositPrant>(
                    RxErrorHandler.newInstance(context), viewLifecycleOwner
                ) {
                    override fun onError(t: Throwable) {
                        super.onError(t)
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(bean: Beans.OfficeDepositPrant) {
                        // The first channel becomes the default: its toFixed sets the formatter
                        // before the grid is filled and the form is built.
                        decimal = Constants.getDefaultDecimalFormat("0." + (10.0.pow(bean.threeDeposit!![0].toFixed.toDouble())).toInt().toString().replace("1", ""))
                        decimal!!.roundingMode = RoundingMode.DOWN
                        otherPassagewayReachargeAdapter.setNewInstance(bean.threeDeposit!!.toMutableList())
                        selest = bean.threeDeposit!![0]
                        otherPassagewayReachargeAdapter.selest = selest
                        setAmount( bean.threeDeposit!![0])
                    }
                }
            )
    }

    private fun setAmount(channel: ThreeDepositBean) {
        // With banks, the row shows the first bank's name and its code is applied; otherwise the
        // row is hidden and the code is reset to an empty string.
        if (channel.vndBank != null && channel.vndBank!!.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_channel).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_channel).text =
                channel.vndBank!![0].name
            setVndBankCode(channel.vndBank!![0].code)
            vndBank = channel.vndBank
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_channel).visibility = View.GONE
            vndBank = null
            setVndBankCode("")
        }

        // The help link is shown only when the channel has a website URL; its label falls back to
        // bankName when showName is null.
        if (channel.websiteUrl.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.ll_learn).visibility = View.GONE

        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_learn).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_laern).text = LanguageManager.getString(
                R.string.learn
            ) + (channel.showName ?: channel.bankName)
            requireView().findViewById<LinearLayout>(R.id.ll_learn).setOnClickListener {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(channel.websiteUrl))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // The rebate label appears only for a positive preferential value, formatted with trailing
        // zeros removed and a percent sign.
        if (!channel.preferential.isNullOrEmpty()
            && channel.preferential.toDouble() > 0
        ) {
            requireView().findViewById<TextView>(R.id.tv_return).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_return).text = String.format(
                LanguageManager.getString(
                    R.string.return_activity
                ), removeZero(channel.preferential) + "%"
            )

        } else {
            requireView().findViewById<TextView>(R.id.tv_return).visibility = View.GONE
        }

        val fixAmount = channel.fixAmount
        // Shows the allowed range, for example gatherMin 100 and gatherMax 5000 as "100~5000"
        // after removeZero.
        requireView().findViewById<TextView>(R.id.tv_quota).setText(
            String.format(
                LanguageManager.getString(
                    R.string.reacharge_amount_tips
                ),
                removeZero(showDecimalFormat.format(channel.gatherMin.toDouble())) + "~" + removeZero(
                    showDecimalFormat.format(channel.gatherMax.toDouble())
                )
            )
        )
        minLimitAmount = channel.gatherMin.toDouble()
        maxLimitAmount = channel.gatherMax.toDouble()

        // A fixed amount list disables typing, so only those comma-separated values can be picked.
        if (!TextUtils.isEmpty(fixAmount)) {
            val split: Array<String> = fixAmount!!.split(",").toTypedArray()
            amount_array.clear()
            amount_array.addAll(split.toList())
            requireView().findViewById<EditText>(R.id.et_amount).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_select_tips).visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.tl_amount)
                .setHint(LanguageManager.getString(R.string.reacharge_select_amount_tips))
        } else if (!TextUtils.isEmpty(channel.quickAmount)) {
            val split: Array<String> =
                channel.quickAmount!!.split(",").toTypedArray()
            amount_array.clear()
            amount_array.addAll(split.toList())
            requireView().findViewById<EditText>(R.id.et_amount).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_select_tips).visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.tl_amount)
                .setHint(LanguageManager.getString(R.string.input_amount))
        } else {
            requireView().findViewById<EditText>(R.id.et_amount).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_select_tips).visibility = View.GONE
            requireView().findViewById<TextInputLayout>(R.id.tl_amount)
                .setHint(LanguageManager.getString(R.string.input_amount))
            // Ranges wider than 5 get five generated amounts; narrower ones get whole-number steps
            // from the minimum.
            if (maxLimitAmount - minLimitAmount > 5.0) {
                amount_array = getRandom(
                    minLimitAmount,
                    maxLimitAmount,
                    channel.toFixed.toInt()
                )
            } else {
                // The step count is the whole part of the range plus 2: min 10 and max 12.5 give
                // size 2 and four chips, 10.0, 11.0, 12.0 and 13.0, and 13.0 is then marked
                // unselectable by setLimitAmountBackground.
                val size = (maxLimitAmount - minLimitAmount).toInt()
                val stepCount = if (size.equals(0)) 2 else 2 + size
                amount_array = ArrayList()
                for (i in 0 until stepCount) {
                    val sum = minLimitAmount + i
                    amount_array.add(sum.toString())
                }
            }
        }
        // Chips are rebuilt unchecked from amount_array on every channel change.
        if (!amountBeanList.isEmpty())
            amountBeanList.clear()
        for (i in 0..amount_array.size - 1) {
            val amountBean = AmountBean()
            amountBean.amount = amount_array.get(i)
            amountBean.isChecked = false
            amountBeanList.add(amountBean)

        }
        setLimitAmountBackground(minLimitAmount, maxLimitAmount)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Refreshes the coupon label each time this page becomes visible.
        if (isVisibleToUser) {
            setConnenctRechargeData()
        }
    }

    private fun setLimitAmountBackground(minLimit: Double, maxLimit: Double) {
        // A chip is selectable when its amount lies within the limits, both ends included, or when
        // both limits are equal, in which case every chip is selectable.
        for (i in 0..amountBeanList.size - 1) {
            var amount = amountBeanList[i].amount.toDouble()
            if ((amount >= minLimit && amount <= maxLimit) || maxLimit == minLimit) {
                amountBeanList[i].isClickable = true
            } else {
                // A checked chip that falls outside the limits also clears the amount field before
                // being unchecked.
                if (amountBeanList[i].isChecked) {
                    requireView().findViewById<EditText>(R.id.et_amount).setText("")
                }
                amountBeanList[i].isChecked = false
                amountBeanList[i].isClickable = false
            }
        }
        // The adapter receives a new copy of the list, so later changes to amountBeanList do not
        // reach it until the next call.
        adapter.setNewInstance(amountBeanList.toMutableList())


    }

    /**
     * 生成 minValue 与 maxValue 之间的五个金额，toFixed 为小数位数
     */
    private fun getRandom(minValue: Double, maxValue: Double,toFixed: Int): ArrayList<String> {
        val amountList = arrayListOf<String>()

        // The do-while runs with i going from 1 to 5, so exactly five samples are drawn.
        val samples = arrayListOf<Double>()
        var i = 0
        do {
            i++
            val scale = 10.0.pow(toFixed)
            // Each sample is min plus a fraction of the range; nextInt returns 0 to scale-1, so
            // with toFixed 2 the fraction runs from 0.00 to 0.99, e.g. min 100, max 1000 and 37
            // give 433. With toFixed 0 the scale is 1 and every sample equals min.
            samples.add(
                minValue + (Random().nextInt(scale.toInt())
                    .toDouble() / scale) * (maxValue - minValue)
            )
        } while (i <= 4)
        // Sorting puts the chips in ascending order before formatting.
        Collections.sort(samples)
        for (i in 0 until samples.size) {
            // Values are truncated by decimal, so they follow the selected channel's decimals, not
            // the toFixed argument alone.
            amountList.add(removeZero( decimal!!.format(samples[i])))
        }
        // The first and last chips are overwritten with the exact limits, so the list always
        // starts at min and ends at max.
        amountList[0] = removeZero( decimal!!.format(minValue))
        amountList[4] = removeZero( decimal!!.format(maxValue))

        return amountList
    }
}
