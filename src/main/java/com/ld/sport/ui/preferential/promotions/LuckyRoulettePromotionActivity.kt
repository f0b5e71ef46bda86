/*
 * Shows a lucky-roulette promotion screen: it loads the banner details, the draw rules and
 * remaining chances, a scrolling list of winners and the claim records, and lets a logged-in user
 * spin the wheel. A tap on the start button disables it and asks the server for a draw through
 * cjzp. The wheel then rotates to an angle computed from the returned prize's index, and a result
 * popup shows that re-enables the button. After each successful draw, getData runs again so the
 * counts and lists refresh. Two animators are shared state: the marquee scroller, which is
 * replaced on each record reload, and the spin, which onDestroy cancels without its listeners.
 */
package com.ld.sport.ui.preferential.promotions

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.LuckyBean
import com.ld.sport.http.bean.LuckyRuleBean
import com.ld.sport.http.bean.PromotionBean
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.DateFormatUtils
import com.ld.sport.ui.webview.LuckyWheelView

class LuckyRoulettePromotionActivity: BasePromotionsActivity() {

    /**
     * Scrolls the winners marquee. It is reassigned on each records response and cleared in
     * finish.
     */
    var animator:ObjectAnimator?=null
    /**
     * Kept only so onDestroy can strip the listeners from the current spin and cancel it.
     */
    private var spinAnimator: ValueAnimator? = null

    companion object{
        /**
         * Does nothing when context is null; the id extra is what getData later reads.
         */
        fun startWebActivity(context: Context?, id: String) {
            if(null != context) {
                context.startActivity(Intent(context, LuckyRoulettePromotionActivity::class.java).apply {
                    putExtra("id", id)
                })
            }
        }
    }



