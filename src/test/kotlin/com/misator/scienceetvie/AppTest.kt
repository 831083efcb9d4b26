package com.misator.scienceetvie

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Base of the tests: the stub server, reached through the proxy setting, and helpers to run the main looper. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        lateinit var server: StubServer

        @BeforeClass @JvmStatic fun startServer() {
            System.setProperty("java.vm.name", "Dalvik") // Retrofit then calls back on the main thread, as on a device
            server = StubServer.start(0)
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", server.port().toString())
        }

        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    /** Runs the main looper until [done] holds, letting the app's requests complete. */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Starts the activity that [from] started last, as the system would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        var next: Intent? = null
        idleUntil { shadowOf(from).nextStartedActivity?.also { next = it } != null }
        return Robolectric.buildActivity(type, next).setup().get()
    }
}
