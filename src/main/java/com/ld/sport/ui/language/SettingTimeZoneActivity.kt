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
 * Lists the time zones GMT-12 .. GMT+12 (each with a city in it). A pick is saved (the city
 * "TIME_ZONE", the offset "timezone_gmt" and Constant.TimeZone), posts
 * ModityTimeZoneEventMessage and closes.
 */
class SettingTimeZoneActivity : BaseCustomerServiceActivity() {

    override fun getLayoutId(): Int = R.layout.activity_select_list

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText(LanguageManager.getString(R.string.core_time_zone))
        val zones = (-12..12).map { hours -> gmtOf(hours) to CITIES[hours + 12] }
        val adapter = SelectItemAdapter(zones.map { it.first to "${it.second} (${it.first})" }, Constant.TimeZone)
        adapter.setOnItemClickListener { _, _, position ->
            save(zones[position].first)
            EventBus.getDefault().post(ModityTimeZoneEventMessage())
            finish()
        }
        findViewById<RecyclerView>(R.id.rv_select_list).apply {
            layoutManager = LinearLayoutManager(this@SettingTimeZoneActivity)
            this.adapter = adapter
        }
    }

    companion object {
        /** One city per whole-hour offset, from GMT-12 to GMT+12. */
        private val CITIES = listOf(
            "Baker Island", "Pago Pago", "Honolulu", "Anchorage", "Los Angeles", "Denver", "Chicago",
            "New York", "Halifax", "Buenos Aires", "South Georgia", "Azores", "London", "Paris", "Cairo",
            "Moscow", "Dubai", "Karachi", "Dhaka", "Bangkok", "Beijing", "Tokyo", "Sydney", "Noumea", "Auckland"
        )

        /** Stores [gmt] (a whole-hour offset) and its city as the chosen time zone. */
        fun save(gmt: String) {
            AppSPUtils.getInstance().put("TIME_ZONE", CITIES[(-12..12).first { gmtOf(it) == gmt } + 12])
            AppSPUtils.getInstance().put("timezone_gmt", gmt)
            Constant.TimeZone = gmt
        }

        /** "GMT+08:00" style id for a whole-hour offset. */
        fun gmtOf(hours: Int): String = String.format(java.util.Locale.ENGLISH, "GMT%s%02d:00", if (hours < 0) "-" else "+", Math.abs(hours))
    }
}
