/*
 * Gives a 30 ms vibration at default strength. It is skipped when the stored "vibration" setting
 * is false, the vibrator service is absent or the device has no vibrator.
 */
package com.ld.sport.ui.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

/** Short vibration feedback on taps, when the "vibration" setting is on (the default). */
object ShakeUtils {
    private const val DURATION = 30L

    @JvmStatic
    fun shake(context: Context) {
        if (!AppSPUtils.getInstance().getBoolean("vibration", true)) return
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
        if (!vibrator.hasVibrator()) return
        // VibrationEffect exists from API 26 on; older versions use the duration-only call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(DURATION, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(DURATION)
        }
    }
}
