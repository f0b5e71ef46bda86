/*
 * Base screen for promotion details. On creation it tints a header gradient from the app's theme
 * colour, then requests one promotion by the "id" intent extra. When the response carries data, it
 * fills a title, a date range, a type icon and a day or night banner. Subclasses can override
 * getData to load differently.
 */
package com.ld.sport.ui.preferential.promotions

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.config.Constants
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.PromotionBean
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.base.BaseCustomerServiceActivity
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.DateFormatUtils

abstract class BasePromotionsActivity : BaseCustomerServiceActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleText(LanguageManager.getString(R.string.promotions_details))
        var drawable = findViewById<RelativeLayout>(com.rzaj.gdyisdh.R.id.ll3).background as GradientDrawable
        val colors = IntArray(2)
        // Expects overallColor as "#RRGGBB". The replace turns "#3366FF" into "#003366FF", which
        // is the same colour with alpha 0x00, and the next line gives alpha 0x15, so the gradient
        // runs from transparent to a faint tint. An eight-digit value would yield ten digits,
        // which parseColor does not accept.
        colors[0] = Color.parseColor(Constants.overallColor.replace("#", "#00"))
        colors[1] = Color.parseColor(Constants.overallColor.replace("#", "#15"))
        drawable.colors = colors
        findViewById<RelativeLayout>(com.rzaj.gdyisdh.R.id.ll3).background = drawable

        getData()
    }


    open fun getData(){
        // A missing "id" extra falls back to "0". Failures are passed to the RxErrorHandler built
        // for this activity, and this override adds nothing of its own on error.
        TicketControllerLoader.getInstance().queryBannerById(intent.getStringExtra("id")?:"0").subscribe(object :
            ErrorHandleSubscriber<BaseResponse<PromotionBean>>(
                RxErrorHandler.newInstance(this@BasePromotionsActivity), this@BasePromotionsActivity
            ) {

            override fun onComplete() {

            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }

            override fun onNext(t: BaseResponse<PromotionBean>) {

                t.data?.let {
                    findViewById<TextView>(R.id.tv_title_help).text = it.title
                    // Each formatted time is cut to its first ten characters and the two are
                    // joined with " ~ ". A formatted string shorter than ten characters would make
                    // substring throw.
                    findViewById<TextView>(com.rzaj.gdyisdh.R.id.tv_time).text = (DateFormatUtils.getTimeZoneTime(it.show_start_time, Constant.TimeZone).substring(0, 10)
                            + " ~ " + DateFormatUtils.getTimeZoneTime(it.show_end_time, Constant.TimeZone).substring(0, 10))
                    // Any activity_type outside "1" to "6" gets the sport icon, the same one used
                    // for "4".
                    findViewById<ImageView>(R.id.iv_icon).setImageResource(when(it.activity_type){
                        "1"->R.drawable.icon_preferential_timelimit
                        "2"->R.drawable.icon_preferential_new
                        "3"->R.drawable.icon_preferential_daily
                        "4"->R.drawable.icon_preferential_sport
                        "5"->R.drawable.icon_preferential_rebate
                        "6"->R.drawable.icon_preferential_vip
                        else -> R.drawable.icon_preferential_sport
                    })

                    // isDay, from the base activity, picks the day or night image URL. If the load
                    // fails, Glide shows bg_loding_ld.
                    if (isDay) {
                        Glide.with(this@BasePromotionsActivity).load(it.img_url)
                            .transition(DrawableTransitionOptions().crossFade())
                            .error(R.drawable.bg_loding_ld)
                            .into(findViewById<ImageView>(R.id.iv_help_top))
                    } else {
                        Glide.with(this@BasePromotionsActivity).load(it.night_img_url)
                            .transition(DrawableTransitionOptions().crossFade())
                            .error(R.drawable.bg_loding_ld)
                            .into(findViewById<ImageView>(R.id.iv_help_top))
                    }
                    // The top block is revealed only after data arrives, so a null data payload
                    // leaves it as the layout defines it.
                    findViewById<View>(R.id.ll_tops).visibility = View.VISIBLE
                }



            }
        })
    }
}
