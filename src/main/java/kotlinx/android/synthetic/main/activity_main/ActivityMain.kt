// Replaces the removed kotlin-android-extensions generator: views of layout activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.misator.scienceetvie.R

/**
 * These extend any Activity, so they only find views once it has set a layout holding these ids;
 * every read looks the view up again.
 */
val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)
val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)
val Activity.main_recycler: RecyclerView get() = findViewById(R.id.main_recycler)
val Activity.activity_main_toolbar: Toolbar get() = findViewById(R.id.activity_main_toolbar)
/**
 * The title is a TextView of its own, separate from the toolbar.
 */
val Activity.activity_main_toolbar_title: TextView get() = findViewById(R.id.activity_main_toolbar_title)
/**
 * Progress and mask are typed as plain View, exposing only the base view API.
 */
val Activity.activity_main_progress: View get() = findViewById(R.id.activity_main_progress)
val Activity.activity_main_mask: View get() = findViewById(R.id.activity_main_mask)
