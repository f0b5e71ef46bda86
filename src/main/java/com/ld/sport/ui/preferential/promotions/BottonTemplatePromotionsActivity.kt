/*
 * Shows a promotion as one day or night image with up to two configurable bottom buttons, and runs
 * the action that each button's btnType selects. getData requests the promotion by the "id" extra,
 * draws the image, stores bottomBtnList and labels the buttons through getButtonName. The two
 * click listeners read that stored list and pass the chosen entry to handlerJump. Until the
 * response arrives bottomBtnList is null, so taps do nothing.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.ButtonTemplatebean
import com.ld.sport.http.bean.PromotionBean
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.http.eventbus.OpenFunEventMessage
import com.ld.sport.ui.base.BaseCustomerServiceActivity
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.me.invite.InviteFriendsActivity
import com.ld.sport.ui.me.security_center.SafeCenterActivity
import com.ld.sport.ui.recharge_withdrawal.RechargeListActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.ShakeUtils
import com.luck.picture.lib.tools.ToastUtils

import org.greenrobot.eventbus.EventBus

class BottonTemplatePromotionsActivity : BaseCustomerServiceActivity() {




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitleText(LanguageManager.getString(R.string.promotions_details))
        getData()

        // With two buttons the left view maps to the first entry. The `?:` operator binds tighter
        // than `==`, so a null list counts as size 0 and the tap is ignored.
        findViewById<TextView>(R.id.tv_cancle).setOnClickListener {
            if (bottomBtnList?.size?:0==2){
              handlerJump(bottomBtnList!![0])
            }
        }
        // The right view holds the last button: entry 0 when there is one, entry 1 when there are
        // two. Any other size does nothing.
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            var buttonSize=if(bottomBtnList==null) 0 else bottomBtnList!!.size
            when(buttonSize){
                1->{handlerJump(bottomBtnList!![0])}
                2->{handlerJump(bottomBtnList!![1])}
            }
        }

    }

    /**
     * Written only by getData's onNext and read by both click listeners, so it holds the buttons
     * from the latest response.
     */
    var bottomBtnList:List<PromotionBean.BtnBean>? = null
    fun getData(){

        TicketControllerLoader.getInstance().queryBannerById(intent.getStringExtra("id")?:"0").subscribe(object :
            ErrorHandleSubscriber<BaseResponse<PromotionBean>>(
                RxErrorHandler.newInstance(this@BottonTemplatePromotionsActivity), this@BottonTemplatePromotionsActivity
            ) {

            override fun onComplete() {

            }

            override fun onError(t: Throwable) {
                super.onError(t)
            }

            override fun onNext(t: BaseResponse<PromotionBean>) {

                t.data?.let {

                    if (isDay) {
                        // The image comes from the h5 info URL fields rather than img_url.
                        // dontTransform stops Glide from applying a crop or scale transformation
                        // to it.
                        Glide.with(this@BottonTemplatePromotionsActivity).load(it.h5_info_url)
                            .dontTransform()
                            .transition(DrawableTransitionOptions().crossFade())
                            .error(R.drawable.bg_loding_ld)
                            .into(findViewById<ImageView>(R.id.iv_web))
                    } else {
                        Glide.with(this@BottonTemplatePromotionsActivity).load(it.night_h5_info_url)
                            .dontTransform()
                            .transition(DrawableTransitionOptions().crossFade())
                            .error(R.drawable.bg_loding_ld)
                            .into(findViewById<ImageView>(R.id.iv_web))
                    }

                    var buttonSize=if(it.bottomBtnList==null) 0 else it.bottomBtnList!!.size
                    bottomBtnList=it.bottomBtnList
                    // There is no else branch, so with three or more buttons neither the labels
                    // nor ll_bottom's visibility change, and the click listeners also ignore such
                    // lists.
                    when(buttonSize){
                        0->{findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE}
                        // With one button only tv_confirm is shown, which matches its listener's
                        // use of entry 0.
                        1->{
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_cancle).visibility = View.GONE
                            findViewById<TextView>(R.id.tv_confirm).text = getButtonName(it.bottomBtnList!![0].btnType)
                        }
                        2->{
                            findViewById<TextView>(R.id.tv_cancle).text = getButtonName(it.bottomBtnList!![0].btnType)
                            findViewById<TextView>(R.id.tv_confirm).text = getButtonName(it.bottomBtnList!![1].btnType)
                            findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
                        }

                    }
                }
            }
        })
    }

    fun getButtonName(type: String):String{
        // Types outside "1" to "7" leave the label empty.
        var str=""
      when(type){
        "1"->{str=LanguageManager.getString(R.string.record_query)}
        "2"->{str=LanguageManager.getString(R.string.apply_now)}
        "3"->{str=LanguageManager.getString(R.string.now_reacharge)}
        "4"->{str=LanguageManager.getString(R.string.go_to_game)}
        "5"->{str=LanguageManager.getString(R.string.go_to_set)}
        "6"->{str=LanguageManager.getString(R.string.now_invite)}
        "7"->{str=LanguageManager.getString(R.string.now_sign)}
    }
        return str
    }

    /**
     * Dispatches on btnType. Types "2" and "7" both send href to receivePreferential, and any
     * unlisted type does nothing.
     */
    fun handlerJump(bean: PromotionBean.BtnBean){


        when(bean.btnType){
            "1"->{
                if (Constants.currenthostUrl.isNullOrEmpty()) return  // 主站地址为空则无法调用
                // The request URL is currenthostUrl with href appended as is, so href must carry
                // any separator it needs.
                TicketControllerLoader.getInstance()
                    .queryButtonTemplateRecord(Constants.currenthostUrl + bean.href)
                    .subscribe(object :
                        ErrorHandleSubscriber<BaseResponse<ButtonTemplatebean>>(RxErrorHandler.newInstance(this@BottonTemplatePromotionsActivity)) {
                        override fun onComplete() {
                        }

                        override fun onError(t: Throwable) {
                            super.onError(t)
                        }

                        override fun onNext(response: BaseResponse<ButtonTemplatebean>) {
                            // This bean shadows the button parameter and is the response data. The
                            // popup opens only when its list is non-null, so an absent list shows
                            // nothing, while an empty list shows the popup's empty view.
                            response.data?.let {bean->
                                if (bean.list!=null){
                                    val anim_in = AnimationUtils.loadAnimation(
                                        this@BottonTemplatePromotionsActivity,
                                        R.anim.red_in
                                    )
                                    val anim_out = AnimationUtils.loadAnimation(
                                        this@BottonTemplatePromotionsActivity,
                                        R.anim.red_out
                                    )
                            BottonTemplatePromotionsRecordPopupwindow(this@BottonTemplatePromotionsActivity,bean.list).apply {
                                // Touches outside the popup close it, and the red_in and red_out
                                // animations play on show and dismiss.
                                setOutSideDismiss(true)
                                setShowAnimation(anim_in).setDismissAnimation(anim_out)
                                showPopupWindow()
                               }
                                }
                            }

                        }
                    })

            }
            "2"->{
                receivePreferential(bean.href)
            }
            "3"->{
                // If isLoginAndShowDialog returns false, the action stops here. Types "5" and "6"
                // use the same login gate.
                if (!AppSPUtils.getInstance().isLoginAndShowDialog(this@BottonTemplatePromotionsActivity)) return
                RechargeListActivity.startRechargeListActivity(this@BottonTemplatePromotionsActivity)
            }
            "4"->{
                // No screen is opened here. The effect depends on whatever subscribes to
                // OpenFunEventMessage, which receives the button's jumpType.
                EventBus.getDefault().post(OpenFunEventMessage(bean.jumpType))

            }
            "5"->{
               
                if (!AppSPUtils.getInstance().isLoginAndShowDialog(this@BottonTemplatePromotionsActivity))return
                ShakeUtils.shake(this)
                startActivity(Intent(this, SafeCenterActivity::class.java))
            }
            "6"->{
                if (!AppSPUtils.getInstance().isLoginAndShowDialog(this@BottonTemplatePromotionsActivity)) return
                startActivity(Intent(this, InviteFriendsActivity::class.java))
            }
            "7"->{
                receivePreferential(bean.href)
            }
        }
    }

    /**
     * Like the record call, this needs a non-empty currenthostUrl and appends url to it. On
     * success the server's message is toasted whatever the payload, and failures go to the
     * RxErrorHandler.
     */
    fun receivePreferential(url:String){
        if (Constants.currenthostUrl.isNullOrEmpty()) return  // 主站地址为空则无法调用
        TicketControllerLoader.getInstance()
            .receiveImagePreferential(Constants.currenthostUrl + url)
            .subscribe(object :
                ErrorHandleSubscriber<BaseResponse<Any>>(
                    RxErrorHandler.newInstance(
                        this@BottonTemplatePromotionsActivity
                    )
                ) {
                override fun onError(t: Throwable) {
                    super.onError(t)
                }

                override fun onComplete() {

                }

                override fun onNext(t: BaseResponse<Any>) {
                    ToastUtils.s(this@BottonTemplatePromotionsActivity,t.message)

                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_promtions_template_button
    }

    companion object{
        /**
         * A null context starts nothing. The id becomes the "id" extra that getData reads, which
         * defaults to "0" when absent.
         */
        fun startWebActivity(context: Context?,id:String){
            context?.let {
                it.startActivity(Intent(it, BottonTemplatePromotionsActivity::class.java)
                    .apply {
                        putExtra("id",id)
                    })
            }
        }
    }
}
