/*
 * Provides the generic promotion screen that most promotion handlers open. The base class loads
 * the header from the "id" extra. When the "helpAct" extra is true, onCreate shows and wires the
 * match list, and getData also queries queryHelpAct for the same id. Both methods read the same
 * extra, so the list is only visible on screens where it is also filled.
 */
package com.ld.sport.ui.preferential.promotions

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ld.sport.R
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.HelpActBean
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.widget.PromotionsEmptyView

/**
 * Promotion screen that shows the promotion's header (loaded by the base class from the "id"
 * extra). With the "helpAct" extra it also lists the rescue bonus's matches.
 */
class CommonPromotionsActivity : BasePromotionsActivity() {

    companion object {
        /**
         * A null context starts nothing.
         */
        fun startWebActivity(context: Context?, id: String, helpAct: Boolean = false) {
            context?.startActivity(Intent(context, CommonPromotionsActivity::class.java).apply {
                putExtra("id", id)
                putExtra("helpAct", helpAct)
            })
        }
    }

    /**
     * Created on every screen, but attached to the RecyclerView only when helpAct is set.
     */
    private val mAdapter = HelpFBAdapter()

    override fun getLayoutId(): Int = R.layout.activity_promo_common

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.getBooleanExtra("helpAct", false)) {
            findViewById<RecyclerView>(R.id.rlv_promo_matches).apply {
                layoutManager = LinearLayoutManager(this@CommonPromotionsActivity)
                adapter = mAdapter
                visibility = View.VISIBLE
            }
        }
    }

    override fun getData() {
        // super.getData loads the header first; the match query below runs only for helpAct
        // screens.
        super.getData()
        if (!intent.getBooleanExtra("helpAct", false)) return
        // A missing id extra is sent as "0".
        TicketControllerLoader.getInstance().queryHelpAct(intent.getStringExtra("id") ?: "0")
            .subscribe(object : ErrorHandleSubscriber<BaseResponse<HelpActBean>>(RxErrorHandler.newInstance(this)) {
                override fun onNext(t: BaseResponse<HelpActBean>) {
                    // A null data or matchList passes null, which the adapter treats as an empty
                    // list.
                    mAdapter.setNewInstance(t.data?.matchList?.toMutableList())
                    // Setting the empty view means a result with no matches shows
                    // PromotionsEmptyView instead of a blank area.
                    mAdapter.setEmptyView(PromotionsEmptyView(this@CommonPromotionsActivity))
                }

                override fun onComplete() {}
            })
    }
}
