package com.ld.sport.ui.main.maindialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ld.sport.R
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.language.LanguageManager
import com.luck.picture.lib.tools.ToastUtils

/**
 * Forced password change (shown while the account's isUpdatePW is set): current password, new
 * password twice. It cannot be cancelled; a confirm with all fields filled and matching new
 * passwords sends the change to the backend; once accepted it closes and runs [onConfirm], a
 * refusal is toasted and the dialog stays.
 */
class ModifyPasswordFragmentDialog(private val onConfirm: () -> Unit) : DialogFragment() {

    /** Used by the system when it re-creates the dialog; such a copy has lost its callback. */
    constructor() : this({})

    /** The user-info answer may arrive while another screen is in front (state saved): no throw. */
    override fun show(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
        // The home tab and the Me page both ask for it after a user-info answer: one shows at a time.
        if (savedInstanceState != null || showing(requireActivity().supportFragmentManager)) dismissAllowingStateLoss()
    }

    private fun showing(manager: FragmentManager): Boolean = manager.fragments.any {
        (it is ModifyPasswordFragmentDialog && it !== this && !it.isRemoving) || (it.isAdded && showing(it.childFragmentManager))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_modify_password, container, false)
        val submit = view.findViewById<TextView>(R.id.tv_modify_submit)
        submit.setOnClickListener {
            val old = view.findViewById<EditText>(R.id.et_old_password).text.toString()
            val new = view.findViewById<EditText>(R.id.et_new_password).text.toString()
            val repeat = view.findViewById<EditText>(R.id.et_confirm_password).text.toString()
            when {
                old.isEmpty() || new.isEmpty() || repeat.isEmpty() ->
                    ToastUtils.s(requireContext(), LanguageManager.getString(R.string.core_password_required))
                new != repeat ->
                    ToastUtils.s(requireContext(), LanguageManager.getString(R.string.core_password_mismatch))
                else -> {
                    submit.isEnabled = false
                    TicketControllerLoader.getInstance().updatePassword(old, new)
                        .subscribe(object : ErrorHandleSubscriber<BaseResponse<Any>>(RxErrorHandler.newInstance(activity)) {
                            override fun onNext(response: BaseResponse<Any>) {
                                if (!isAdded) return
                                dismiss()
                                onConfirm()
                            }

                            override fun onError(t: Throwable) {
                                submit.isEnabled = true
                                super.onError(t)
                            }

                            override fun onComplete() {}
                        })
                }
            }
        }
        return view
    }
}
