package com.misator.scienceetvie

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.misator.scienceetvie.views.activities.LauncherActivity
import com.misator.scienceetvie.views.activities.MainActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app from its launcher as a phone would, follows the activities it starts to the home
 * screen, and for each screen prints its visible texts and saves a PNG under target/screens/.
 * Run: mvn -B test -Dtest=StartApp [-Ddevice=tablet]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test fun start() {
        val device = System.getProperty("device", "phone")
        if (device == "tablet") RuntimeEnvironment.setQualifiers("sw800dp-w1280dp-h800dp-xlarge-land")
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        show(launcher, "$device-1-launcher")
        val main = follow(launcher, MainActivity::class.java)
        idleUntil(20000) { (main.findViewById<View>(R.id.main_recycler) as ViewGroup).childCount > 0 }
        idleUntil(2000) { false } // lets the pictures arrive
        show(main, "$device-2-home")
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}: ${activity.title}")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  -> $file")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
