package com.ld.sport.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.ld.sport.R

/** Empty-list placeholder (picture and "no data" text) for promotion lists. */
class PromotionsEmptyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.view_promotions_empty, this, true)
    }
}
