package com.misator.scienceetvie.views.activities

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.misator.scienceetvie.Constant
import com.misator.scienceetvie.R
import com.misator.scienceetvie.manager.AccountManager
import com.misator.scienceetvie.manager.StatEvent
import com.misator.scienceetvie.manager.TagManager
import com.misator.scienceetvie.viewmodels.LoginViewModel
import com.misator.scienceetvie.views.view.InputFormView

class RegisterActivity : BaseActivity() {

    private val LOG_TAG: String = javaClass.simpleName

    /**
     * Registration goes through this view model, which publishes its outcome via
     * getConnectSuccess(); it is created before the observer is attached and before any input can
     * be submitted.
     */
    private lateinit var mViewModel: LoginViewModel
    // One bit per form field; the validate button is enabled once all bits are set
    private val NON_EMPTY_SUBSCRIPTION = 0x01
    private val NON_EMPTY_POSTCODE = 0x02
    private val NON_EMPTY_EMAIL = 0x04
    private val NON_EMPTY_PASSWORD = 0x08
    private val NON_EMPTY_CONFIRM = 0x10
    /**
     * NON_EMPTY_TOT is the OR of the five field flags: 0x01 | 0x02 | 0x04 | 0x08 | 0x10 = 0x1F.
     */
    private val NON_EMPTY_TOT = 0x1F
    /**
     * Starts at 0, meaning no field has been marked as holding text yet.
     */
    private var nonEmptyForm = 0

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)

        mViewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        mViewModel.getConnectSuccess().observe(this, Observer { connectionSuccess ->
            if (connectionSuccess != null) {
                // Branches on the value read from contentIfNotHandled; any value not listed falls
                // into the empty else branch and does nothing.
                when(connectionSuccess.contentIfNotHandled){
                    AccountManager.ConnectionSuccess.SUCCESS -> {
                        MainActivity.startActivity(this, null)
                    }
                    // Re-enables the validate button and the email and password fields that were
                    // disabled at submit, and clears both password entries before showing the
                    // error dialog.
                    AccountManager.ConnectionSuccess.ERROR -> {
                        setEnableButton(true)
                        findViewById<InputFormView>(R.id.activity_register_input_password).setText("")
                        findViewById<InputFormView>(R.id.activity_register_input_confirm).setText("")
                        displayRegisterError()
                    }
                    // NO_RIGHT and ERROR_RIGHT share one non-cancelable dialog that differs only
                    // in its body text, and its OK button leads on to MainActivity.
                    AccountManager.ConnectionSuccess.NO_RIGHT -> {
                        displayNorightMessage(R.string.activity_login_norights_message)
                    }
                    // Flags only the email field and re-enables the inputs so the user can correct
                    // the address and submit again.
                    AccountManager.ConnectionSuccess.WRONG_MAIL -> {
                        findViewById<InputFormView>(R.id.activity_register_input_email).setError(getString(R.string.activity_register_email_error))
                        setEnableButton(true)
                    }
                    AccountManager.ConnectionSuccess.ERROR_RIGHT -> {
                        displayNorightMessage(R.string.activity_login_error_rights_message)
                    }
                    else -> {}
                }
            }
        })

        initHeader()
        initAllInput()
        initValidateButton()
        initBackButton()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun onResume() {
        super.onResume()
        TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_REGISTER))
    }

    private fun initHeader() {
        val header = findViewById<FrameLayout>(R.id.activity_register_header_layout)
        // The header takes 26% of screen height on phones and 32% on tablets; for example, a 2000
        // px tall phone gets 520 px.
        header.layoutParams.height = (Constant.SCREEN_HEIGHT * if (!Constant.IS_TABLET) 0.26f else 0.32f).toInt()
    }

    private fun initTextInput(input: InputFormView, nonEmptyValue: Int) {

        // Each input takes 75% of screen width on phones and 27% on tablets; for example, 1080 px
        // becomes 810 px on a phone.
        input.layoutParams.width = (Constant.SCREEN_WIDTH * if (!Constant.IS_TABLET) 0.75f else 0.27f).toInt()

        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit first clears an error previously shown on this field, such as the
                // mismatch or email error.
                input.setError(null)
                if (s == null || s.length == 0) {
                    // Clears only this field's bit; for example, 0x1F with the email bit 0x04
                    // becomes 0x1B, and the button is disabled at once.
                    nonEmptyForm = nonEmptyForm and nonEmptyValue.inv()
                    setEnableValidateButton(false)
                } else {
                    nonEmptyForm = nonEmptyForm or nonEmptyValue
                    // Enables the button only when this edit completes the mask; for example, 0x0F
                    // OR the confirm bit 0x10 gives 0x1F.
                    if (nonEmptyForm == NON_EMPTY_TOT) {
                        setEnableValidateButton(true)
                    }
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    private fun initAllInput() {
        var input = findViewById<InputFormView>(R.id.activity_register_input_sub)
        initTextInput(input, NON_EMPTY_SUBSCRIPTION)
        input = findViewById<InputFormView>(R.id.activity_register_input_post)
        initTextInput(input, NON_EMPTY_POSTCODE)
        input = findViewById<InputFormView>(R.id.activity_register_input_email)
        initTextInput(input, NON_EMPTY_EMAIL)
        input = findViewById<InputFormView>(R.id.activity_register_input_password)
        initTextInput(input, NON_EMPTY_PASSWORD)
        input = findViewById<InputFormView>(R.id.activity_register_input_confirm)
        initTextInput(input, NON_EMPTY_CONFIRM)
    }

    private fun initValidateButton() {
        val validButton = findViewById<Button>(R.id.activity_register_validate)
        validButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeKeyboard(v)
                // Submits only if the password and confirmation are both non-empty and equal in
                // content, since Kotlin == compares with equals.
                if (this@RegisterActivity.findViewById<InputFormView>(R.id.activity_register_input_password).getText().length != 0 && this@RegisterActivity.findViewById<InputFormView>(R.id.activity_register_input_confirm).getText().length != 0 && this@RegisterActivity.findViewById<InputFormView>(R.id.activity_register_input_confirm).getText() == this@RegisterActivity.findViewById<InputFormView>(R.id.activity_register_input_password).getText()) {
                    // Locks the button and the email and password fields while the request runs;
                    // only the ERROR and WRONG_MAIL outcomes unlock them again.
                    setEnableButton(false)
                    v.requestFocus()
                    // Sends the subscription, postcode, email and password values; the
                    // confirmation is used only for the check above.
                    mViewModel.registerUser(findViewById<InputFormView>(R.id.activity_register_input_sub).getText(), findViewById<InputFormView>(R.id.activity_register_input_post).getText(), findViewById<InputFormView>(R.id.activity_register_input_email).getText(), findViewById<InputFormView>(R.id.activity_register_input_password).getText())
                } else {
                    // On a mismatch, both password entries are wiped; the confirmation gets an
                    // empty error marker while the password field carries the message.
                    findViewById<InputFormView>(R.id.activity_register_input_password).setText("")
                    findViewById<InputFormView>(R.id.activity_register_input_confirm).setText("")
                    findViewById<InputFormView>(R.id.activity_register_input_confirm).setError("")
                    findViewById<InputFormView>(R.id.activity_register_input_password).setError(getString(R.string.activity_register_confirm_error))
                }
            }
        })
    }

    private fun initBackButton() {
        val backButton = findViewById<ImageButton>(R.id.activity_register_back)
        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                closeKeyboard(v)
                finish()
            }
        })
    }

    private fun setEnableValidateButton(enabled: Boolean) {
        val validButton = findViewById<Button>(R.id.activity_register_validate)
        // Delegates to setEnableTextButton with one colour for the enabled state and one for the
        // disabled state.
        setEnableTextButton(validButton, enabled, R.color.textDefaultBlack, R.color.hintDefaultColor)
    }

    /**
     * Covers only the validate button and the email and password fields; the subscription and
     * postcode inputs stay editable throughout.
     */
    private fun setEnableButton(enabled: Boolean) {
        setEnableValidateButton(enabled)
        findViewById<InputFormView>(R.id.activity_register_input_email).setEnabled(enabled)
        findViewById<InputFormView>(R.id.activity_register_input_password).setEnabled(enabled)
    }

    private fun displayRegisterError() {
        val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setTitle(R.string.activity_register_form_title)
        builder.setMessage(R.string.activity_register_form_error)
                .setPositiveButton(R.string.ok) { dialogInterface, which ->
                }
        builder.create().show()
    }

    private fun displayNorightMessage(bodyId: Int) {
        val builder = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
        builder.setTitle(R.string.activity_login_norights_title)
        builder.setMessage(bodyId)
                .setPositiveButton(R.string.ok) { dialogInterface, which -> MainActivity.startActivity(this@RegisterActivity, null) }
        val dialog = builder.create()
        // Back presses and outside taps are both blocked, so OK is the only way out, and it always
        // opens MainActivity.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    companion object {
        /**
         * Lets any Context open this screen without building the Intent itself.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, RegisterActivity::class.java)
            context.startActivity(intent)
        }
    }
}
