/*
 * Shows a non-cancelable, centered dialog with a given text and a close button, over a background
 * image loaded from Constants.redRainUrl. The text comes from the constructor's content or, after
 * recreation, from the bundle written in onSaveInstanceState. onCreateView inflates the layout and
 * calls init right away, so the text, close handler and cancel rules are set before the view is
 * returned. onViewCreated then starts the image load, and onStart sizes the window each time the
 * dialog becomes visible.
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
import com.ld.sport.ui.utils.ImageUrlUtils
import com.ld.sport.ui.utils.SizeUtils

/**
 * content defaults to "", which also gives the class the no-argument constructor the fragment
 * manager uses when it recreates the dialog; restored text then replaces that default.
 */
class ReceiveRedFailDialog(var content: String = "") : DialogFragment(){

    private val SAVED_DIALOG_STATE_TAG = "android:savedDialogState"
    private lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A dialog brought back by the system (rotation, process restore) keeps its text.
        savedInstanceState?.getString("content")?.let { content = it }
        rootView = View.inflate(requireActivity(), R.layout.layout_receive_res_fail_dialog, container)
        init()
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The block handed to ImageUrlUtils.getLogoUrl loads Constants.redRainUrl into iv_red_bg
        // without Glide transformations, and shows bg_redrain_receive if the load fails.
        ImageUrlUtils.getLogoUrl(requireActivity()) {
            Glide.with(requireActivity())
                .load(Constants.redRainUrl)
                .dontTransform()
                .error(R.drawable.bg_redrain_receive)
                .into(
                    getView()?.findViewById<ImageView>(R.id.iv_red_bg)!!
                )

        }
    }

    /**
     * Reads views through rootView because getView() is still null inside onCreateView. It also
     * needs dialog to exist, so the fragment has to be shown as a dialog rather than embedded.
     */
    private fun init() {
        rootView.findViewById<View>(com.rzaj.gdyisdh.R.id.iv_close).setOnClickListener { dismiss() }
        rootView.findViewById<TextView>(com.rzaj.gdyisdh.R.id.tv_content).text = content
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
    }

    /**
     * Runs after super.onStart has shown the dialog. Writing lp back to attributes is what applies
     * the centered size, 300 by 350 passed through SizeUtils.dp2px.
     */
    override fun onStart() {
        super.onStart()
        val dialogWindow = dialog!!.window
        if (dialogWindow != null) {
            val lp = dialogWindow.attributes
            lp.gravity = Gravity.CENTER
            lp.width = SizeUtils.dp2px(requireActivity(), 300F)
            lp.height = SizeUtils.dp2px(requireActivity(), 350F)
            dialogWindow.setBackgroundDrawableResource(R.drawable.bg_dialogfragment)
            dialogWindow.attributes = lp
        }
    }
}
