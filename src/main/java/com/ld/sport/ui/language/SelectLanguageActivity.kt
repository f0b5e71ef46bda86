/*
 * Pairs from LanguageUtil.languageMap feed a SelectItemAdapter. A tap then runs a fixed order: the
 * code goes into Constant.LANGUAGE and preferences, the resources are re-localised, and the event
 * is posted last.
 */
package com.ld.sport.ui.language

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ld.sport.R
import com.ld.sport.config.Constant
import com.ld.sport.http.eventbus.ModityTimeZoneEventMessage
import com.ld.sport.ui.base.BaseCustomerServiceActivity
import com.ld.sport.ui.utils.AppSPUtils
import org.greenrobot.eventbus.EventBus

/**
 * Lists the supported languages; a pick is stored (Constant.LANGUAGE and "language"), applied
 * to the app's resources, announced (the Me page refreshes its language text) and closes.
 */
class SelectLanguageActivity : BaseCustomerServiceActivity() {

    override fun getLayoutId(): Int = R.layout.activity_select_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(LanguageManager.getString(R.string.core_select_language))
        // languageMap is a LinkedHashMap, so the rows keep its insertion order (zh first, pt
        // last). The row whose code equals Constant.LANGUAGE, e.g. "en", gets the tick.
        val adapter = SelectItemAdapter(LanguageUtil.languageMap.toList(), Constant.LANGUAGE)
        adapter.setOnItemClickListener { _, _, position ->
            val code = adapter.data[position].first
            Constant.LANGUAGE = code
            AppSPUtils.getInstance().put("language", code)
            // This must come after Constant.LANGUAGE is set, because resetLanguage reads the
            // locale from it; e.g. "zh_TW" becomes Locale("zh", "TW").
            LanguageUtil.resetLanguage(applicationContext)
            // Posted only after the resources are re-localised, so subscribers that reload strings
            // get the new language.
            EventBus.getDefault().post(ModityTimeZoneEventMessage())
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_select_list).apply {
            layoutManager = LinearLayoutManager(this@SelectLanguageActivity)
            this.adapter = adapter
        }
    }
}
