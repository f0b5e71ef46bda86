/*
 * Shows the red-rain promotion screen. onCreate puts the app name in place of *platform_name* in
 * the intro text and attaches the adapter, and getData loads reward tiers from queryRedRain into
 * it. The companion starter opens this screen with the id as an "id" extra.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ld.sport.R
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.RedRainPromotionBean
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.widget.PromotionsEmptyView

class RedRainPromotionsActivity : BasePromotionsActivity() {
    private var mRedRainPromotionAdapter: RedRainPromotionAdapter = RedRainPromotionAdapter()

    override fun getLayoutId(): Int = R.layout.activity_red_rain_promtions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_red_ran_promtions_content).text = LanguageManager.getString(R.string.red_ran_promtions_content).replace("*platform_name*", LanguageManager.getString(R.string.app_name))
        findViewById<RecyclerView>(R.id.rlv).adapter = mRedRainPromotionAdapter
    }

    override fun getData() {
        super.getData()
        TicketControllerLoader.getInstance().queryRedRain().subscribe(object : ErrorHandleSubscriber<BaseResponse<RedRainPromotionBean>>(RxErrorHandler.newInstance(this)) {
            override fun onNext(t: BaseResponse<RedRainPromotionBean>) {
                // When data is null, the list and tip keep what they showed before.
                t.data?.let { data ->
                    mRedRainPromotionAdapter.setNewInstance(data.list.toMutableList())
                    if (data.list.isNullOrEmpty().not()) {
                        // The tip shows the largest redAmount, compared as BigDecimal rather than
                        // as text, so "10" beats "9.5". An amount that is not a number makes
                        // toBigDecimal throw.
                        findViewById<TextView>(R.id.tv_red_ran_promtions_content_tips).text = String.format(LanguageManager.getString(R.string.red_ran_promtions_content_tips), data.list.maxBy { it.redAmount.toBigDecimal() }.redAmount)
                    } else {
                        // With no tiers the tip line is hidden instead of showing no amount.
                        findViewById<TextView>(R.id.tv_red_ran_promtions_content_tips).visibility = View.GONE
                    }
                }
                // This runs after every response, including one with null data, so an empty list
                // shows PromotionsEmptyView.
                mRedRainPromotionAdapter.setEmptyView(PromotionsEmptyView(this@RedRainPromotionsActivity))
            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }

            override fun onComplete() {

            }
        })
    }


    companion object {
        fun startWebActivity(context: Context?, id: String) {
            // A null context opens nothing.
            if (context != null) {
                val intent = Intent(context, RedRainPromotionsActivity::class.java)
                intent.putExtra("id", id)
                context.startActivity(intent)
            }
        }
    }
}
