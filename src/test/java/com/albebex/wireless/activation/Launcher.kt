package com.albebex.wireless.activation

import android.graphics.Bitmap
import android.graphics.Canvas
import com.albebex.wireless.activation.ui.SplashActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the program with Robolectric as its host (README: `mvn -B -q test -Dtest=Launcher`; the
 * normal test run leaves it out, as its name is no test's). It does the system's part and no more:
 * the host has created the application; this starts the content providers of the merged manifest,
 * gives the device the carrier's SIM with its operator, number and carrier privileges, starts the
 * stand-in servers with the settings pointing at them, launches SplashActivity from the launcher
 * intent, prints the texts on the screen and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [SystemStartsServices::class])
class Launcher {
    @Test
    fun launch() {
        Host.startProviders()
        Host.carrierPhone()
        val app = TestDevice.app
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        Host.waitFor { true }

        val screen = activity.window.decorView
        Host.texts(screen).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val png = File("target/launch/screen.png").absoluteFile
        png.parentFile!!.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $png")
    }
}
