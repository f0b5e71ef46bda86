package com.ld.sport.ui.utils

/**
 * Drops trailing zeros of a decimal number text, and the point when nothing is left after it:
 * "33.30" -> "33.3", "0.00" -> "0", "1,200.00" -> "1,200". Text without a point is kept.
 */
fun removeZero(s: String): String {
    if (!s.contains('.')) return s
    return s.trimEnd('0').trimEnd('.')
}
