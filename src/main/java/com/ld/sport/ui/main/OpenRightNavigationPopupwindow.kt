/*
 * Shows a right-side popup whose RecyclerView lists share, preferential and receive_red entries.
 * onViewCreated builds the list, hands it to NavigationBannerItemAdapter and routes taps by each
 * item's string resource. Tapping the ll_parent layout dismisses the popup.
 */
package com.ld.sport.ui.main

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ld.sport.R
import com.ld.sport.http.Beans
import com.ld.sport.ui.me.businessCooperation.newbusiness_cooperation.ShareQrCodeDialog
import com.ld.sport.ui.preferential.PreferentialActivity
import com.ld.sport.ui.preferential.RedPreferentialActivity
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.NoDoubleClickUtils
import razerdp.basepopup.BasePopupWindow

class OpenRightNavigationPopupwindow(var mContext: Context) : BasePopupWindow(mContext) {


    init {
        setContentView(R.layout.layout_right_open_navigation)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        val ll_parent = findViewById<RelativeLayout>(R.id.ll_parent)
        ll_parent.setOnClickListener {
            dismiss()
        }
        // Each bean pairs a drawable with a string resource, and that string id is the key the
        // click handler matches on; only receive_red passes the extra true flag.
        val list = mutableListOf<Beans.NavigationItemBean>()
        list.add(Beans.NavigationItemBean(R.drawable.icon_share_app,R.string.share))
        list.add(Beans.NavigationItemBean(R.drawable.icon_arcmenu_preferential,R.string.preferential))
        list.add(Beans.NavigationItemBean(R.drawable.icon_right_charge,R.string.receive_red,true))
        val myAdapter = NavigationBannerItemAdapter()
        val rcView = findViewById<RecyclerView>(R.id.rlv)
        rcView.adapter = myAdapter
        myAdapter.setNewInstance(list.toMutableList())
        myAdapter.setOnItemClickListener { _, _, position ->
            when(myAdapter.data[position].name){
                R.string.preferential->{
                    mContext.startActivity(Intent(mContext,PreferentialActivity::class.java))
                    dismiss()
                }
                R.string.receive_red->{
                    // A tap NoDoubleClickUtils judges too fast is ignored before the login check,
                    // and the popup stays open.
                    if (NoDoubleClickUtils.isFastClick()) {
                        return@setOnItemClickListener
                    }
                    if (AppSPUtils.getInstance().isLoginAndShowDialog(mContext as FragmentActivity?))
                    {
                        mContext.startActivity(Intent(mContext,RedPreferentialActivity::class.java))
                        dismiss()
                    }
                }
                R.string.share->{
                    // Needs mContext to be a FragmentActivity; the popup closes right after the
                    // dialog is shown.
                    ShareQrCodeDialog().show((mContext as FragmentActivity).supportFragmentManager, "")
                    dismiss()
                }

            }

        }
    }

    override fun onDismiss() {
        super.onDismiss()
    }

}