    override fun getLayoutId(): Int {
        return R.layout.activity_lucky_roulette_promotion
    }
    /**
     * Claim records from queryCjzpRecord("1"); the claim-records button does nothing while this is
     * still null.
     */
    private var record: LuckyRuleBean?=null
    /**
     * Fires four independent requests whose answers may arrive in any order, each writing its own
     * views; it is also rerun after every successful draw.
     */
    override fun getData() {
        var id=intent.getStringExtra("id")
        // A missing id extra falls back to "0".
        TicketControllerLoader.getInstance().queryBannerById(id?:"0").subscribe(object : ErrorHandleSubscriber<BaseResponse<PromotionBean?>?>(
            RxErrorHandler.newInstance(this), this
        ) {
            override fun onNext(value: BaseResponse<PromotionBean?>) {
                value.data?.let {data->
                    findViewById<TextView>(R.id.tv_title_help).text = data.title
                    // substring(0, 10) keeps the first ten characters of the converted time, so
                    // that string must be at least ten characters long.
                    val startDate =
                        DateFormatUtils.getTimeZoneTime(data.show_start_time, Constant.TimeZone)
                            .substring(0, 10)

                    val endDate =
                        DateFormatUtils.getTimeZoneTime(data.show_end_time, Constant.TimeZone)
                            .substring(0, 10)
                    findViewById<TextView>(R.id.tv_time).text = "$startDate ~ $endDate"
                    findViewById<TextView>(R.id.tv_high_time).text = LanguageManager.getString(R.string.participation_conditions_time) + "$startDate ~ $endDate"
                    // Types "4" and any unlisted value fall through to the sport icon.
                    findViewById<ImageView>(R.id.iv_icon).setImageResource(
                        when (data.activity_type) {
                            "1" -> R.drawable.icon_preferential_timelimit
                            "2" -> R.drawable.icon_preferential_new
                            "3" -> R.drawable.icon_preferential_daily
                            "5" -> R.drawable.icon_preferential_rebate
                            "6" -> R.drawable.icon_preferential_vip
                            else -> R.drawable.icon_preferential_sport
                        }
                    );
                    // Day mode loads img_url and night mode loads night_img_url into the same
                    // header view, with the same fallback drawable on error.
                    if(isDay()){
                        Glide.with(this@LuckyRoulettePromotionActivity)
                            .load(data.img_url)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .error(R.drawable.bg_loding_ld)
                            .into(findViewById(R.id.iv_help_top))
                    }else{
                        Glide.with(this@LuckyRoulettePromotionActivity)
                            .load(data.night_img_url)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .error(R.drawable.bg_loding_ld)
                            .into(findViewById(R.id.iv_help_top))
                    }

                    // The top block is only revealed once banner data exists; a null data leaves
                    // it hidden.
                    findViewById<View>(R.id.ll_tops).visibility = View.VISIBLE

                    // Each wheel part loads a server image and falls back to its bundled drawable
                    // if the load fails.
                    Glide.with(this@LuckyRoulettePromotionActivity)
                        .load(data.roulettePic)
                        .error(R.drawable.bg_lucky_black)
                        .into(findViewById(R.id.iv_lucky_black))
                    Glide.with(this@LuckyRoulettePromotionActivity)
                        .load(data.bottomPic)
                        .error(R.drawable.icon_lucky_bottom)
                        .into(findViewById(R.id.iv_lucky_bottom))
                    Glide.with(this@LuckyRoulettePromotionActivity)
                        .load(data.arrowheadPic)
                        .error(R.drawable.bg_lucky_selected)
                        .into(findViewById(R.id.iv_lucky_selected))
                    Glide.with(this@LuckyRoulettePromotionActivity)
                        .load(data.centerPic)
                        .error(R.drawable.bg_lucky_button)
                        .into(findViewById(R.id.iv_start))
                    // The wheel background follows the same day/night choice as the header image.
                    if(isDay()){
                        findViewById<LuckyWheelView>(R.id.luckyWheelView).setBg(data.backPic)
                    }else{
                        findViewById<LuckyWheelView>(R.id.luckyWheelView).setBg(data.backNightPic)
                    }
                }
            }

            override fun onComplete() {}
            override fun onError(t: Throwable) {
                super.onError(t)

            }
        })

        TicketControllerLoader.getInstance().cjzpNumberOfTimes().subscribe(object : ErrorHandleSubscriber<BaseResponse<LuckyRuleBean?>?>(
            RxErrorHandler.newInstance(this)
        ) {
            override fun onNext(value: BaseResponse<LuckyRuleBean?>) {
                value.data?.let {
                    // Format arguments are limitAmount, a fixed "1" and maxTimes, the same as for
                    // the rule text below.
                    findViewById<TextView>(R.id.tv_high_content).text = String.format(LanguageManager.getString(R.string.participation_conditions_content),it.limitAmount,"1",it.maxTimes)
                    findViewById<TextView>(R.id.tv_rule).text =String.format(LanguageManager.getString(R.string.lucky_preferential_rule_content),it.limitAmount,"1",it.maxTimes)
                    // Copies whatever tv_time holds when this response arrives. If the banner
                    // request has not finished yet, its answer writes the dates in later.
                    findViewById<TextView>(R.id.tv_high_time).text =  LanguageManager.getString(R.string.participation_conditions_time)+findViewById<TextView>(R.id.tv_time).text
                    // Remaining chances are total minus used, e.g. total 3 and used 1 shows 2.
                    findViewById<TextView>(R.id.tv_remain_chance).text = String.format(LanguageManager.getString(R.string.remain_chance),it.total-it.used)

                }

            }

            override fun onComplete() {}
            override fun onError(t: Throwable) {
                super.onError(t)
            }
        })


        // Builds the winners marquee text from the "2" record list.
        TicketControllerLoader.getInstance().queryCjzpRecord("2").subscribe(object : ErrorHandleSubscriber<BaseResponse<LuckyRuleBean?>?>(
            RxErrorHandler.newInstance(this)
        ) {
            override fun onNext(value: BaseResponse<LuckyRuleBean?>) {
                value.data?.let {

                    // Caps the marquee at the first 100 entries, e.g. 250 records show only 100
                    // lines.
                    if (it.record.size>100){
                        it.record=it.record.subList(0,100)
                    }
                    var str=""
                    it.record.forEach {record->
                        var s=String.format(LanguageManager.getString(R.string.congratulations_luck),record.account,record.remark)
                        str+="$s\n"
                    }
                    findViewById<TextView>(R.id.marqueeTextView).text = str
                    // Posted so that it runs after layout, when the marquee text's new height is
                    // measured.
                    findViewById<TextView>(R.id.tv_start).post {
                        val contentHeight = findViewById<TextView>(R.id.marqueeTextView).height
                        // The overflow is how far the text is taller than the scroll window; zero
                        // or less means it fits, so no new animation starts after the old one is
                        // cancelled.
                        val scrollHeight = contentHeight - findViewById<ScrollView>(R.id.scrollView).height
                        // A reload replaces the running marquee. Its listener goes first, so the
                        // cancel does not start it again.
                        animator?.removeAllListeners()
                        animator?.cancel()
                        // 启动持续向上滚动动画 => 调整这个就可以改变文本移动的动画时间
                        if (scrollHeight > 0) {
                            // The duration grows with overflow, e.g. 3000 px gives 3000/2.5*10 =
                            // 12000 ms, while 1000 px gives 4000, which the floor below raises to
                            // 5000 ms.
                            var duration=(scrollHeight/2.5*10).toLong()
                            if (duration<5000){
                                duration=5000
                            }
                            animator = ObjectAnimator.ofInt(findViewById<ScrollView>(R.id.scrollView), "scrollY", 0,
                                scrollHeight)
                            animator!!.setDuration(duration)
                            animator!!.interpolator = LinearInterpolator()
                            animator!!.start()
                            // The listener is attached after start, so it does not see the start
                            // event of this run.
                            animator!!.addListener(LuckyRouletteAnimatorListener(this@LuckyRoulettePromotionActivity))

                        }
                    }
                }

            }

            override fun onComplete() {}
            override fun onError(t: Throwable) {
                super.onError(t)
            }
        })
        TicketControllerLoader.getInstance().queryCjzpRecord("1").subscribe(object : ErrorHandleSubscriber<BaseResponse<LuckyRuleBean?>?>(
            RxErrorHandler.newInstance(this)
        ) {
            // Only stores the list; the popup reads it on tap.
            override fun onNext(value: BaseResponse<LuckyRuleBean?>) {
                record=value.data
            }

            override fun onComplete() {}
            override fun onError(t: Throwable) {
                super.onError(t)

            }
        })

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Login is checked first, and the button stays disabled until showLucky or cjzp's onError
        // enables it again, which blocks double taps.
        findViewById<TextView>(R.id.tv_start).setOnClickListener {
            if(!AppSPUtils.getInstance().isLoginAndShowDialog(this)) return@setOnClickListener
            it.isEnabled= false
            cjzp()
        }
        findViewById<TextView>(R.id.tv_claim_records).setOnClickListener {
            if(!AppSPUtils.getInstance().isLoginAndShowDialog(this)) return@setOnClickListener
            record?.let {
                val redInAnim =
                    AnimationUtils.loadAnimation(this, R.anim.red_in)
                val redOutAnim =
                    AnimationUtils.loadAnimation(this, R.anim.red_out)
                /**
                 * Passes the stored rule bean's record list, which is the "1" query, not the
                 * marquee's list.
                 */
                val popup = LuckyRecordPopupwindow(this, it.record)
                popup.setOutSideDismiss(true)
                popup.setShowAnimation(redInAnim)
                popup.setDismissAnimation(redOutAnim)
                popup.showPopupWindow()
            }


        }


        // Prizes are loaded once here; spinWheelToPrize relies on this list for both the index and
        // the slice size.
        cjzpItems()

    }
    fun cjzpItems(){
        TicketControllerLoader.getInstance().cjzpItems().subscribe(object : ErrorHandleSubscriber<BaseResponse<List<LuckyBean?>?>?>(
            RxErrorHandler.newInstance(this)
        ) {
            override fun onNext(value: BaseResponse<List<LuckyBean?>?>) {
                value.data?.let {
                    // A null data leaves the wheel with whatever prizes it already had.
                    findViewById<LuckyWheelView>(R.id.luckyWheelView).setPrizes(it)
                }
            }

            override fun onComplete() {}
            override fun onError(t: Throwable) {
                super.onError(t)

            }
        })
    }
    /**
     * A successful draw both starts the spin and refreshes all page data through getData.
     */
    fun cjzp(){
        TicketControllerLoader.getInstance().cjzp().subscribe(object : ErrorHandleSubscriber<BaseResponse<Any?>?>(
            RxErrorHandler.newInstance(this)
        ) {
            override fun onNext(value: BaseResponse<Any?>) {
                // indexOfFirst returns -1 when no wheel prize has the returned id, or when the
                // list is empty.
                val prizeIndex = findViewById<LuckyWheelView>(R.id.luckyWheelView).prizeList.let {
                    it.indexOfFirst {item->
                        item.id==value.id
                    }
                }
                // Tips "1" and "2" count as a win; any other tip shows the losing popup.
                spinWheelToPrize(prizeIndex,value.tip=="1"||value.tip=="2",value.remark)
                getData()
            }

            override fun onComplete() {}
            override fun onError(t: Throwable) {
                super.onError(t)
                findViewById<TextView>(R.id.tv_start).isEnabled= true
            }
        })
    }

