@file:JvmName("StringRemoveZero")

package com.ld.sport.ui.utils

/** Extension form of [removeZero] (its own file: both compile to the same JVM signature): "33.30".removeZero() == "33.3". */
fun String.removeZero(): String = removeZero(this)
