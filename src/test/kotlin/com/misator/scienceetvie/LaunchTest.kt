package com.misator.scienceetvie

import com.misator.scienceetvie.views.activities.LauncherActivity
import com.misator.scienceetvie.views.activities.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class LaunchTest : AppTest() {
    @Test fun launchOpensMainActivity() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val main = follow(launcher, MainActivity::class.java)
        assertTrue(launcher.isFinishing)
        assertTrue(idleUntil { main.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.main_recycler).adapter?.itemCount ?: 0 > 0 })
    }
}
