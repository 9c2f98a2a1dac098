/*
 * Finds the launcher entries through the package manager and starts each one with a launcher
 * intent aimed at its class. After a wait, it draws the window's decor view into a bitmap that is
 * saved as the PNG.
 */
package site.renvitor.trainticketmarket

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.robolectric.RuntimeEnvironment
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): Robolectric is the host. It creates TtmApp from the manifest, the bootstrap
 * setting points the app at the backend stand-in, and each launcher entry of the manifest is
 * started; a PNG of its first screen is written to target/start-<Activity>.png.
 * Not part of the test run (surefire excludes it); `mvn test -Dtest=StartScreens` runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartScreens : AppTest() {
    @Test
    fun startLaunchers() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Only activities matching MAIN plus LAUNCHER in this package are returned. An empty list
        // fails the test.
        val entries = app.packageManager.queryIntentActivities(launcher, 0).map { it.activityInfo.name }
        assertTrue(entries.isNotEmpty())
        for (name in entries) {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(name) as Class<Activity>
            val activity = Robolectric.buildActivity(cls, Intent(launcher).setClassName(app, name)).setup().get()
            waitFor(3000) { true }
            val root = activity.window.decorView
            // coerceAtLeast(1) keeps createBitmap from throwing when the decor view reports a
            // width or height of 0.
            val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val out = File("target/start-${cls.simpleName}.png")
            // The quality argument has no effect for PNG, which is lossless.
            out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("started $name -> ${out.absolutePath}")
        }
    }
}
