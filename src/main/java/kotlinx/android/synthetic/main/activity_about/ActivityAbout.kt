// Replaces the removed kotlin-android-extensions generator: views of layout activity_about.
package kotlinx.android.synthetic.main.activity_about

import android.app.Activity
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import com.misator.scienceetvie.R

val Activity.activity_about_toolbar: Toolbar get() = findViewById(R.id.activity_about_toolbar)
val Activity.activity_about_webview: WebView get() = findViewById(R.id.activity_about_webview)