    /**
     * Spins always start from 0 degrees, so the animation's end value is the absolute final angle
     * rather than an offset from the last result.
     */
    fun resetWheelState() {
        var wheelView = findViewById<LuckyWheelView>(R.id.luckyWheelView)
        wheelView.rotation = 0f
    }
    fun spinWheelToPrize(prizeIndex: Int,isWinning: Boolean,remark:String) {
        resetWheelState()

        // An unmatched prize skips the spin and shows the result at once; this also keeps the
        // division below from running with zero prizes.
        if (prizeIndex==-1){
            showLucky(isWinning,remark)
        }else{
            val totalPrizes = findViewById<LuckyWheelView>(R.id.luckyWheelView).prizeList.size
            // With 8 prizes each slice is 45 degrees.
            val degreesPerPrize = 360f / totalPrizes
            // 计算目标角度
            val targetAngle = (degreesPerPrize * (totalPrizes - prizeIndex - 1)) +
                    (degreesPerPrize / 2)
            // 添加多圈旋转 (转5圈)
            val SPIN_ROTATION_DURATION = 5000L
            val fullRotations = 5 * 360f
            // Continuing the example, 1800 + 247.5 = 2047.5 degrees in total.
            val finalAngle = fullRotations + targetAngle


            // This local animator is separate from the marquee field of the same name.
            val animator = ValueAnimator.ofFloat(0f, finalAngle).apply {
                duration = SPIN_ROTATION_DURATION
                // Decelerating motion makes the wheel slow down before it stops on the target.
                interpolator = DecelerateInterpolator()
                addUpdateListener { animation ->
                    val value = animation.animatedValue as Float
                    findViewById<LuckyWheelView>(R.id.luckyWheelView).rotation = value
                }
            }
            animator.addListener(object :Animator.AnimatorListener{
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // Waits half a second after the wheel stops before the result popup appears.
                    findViewById<LuckyWheelView>(R.id.luckyWheelView).postDelayed(Runnable {
                        showLucky(isWinning,remark)
                    }, 500)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

            })
            animator.start()
            spinAnimator = animator
        }
    }

