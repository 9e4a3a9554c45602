package com.zalrebex.lordedex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import java.io.File
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo
import me.lordedex.core.utils.data.DataClientApiImpl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.backend.BackendServer
import stubs.backend.LegacyEndpoints
import stubs.backend.RegistrationEndpoints

/**
 * Starts the program in its host, Robolectric: the application from the manifest, then the
 * launcher (the legacy one with -Dlauncher=legacy, against the backend stand-in, followed to the
 * screen it opens; with -Duser=registered a token is stored first, as registration stores it, so
 * the new launcher opens the chats tab, and the legacy launcher's account, so it opens its home
 * screen); runs the main looper, prints what the screen shows and writes it to
 * target/start-screen.png. Not a test: run it by name (README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h860dp-xhdpi")
class ProgramStart {

    @Test
    fun start() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val legacy = System.getProperty("launcher") == "legacy"
        if (legacy) {
            // the legacy screens call the backend from the first screen on: its stand-in answers
            RegistrationEndpoints.install(BackendServer.start())
            LegacyEndpoints.install(BackendServer.current())
        }
        if (System.getProperty("user") == "registered") {
            DataClientApiImpl(context) { error("not used") }.apply { setFirstLaunch(false); setToken("registered") }
            if (legacy) {
                BackendServer.current().addUser(LEGACY_USER, "registered")
                val account = RegistrationInfo().apply { userId = LEGACY_USER; password = "registered" }
                Engine.getInstance().registrationService.saveUserRegistrationValues(account, LEGACY_USER, "1", "", true)
            }
        }
        // both launchers are declared; the package manager's pick between them is not the manifest's order
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(context,
            if (legacy) "com.zalrebex.lordedex.MainLordedexMeActivity" else "com.zalrebex.lordedex.presentation.MainLordedexMeActivity")
        var activity = start(intent)
        runUntil(millis = 3_000) { false }
        // the legacy launcher hands over to the screen it chose (registration or home)
        var steps = 0
        while (legacy && steps++ < 5) {
            val next = shadowOf(activity.application).nextStartedActivity ?: break
            if (next.component?.packageName != context.packageName) continue
            activity = start(next)
            runUntil(millis = 3_000) { false }
        }
        println("Screen of ${activity.javaClass.name}:")
        screenLines(activity).forEach(::println)
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start-screen.png").absoluteFile
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: $png")
    }

    private fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<out Activity>
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    companion object {
        const val LEGACY_USER = "12015550100"
    }
}
