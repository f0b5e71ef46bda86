package com.ld.sport

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import java.io.File

/**
 * The app's start on this machine (the README's start command, not part of the test run):
 * starts the stub backend, launches MainActivity under Robolectric as the device would and prints
 * the texts on screen. With -Drobolectric.graphicsMode=NATIVE (Robolectric's native graphics,
 * x86 only) it also writes a screenshot to target/start-screen.png.
 */
class StartApp : AppTest() {
    @Test
    fun launch() {
        val main = startMain()
        waitUntil("home screen") { main.findViewById<android.view.View>(R.id.iv_logo)?.isShown == true }
        val root = main.window.decorView
        println("== Screen texts ==")
        texts(root).filter { it.isNotBlank() }.forEach { println(it) }
        if (System.getProperty("robolectric.graphicsMode") != "NATIVE") return
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start-screen.png")
    }
}
