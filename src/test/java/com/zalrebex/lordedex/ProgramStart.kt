package com.zalrebex.lordedex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import java.io.File
import me.lordedex.core.utils.data.DataClientApiImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the program in its host, Robolectric: the application from the manifest, then the
 * launcher (the legacy one with -Dlauncher=legacy; with -Duser=registered a token is stored first,
 * as registration stores it, so the new launcher opens the chats tab); runs the main looper, prints what the screen
 * shows and writes it to target/start-screen.png. Not a test: run it by name (README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
class ProgramStart {

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        if (System.getProperty("user") == "registered") {
            DataClientApiImpl(context) { error("not used") }.apply { setFirstLaunch(false); setToken("registered") }
        }
        val intent = if (System.getProperty("launcher") == "legacy") {
            Intent(Intent.ACTION_MAIN).setClassName(context, "com.zalrebex.lordedex.MainLordedexMeActivity")
        } else {
            context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        }
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        runUntil(millis = 3_000) { false }
        println("Screen of ${activity.javaClass.name}:")
        screenLines(activity).forEach(::println)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: $png")
    }
}
