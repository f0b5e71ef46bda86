package com.ld.sport.ui.me

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.ld.sport.R
import com.ld.sport.http.core.BaseResponse
import com.ld.sport.http.core.ErrorHandleSubscriber
import com.ld.sport.http.core.RxErrorHandler
import com.ld.sport.ui.base.BaseCustomerServiceActivity
import com.ld.sport.ui.language.LanguageManager
import io.reactivex.Observable

/** A titled screen on `me_layout_list` (info line, action button, pager and list, shown as needed). */
abstract class MeListActivity(private val titleRes: Int) : BaseCustomerServiceActivity() {
    override fun getLayoutId() = R.layout.me_layout_list

    protected val recyclerView: RecyclerView get() = findViewById(R.id.me_rv)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(LanguageManager.getString(titleRes))
    }
}

/** Subscribes with the app's error handling and hands the response's `data` to [onData]. */
fun <T> Observable<BaseResponse<T>>.subscribeData(context: Context?, onData: (T) -> Unit) {
    subscribe(object : ErrorHandleSubscriber<BaseResponse<T>>(RxErrorHandler.newInstance(context)) {
        override fun onNext(t: BaseResponse<T>) = onData(t.data)
        override fun onComplete() {}
    })
}
