/*
 * Runs the sign-in screen. It lays out the email and password fields, enables the connect button
 * only when both are filled, and passes the credentials to LoginViewModel. Results come back as
 * one-shot events through two observers set up in init, and the connect observer decides whether
 * the screen closes, shows a dialog or unlocks the inputs again. A connect click locks all inputs
 * and buttons through setEnableButton, so each result path that keeps the screen open has to call
 * it with true again. The other buttons open a password-recovery web page, start registration or
 * close the screen.
 */
package com.misator.scienceetvie.views.activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R
import com.misator.scienceetvie.manager.AccountManager
import com.misator.scienceetvie.manager.StatEvent
import com.misator.scienceetvie.manager.TagManager
import com.misator.scienceetvie.util.MyLog
import com.misator.scienceetvie.viewmodels.LoginViewModel

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import io.github.inflationx.calligraphy3.TypefaceUtils

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // Assigned at the start of init, before any observer or click listener reads it. Reading it
    // earlier throws UninitializedPropertyAccessException.
    private lateinit var mViewModel: LoginViewModel

    // Used only as the tag for the failure log in openUrl.
    private val LOG_TAG = this::class.java.simpleName

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        // ViewModelProviders scopes the view model to this activity, so it survives configuration
        // changes and keeps its pending events.
        mViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)

        // contentIfNotHandled hands out each event's Boolean only once, so an observer attached
        // again after a rotation does not show the dialog a second time.
        mViewModel.getForgottenSuccess().observe(this, Observer { event ->
            event?.contentIfNotHandled?.run {
                with(AlertDialog.Builder(this@LoginActivity, R.style.AppCompatAlertDialogStyle)) {
                    setTitle(getString(R.string.activity_login_retrieve_title))
                    // this@run is the Boolean content of the event: true selects the success body
                    // and false selects the error body.
                    if (this@run) {
                        setMessage(getString(R.string.activity_login_retrieve_body))
                    } else {
                        setMessage(getString(R.string.activity_login_retrieve_error))
                    }
                    // The empty handler still gives the dialog an OK button, which only dismisses
                    // it.
                    setPositiveButton(R.string.ok) { _: DialogInterface, which: Int -> }
                    create().show()
                }
                // Unlocks the buttons and fields once the dialog is shown, whichever message it
                // carries.
                setEnableButton(true)
            }
        })

        // SUCCESS closes the screen, and NO_RIGHT and ERROR_RIGHT close it from their dialog's OK.
        // ERROR and WRONG_MAIL keep it open and re-enable the inputs that the connect click
        // disabled.
        mViewModel.getConnectSuccess().observe(this, Observer { event ->
            event?.contentIfNotHandled?.run {
                when (this) {
                    AccountManager.ConnectionSuccess.SUCCESS -> {
                        finish()
                    }
                    AccountManager.ConnectionSuccess.ERROR -> {
                        setEnableButton(true)
                        // Clears only the password, so the user keeps the typed email and only has
                        // to retype the password.
                        activity_login_input_password.setText("")
                        displayAuthError()
                    }
                    AccountManager.ConnectionSuccess.NO_RIGHT -> {
                        // The dialog's OK button finishes the activity.
                        displayNorightMessage(R.string.activity_login_norights_message)
                    }
                    AccountManager.ConnectionSuccess.ERROR_RIGHT -> {
                        displayNorightMessage(R.string.activity_login_error_rights_message)
                    }
                    AccountManager.ConnectionSuccess.WRONG_MAIL -> {
                        // Shows the message on the email field. The email watcher clears it on the
                        // next edit.
                        activity_login_input_email.setError(getString(R.string.activity_login_email_error))
                        setEnableButton(true)
                    }
                }
            }
        })
        initHeader()
        initEmailInput()
        initPasswordInput()
        initConnectButton()
        initForgottenButton()
        initCancelButton()
        initRegisterButton()
    }

    // Supplies the layout whose views the synthetic activity_login_* properties refer to.
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onResume() {
        super.onResume()
        // Sends the login screen event on every resume, so returning from registration or the
        // browser is counted again.
        TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_LOGIN))
    }

    private fun initHeader() {
        // On tablets the header takes 32% of the screen height. For example, a 1280 px high screen
        // gives (1280 * 0.320f).toInt() = 409 px. Phones keep the height from the layout.
        if (Constant.IS_TABLET) {
            activity_login_header_layout.layoutParams.height = (Constant.SCREEN_HEIGHT * 0.320f).toInt()
        }
    }

    private fun initEmailInput() {
        // The field is 75% of the screen width on phones and 27% on tablets. On a 1080 px wide
        // phone that is 810 px.
        activity_login_input_email.layoutParams.width = ((if (!Constant.IS_TABLET) Constant.SCREEN_WIDTH * 0.75f else Constant.SCREEN_WIDTH * 0.270f).toInt())
        activity_login_input_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Any edit clears an error set by WRONG_MAIL. An empty email disables connect. A
            // non-empty email enables connect only if the password is filled, and otherwise leaves
            // the button state as it is.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                activity_login_input_email.setError(null)
                if (s == null || s.isEmpty()) {
                    setEnableConnectButton(false)
                } else if (activity_login_input_password.getText().isNotEmpty()) {
                    setEnableConnectButton(true)
                }
            }
        })
    }

    private fun initPasswordInput() {
        activity_login_input_password.layoutParams.width = ((if (!Constant.IS_TABLET) Constant.SCREEN_WIDTH * 0.75f else Constant.SCREEN_WIDTH * 0.270f).toInt())
        activity_login_input_password.setPasswordVisibilityToggleEnabled(true)
        activity_login_input_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Uses the same rule as the email watcher, except that the final else explicitly
            // disables connect when the email is empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                activity_login_input_password.setError(null)
                if (s == null || s.isEmpty()) {
                    setEnableConnectButton(false)
                } else if (activity_login_input_email.getText().isNotEmpty()) {
                    setEnableConnectButton(true)
                } else {
                    setEnableConnectButton(false)
                }
            }
        })
    }

    private fun initConnectButton() {
        activity_login_connect.setOnClickListener { view ->
            closeKeyboard(view)
            // Locks every button and both fields so the credentials cannot be sent twice while a
            // request is pending. The ERROR and WRONG_MAIL branches unlock them again.
            setEnableButton(false)
            // Moves focus onto the clicked button after the keyboard is closed.
            view.requestFocus()
            mViewModel.connectUser(activity_login_input_email.getText(), activity_login_input_password.getText())
        }
    }

    private fun initForgottenButton() {
        val forgottenText = SpannableString(getString(R.string.activity_login_forgotten))
        // Underlines the whole label, from index 0 to its length, so it reads as a link. Flag 0
        // adds no special span behaviour.
        forgottenText.setSpan(UnderlineSpan(), 0, forgottenText.length, 0)
        activity_login_forgotten.text = forgottenText
        activity_login_forgotten.setOnClickListener { view ->
            closeKeyboard(view)
            openUrl("https://www.shop.example/forgotten-password")
        }
    }

    private fun initCancelButton() {
        // Sets the cancel button to 9% of the screen height. For example, a 1920 px screen gives
        // 172 px.
        activity_login_cancel.layoutParams.height = (Constant.SCREEN_HEIGHT * 0.090f).toInt()
        val cancelBtnText = getString(R.string.activity_login_cancel)
        val cancelBtnStyledText = SpannableStringBuilder()
        cancelBtnStyledText.append(cancelBtnText)
        // Applies the bold font asset from character index 18 to the end of the label.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span unstyled.
        cancelBtnStyledText.setSpan(CalligraphyTypefaceSpan(TypefaceUtils.load(assets, "fonts/merriweather_bold.ttf")), 18, cancelBtnText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // BufferType.SPANNABLE keeps the typeface span on the text the view stores.
        activity_login_cancel.setText(cancelBtnStyledText, TextView.BufferType.SPANNABLE)
        activity_login_cancel.setOnClickListener { view ->
            closeKeyboard(view)
            finish()
        }
    }

    private fun initRegisterButton() {
        activity_login_register.setOnClickListener { view ->
            closeKeyboard(view)
            RegisterActivity.startActivity(this)
        }
    }

    private fun setEnableForgotButton(enable: Boolean) {
        setEnableTextButton(activity_login_forgotten, enable, R.color.textDefaultBlack, R.color.hintDefaultColor)
    }

    private fun setEnableConnectButton(enable: Boolean) {
        setEnableTextButton(activity_login_connect, enable, R.color.textDefaultBlack, R.color.hintDefaultColor)
    }

    // Switches everything that the connect click locks: the connect, forgotten and register
    // buttons and both input fields.
    private fun setEnableButton(enable: Boolean) {
        setEnableConnectButton(enable)
        setEnableForgotButton(enable)
        setEnableTextButton(activity_login_register, enable, R.color.textDefaultBlack, R.color.hintDefaultColor)
        activity_login_input_email.setEnableAll(enable)
        activity_login_input_password.setEnableAll(enable)
    }

    private fun displayAuthError() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        dialogBuilder.setTitle(R.string.activity_login_wrong_auth_title)
        dialogBuilder.setMessage(R.string.activity_login_wrong_auth_message)
        // OK only dismisses the dialog, and the screen stays open so the user can try again.
        dialogBuilder.setPositiveButton(R.string.ok) { dialog, which -> }
        dialogBuilder.create().show()
    }

    // message is a string resource id, so NO_RIGHT and ERROR_RIGHT share one dialog that differs
    // only in its body.
    private fun displayNorightMessage(message: Int) {
        val dialogBuilder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        dialogBuilder.setTitle(R.string.activity_login_norights_title)
        dialogBuilder.setMessage(message)
        dialogBuilder.setPositiveButton(R.string.ok) { dialog, which -> finish() }
        val dialog = dialogBuilder.create()
        // Blocking back-press and outside-touch cancellation leaves OK, which finishes the
        // activity, as the only way to dismiss the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    private fun openUrl(url: String?): Boolean {
        var success: Boolean
        val intent = Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(intent)
            success = true
        } catch (e: Exception) {
            MyLog.d(LOG_TAG, "failed to open url: $url")
            Toast.makeText(this, R.string.main_activity_url_error, Toast.LENGTH_SHORT).show()
            success = false
        }
        return success
    }

    companion object {
        /**
         * Starts the login screen with a plain explicit intent that carries no extras.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }
}
