/*
 * The two fields are checked locally before one login request goes out through
 * TicketControllerLoader. The answer is observed by an ErrorHandleSubscriber built on this
 * screen's RxErrorHandler, and the submit button stays disabled until the request errors or
 * completes.
 */
package com.ld.sport.ui.login

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.ld.sport.R
import com.ld.sport.http.TicketControllerLoader
import com.ld.sport.http.bean.UserInfoDetailsBean
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.http.eventbus.LoginEventMessage
import com.ld.sport.ui.base.BaseCustomerServiceActivity
import com.ld.sport.ui.language.LanguageManager
import com.ld.sport.ui.utils.AppSPUtils
import com.ld.sport.ui.utils.NoDoubleClickUtils
import com.luck.picture.lib.tools.ToastUtils
import org.greenrobot.eventbus.EventBus

/**
 * Account + password login against the backend. Success saves the token and user through
 * AppSPUtils, posts LoginEventMessage and closes; a refusal shows the backend's message.
 */
class LoginActivity : BaseCustomerServiceActivity() {

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(LanguageManager.getString(R.string.core_login))
        findViewById<TextView>(R.id.tv_login_submit).setOnClickListener {
            // A tap that isFastClick reports as too quick is ignored.
            if (NoDoubleClickUtils.isFastClick()) return@setOnClickListener
            login()
        }
    }

    private fun login() {
        // The account is trimmed but the password is sent exactly as typed, spaces included.
        val account = findViewById<EditText>(R.id.et_login_account).text.toString().trim()
        val password = findViewById<EditText>(R.id.et_login_password).text.toString()
        if (account.isEmpty()) {
            ToastUtils.s(this, LanguageManager.getString(R.string.core_input_account))
            return
        }
        if (password.isEmpty()) {
            ToastUtils.s(this, LanguageManager.getString(R.string.core_input_password))
            return
        }
        val submit = findViewById<TextView>(R.id.tv_login_submit)
        // Disabled before the request goes out, so repeat taps cannot start a second login while
        // one is in flight.
        submit.isEnabled = false
        TicketControllerLoader.getInstance().login(account, password)
            .subscribe(object : ErrorHandleSubscriber<UserInfoDetailsBean>(RxErrorHandler.newInstance(this)) {
                override fun onNext(bean: UserInfoDetailsBean) {
                    // Saved before the post, so subscribers of LoginEventMessage can read the
                    // stored user.
                    AppSPUtils.getInstance().saveUserInfo(bean)
                    EventBus.getDefault().post(LoginEventMessage())
                    finish()
                }

                override fun onError(t: Throwable) {
                    // The button is re-enabled before the base handler toasts the refusal or
                    // starts a line switch, so the user can retry.
                    submit.isEnabled = true
                    super.onError(t)
                }

                override fun onComplete() {
                    // After a success the screen is already finishing; this only matters if the
                    // stream completes without an item.
                    submit.isEnabled = true
                }
            })
    }
}
