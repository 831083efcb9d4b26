/*
 * Runs login, registration, the drawer's account button and token loading against the stub server
 * of AppTest. Before each test, requests still running are allowed to finish and the user is
 * disconnected. Earlier activities' observers and any unread connection event are then dropped;
 * after each test, requests are settled again. Tests fill InputFormView fields, tap, then run the
 * looper with idleUntil until a dialog, a finishing activity or a stored preference shows the
 * outcome. Accounts switched to paid are switched back in finally, so later tests meet the
 * default.
 */
package com.misator.scienceetvie

import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.misator.scienceetvie.manager.AccountManager
import com.misator.scienceetvie.views.activities.LoginActivity
import com.misator.scienceetvie.views.activities.MainActivity
import com.misator.scienceetvie.views.activities.RegisterActivity
import com.misator.scienceetvie.views.fragment.PassUpdateFragment
import com.misator.scienceetvie.views.view.InputFormView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 10-12 (login, register, account in the drawer) and the token expiry rule of AccountManager.loadUser. */
class AccountTest : AppTest() {

    /**
     * Order matters: settling first keeps a late answer from cancelling this test's requests, and
     * forgetting last also consumes any event the disconnect left.
     */
    @Before fun notConnected() {
        settle()
        AccountManager.disconnectUser()
        forgetEarlierScreens()
    }

    @After fun quiet() = settle()

    private fun input(activity: android.app.Activity, id: Int) = activity.findViewById<InputFormView>(id)
    /**
     * The error is read off the TextInputLayout inside the field; it is null when none is set.
     */
    private fun InputFormView.error() = findViewById<TextInputLayout>(R.id.view_input_form_layout).error?.toString()

    @Test fun loginAnswersMalformedEmailWrongPasswordThenNoRights() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val email = input(login, R.id.activity_login_input_email)
        val password = input(login, R.id.activity_login_input_password)
        val connect = login.findViewById<View>(R.id.activity_login_connect)

        // An address without @ is rejected on the email field itself.
        email.setText("lecteur-mag-portal.example")
        password.setText("lecture2024")
        connect.performClick()
        assertTrue(idleUntil { email.error() == login.getString(R.string.activity_login_email_error) })

        email.setText("lecteur@mag-portal.example")
        password.setText("faux")
        connect.performClick()
        // A wrong password brings a dialog, empties the password field and leaves the screen open.
        assertTrue(idleUntil { lastDialogMessage() == login.getString(R.string.activity_login_wrong_auth_message) })
        assertEquals("", password.getText())
        assertFalse(login.isFinishing)

