/*
 * Starts LauncherActivity under Robolectric and checks both outcomes of its start-up. With the
 * stub server up, it starts MainActivity, finishes itself, and the home list fills. With the
 * server stopped, it shows the no-data dialog, finishes only once OK is pressed, and starts
 * nothing.
 */
package com.misator.scienceetvie

import android.content.DialogInterface
import android.widget.TextView
import com.misator.scienceetvie.views.activities.LauncherActivity
import com.misator.scienceetvie.views.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.server.StubServer

/** Job 1: the launcher hands over to MainActivity, or closes after the "no data" dialog. */
class LaunchTest : AppTest() {

    @Test fun launchOpensMainActivity() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val main = follow(launcher, MainActivity::class.java)
        assertTrue(launcher.isFinishing)
        assertTrue(idleUntil { main.rows.isNotEmpty() })
    }

    @Test fun noRubricListShowsNoDataDialogAndOkClosesTheApp() {
        // Stopping the server makes the rubric-list request fail.
        server.stop()
        try {
            val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
            assertTrue(idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals(launcher.getString(R.string.activity_launcher_nodata_title), shadowOf(dialog).title)
            assertEquals(launcher.getString(R.string.activity_launcher_nodata_body),
                dialog.findViewById<TextView>(android.R.id.message).text.toString())
            // The launcher stays open while the dialog waits for the user.
            assertTrue(!launcher.isFinishing)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(idleUntil { launcher.isFinishing })
            assertNull(shadowOf(launcher).nextStartedActivity)
        } finally {
            // Runs even when an assertion fails: a new stub server on port 0 is started and the
            // proxy port is set to the port it reports, so that later tests reach it.
            server = StubServer.start(0)
            System.setProperty("http.proxyPort", server.port().toString())
        }
    }
}
