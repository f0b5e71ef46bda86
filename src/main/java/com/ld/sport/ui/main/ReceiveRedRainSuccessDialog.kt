/*
 * Shows a non-cancelable, centered dialog with a received amount, an optional tip naming a game,
 * and a remote background image. content carries the amount as text and gameName the game; both
 * are written to the bundle in onSaveInstanceState and read back in onCreateView. onCreateView
 * only inflates the layout. onViewCreated starts the image load and then calls init, which fills
 * the views and locks the dialog. onStart sizes the window whenever the dialog becomes visible.
 */
package com.ld.sport.ui.main

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.ld.sport.R
import com.ld.sport.config.Constants
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.ImageUrlUtils
import com.ld.sport.ui.utils.SizeUtils

/**
 *  文件描述：领取红包雨成功弹框
 */
class ReceiveRedRainSuccessDialog(var content: String = "",var gameName:String = "") : DialogFragment() {
    private val SAVED_DIALOG_STATE_TAG = "android:savedDialogState"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A dialog brought back by the system (rotation, process restore) keeps its texts.
        savedInstanceState?.let { content = it.getString("content", content); gameName = it.getString("gameName", gameName) }
        return View.inflate(
            requireActivity(),
            R.layout.layout_receive_redrain_success_dialog,
            container
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Same background load as the failure dialog: Constants.redRainUrl without
        // transformations, with bg_redrain_receive on error.
        ImageUrlUtils.getLogoUrl(requireActivity()) {
            Glide.with(requireActivity())
                .load(Constants.redRainUrl)
                .dontTransform()
                .error(R.drawable.bg_redrain_receive)
                .into(
                    getView()?.findViewById<ImageView>(R.id.iv_red_bg)!!
                )
        }
        // init runs here rather than in onCreateView because view is only set once onCreateView
        // has returned, so every view? lookup in init would be null earlier.
        init()
    }

    private fun init() {
        view?.findViewById<ImageView>(R.id.iv_close)?.setOnClickListener { dismiss() }
        val formatterNum = Constants.getShowDecimalFormat(Constants.getToFixed())
        view?.findViewById<TextView>(R.id.tv_amount)?.text = formatterNum.format(content.toDouble())
        // An empty gameName hides the tip. The next line still fills the game_red_tips template,
        // with an empty name in that case.
        view?.findViewById<TextView>(R.id.tv_tips)?.visibility =if (gameName.isNotEmpty()) View.VISIBLE else View.GONE
        view?.findViewById<TextView>(R.id.tv_tips)?.text = String.format(LanguageManager.getString(R.string.game_red_tips),gameName)
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        // Consume the back key so the dialog can only be closed with its button
        dialog!!.setOnKeyListener { _: DialogInterface?, keyCode: Int, _: KeyEvent? ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("content", content)
        outState.putString("gameName", gameName)
    }

    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog!!.window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            lp.gravity = Gravity.CENTER
            lp.width = SizeUtils.dp2px(requireActivity(), 300F)
            // The window is 370 high, 20 more than the other two receive dialogs, and both sizes
            // pass through SizeUtils.dp2px before being written back through attributes.
            lp.height = SizeUtils.dp2px(requireActivity(), 370F)
            dialogWindow.setBackgroundDrawableResource(R.drawable.bg_dialogfragment)
            dialogWindow.attributes = lp
        }
    }
}
