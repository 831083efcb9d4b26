// Replaces the removed kotlin-android-extensions generator: views of layout activity_login.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.misator.scienceetvie.R
import com.misator.scienceetvie.views.view.InputFormView

/**
 * Each of these is a getter, so every read runs findViewById again on the activity; nothing is
 * cached between reads.
 */
val Activity.activity_login_header_layout: View get() = findViewById(R.id.activity_login_header_layout)
/**
 * The email and password inputs are InputFormView, the app's form field, not plain text views.
 */
val Activity.activity_login_input_email: InputFormView get() = findViewById(R.id.activity_login_input_email)
val Activity.activity_login_input_password: InputFormView get() = findViewById(R.id.activity_login_input_password)
val Activity.activity_login_connect: Button get() = findViewById(R.id.activity_login_connect)
val Activity.activity_login_forgotten: Button get() = findViewById(R.id.activity_login_forgotten)
val Activity.activity_login_register: Button get() = findViewById(R.id.activity_login_register)
/**
 * Cancel is a TextView rather than a Button like the other actions.
 */
val Activity.activity_login_cancel: TextView get() = findViewById(R.id.activity_login_cancel)