        password.setText("lecture2024")
        connect.performClick()
        // With the right credentials on an unpaid account, the rights check refuses. OK on that
        // dialog closes login without storing a token.
        assertTrue(idleUntil { lastDialogMessage() == login.getString(R.string.activity_login_norights_message) })
        assertFalse(login.isFinishing)
        okOnLastDialog()
        assertTrue(login.isFinishing)
        assertFalse(AccountManager.isConnected())
        assertNull(prefs().getString("auth_token", null))
    }

    @Test fun loginWithPaidAccountConnectsAndCloses() {
        // The account is paid only for this test; finally restores the stub account even when an
        // assertion fails.
        server.account("abonne@mag-portal.example").paid = true
        try {
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            input(login, R.id.activity_login_input_email).setText("abonne@mag-portal.example")
            input(login, R.id.activity_login_input_password).setText("abonne2024")
            login.findViewById<View>(R.id.activity_login_connect).performClick()
            assertTrue(idleUntil { login.isFinishing })
            assertTrue(AccountManager.isConnected())
            // The stub's user id and subscriber number for the paid account become the analytics
            // user id and the account_number property.
            assertEquals("1002", FirebaseAnalytics.userId)
            assertEquals("654321", FirebaseAnalytics.userProperties["account_number"])
        } finally {
            server.account("abonne@mag-portal.example").paid = false
        }
    }

    @Test fun registerCreatesTheAccount() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        input(register, R.id.activity_register_input_sub).setText("777777")
        input(register, R.id.activity_register_input_post).setText("13001")
        input(register, R.id.activity_register_input_email).setText("nouveau@mag-portal.example")
        input(register, R.id.activity_register_input_password).setText("nouveau2024")
        input(register, R.id.activity_register_input_confirm).setText("nouveau2024")
        val validate = register.findViewById<View>(R.id.activity_register_validate)
        assertTrue(validate.isEnabled)
        validate.performClick()

        assertTrue(idleUntil { lastDialogMessage() == register.getString(R.string.activity_login_norights_message) })
        // Nothing is started before the dialog is answered; OK then starts MainActivity.
        assertNull(shadowOf(register).nextStartedActivity)
        okOnLastDialog()
        follow(register, MainActivity::class.java)
        val account = server.account("nouveau@mag-portal.example")
        // The stub kept the subscription number and postal code typed in the form.
        assertEquals("777777", account.numberSub)
        assertEquals("13001", account.postalCode)

        // The new account logs in: its credentials pass and only the rights check answers no.
        assertEquals(AccountManager.ConnectionSuccess.NO_RIGHT,
            connectAnswer { AccountManager.loginUser("nouveau@mag-portal.example", "nouveau2024") })
    }

    @Test fun drawerAccountAsksPassUpdateOnceThenLoginAndDisconnects() {
        // Without the flag, the first tap offers the password update popup.
        prefs().edit().remove("pass_update").commit()
        val main = mainWithDrawer()
        val account = main.findViewById<View>(R.id.nav_header_account)

        account.performClick()
        assertTrue(idleUntil { main.supportFragmentManager.findFragmentByTag("PassUpdateFragment") != null })
        val passUpdate = main.supportFragmentManager.findFragmentByTag("PassUpdateFragment") as PassUpdateFragment
        passUpdate.requireView().findViewById<View>(R.id.fragment_popup_pass_update_denied).performClick()
        // Refusing stores the flag, so the next tap goes straight to LoginActivity.
        assertTrue(prefs().getBoolean("pass_update", false))

        account.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)

        server.account("abonne@mag-portal.example").paid = true
        try {
            assertEquals(AccountManager.ConnectionSuccess.SUCCESS,
                connectAnswer { AccountManager.loginUser("abonne@mag-portal.example", "abonne2024") })
        } finally {
            server.account("abonne@mag-portal.example").paid = false
        }
        account.performClick()
        // Once connected, the tap asks to confirm disconnection in an AppCompat dialog, which the
        // android.app dialog helpers cannot see.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the disconnection queued by the click before its effects are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(AccountManager.isConnected())
        assertNull(prefs().getString("auth_token", null))
        assertEquals(main.getString(R.string.nav_header_account_disconnect_success), ShadowToast.getTextOfLatestToast())
    }

    @Test fun loadUserKeepsOnlyAnUnexpiredToken() {
        // loadUser drops a token that expired 60 s ago without connecting.
        prefs().edit().putString("auth_token", "ancien").putLong("expire_token", System.currentTimeMillis() - 60000).commit()
        connectAnswer { AccountManager.loadUser() }
        assertFalse(AccountManager.isConnected())
        assertNull(prefs().getString("auth_token", null))

        // This token is valid for another hour (3600000 ms).
        prefs().edit().putString("auth_token", "inconnu").putLong("expire_token", System.currentTimeMillis() + 3600000).commit()
        // The stub does not know this token: the rights check fails and the session is cleared.
        assertEquals(AccountManager.ConnectionSuccess.ERROR_RIGHT, connectAnswer {
            AccountManager.loadUser()
            // Checked inside the action, before the looper runs: right after loadUser the session
            // counts as connected, and the failed rights answer then clears it.
            assertTrue(AccountManager.isConnected())
        })
        assertFalse(AccountManager.isConnected())
    }
}