    /**
     * Stops the marquee with its listeners removed before clearing the reference, so cancelling
     * cannot trigger them.
     */
    override fun finish() {
        super.finish()
        animator?.removeAllListeners()
        animator?.cancel()
        animator=null
        // The safe call allows for the view not being found.
        findViewById<ScrollView>(R.id.scrollView)?.clearAnimation()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<ScrollView>(R.id.scrollView)?.clearAnimation()
        // The marquee's listener restarts nothing once the screen is destroyed; the spin's result
        // popup must not show on it.
        animator?.cancel()
        // Without this, a spin that is still running would post showLucky from onAnimationEnd onto
        // a destroyed screen.
        spinAnimator?.removeAllListeners()
        spinAnimator?.cancel()
    }
    /**
     * This is the only path that re-enables the start button after a successful draw request,
     * whether or not the wheel spun.
     */
    fun showLucky(isWinning: Boolean,remark:String){
       findViewById<TextView>(R.id.tv_start).isEnabled = true
        val redInAnim =
            AnimationUtils.loadAnimation(this@LuckyRoulettePromotionActivity, R.anim.red_in)
        val redOutAnim =
            AnimationUtils.loadAnimation(this@LuckyRoulettePromotionActivity, R.anim.red_out)
        // The popup gets the win flag and the server's remark text to display.
        val popup = LuckRoulettePopupwindow(this@LuckyRoulettePromotionActivity,isWinning,remark)
        popup.setOutSideDismiss(true)
        popup.setShowAnimation(redInAnim)
        popup.setDismissAnimation(redOutAnim)
        popup.showPopupWindow()

    }
}
