package com.ld.sport.ui.webview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.ld.sport.config.Constants
import com.ld.sport.http.bean.LuckyBean

import kotlin.math.min
import kotlin.math.sin

/**
 * Lucky roulette wheel: a background loaded from a URL and one equal slot per prize, in list order
 * clockwise from the top, alternating the site colour and white, each with the prize's name.
 */
class LuckyWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /** The prizes drawn on the wheel (null entries of [setPrizes] dropped). */
    var prizeList: List<LuckyBean> = emptyList()
        private set
    private var bg: Drawable? = null
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13f, resources.displayMetrics)
    }
    private val oval = RectF()

    /** Loads the wheel background; a failed or empty URL leaves the wheel without one. */
    fun setBg(url: String?) {
        Glide.with(this).load(url).into(object : CustomViewTarget<LuckyWheelView, Drawable>(this) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) = showBg(resource)
            override fun onLoadFailed(errorDrawable: Drawable?) = showBg(errorDrawable)
            override fun onResourceCleared(placeholder: Drawable?) = showBg(placeholder)
        })
    }

    private fun showBg(drawable: Drawable?) {
        bg = drawable
        invalidate()
    }

    fun setPrizes(prizes: List<LuckyBean?>) {
        prizeList = prizes.filterNotNull()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        bg?.let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
        val count = prizeList.size
        if (count == 0) return
        val cx = width / 2f
        val cy = height / 2f
        // The slots sit inside the background's rim.
        val radius = min(width, height) / 2f * 0.88f
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        val sweep = 360f / count
        val siteColor = Color.parseColor(Constants.overallColor)
        val textRadius = radius * 0.72f
        val maxTextWidth = if (count == 1) radius else (2 * textRadius * sin(Math.PI / count)).toFloat() * 0.9f
        prizeList.forEachIndexed { i, prize ->
            // With an odd count the last slot would touch the first one of the same colour.
            val dark = i % 2 == 0 && !(count % 2 == 1 && i == count - 1 && count > 1)
            arcPaint.color = if (dark) siteColor else Color.WHITE
            textPaint.color = if (dark) Color.WHITE else siteColor
            // Canvas angles start at 3 o'clock, so the top is -90 degrees.
            canvas.drawArc(oval, -90f + sweep * i, sweep, true, arcPaint)
            canvas.save()
            canvas.rotate(sweep * i + sweep / 2, cx, cy)
            val name = TextUtils.ellipsize(prize.name ?: "", textPaint, maxTextWidth, TextUtils.TruncateAt.END)
            canvas.drawText(name, 0, name.length, cx, cy - textRadius, textPaint)
            canvas.restore()
        }
    }
}
