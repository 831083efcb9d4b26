// Replaces the removed kotlin-android-extensions generator: views of layout activity_search.
package kotlinx.android.synthetic.main.activity_search

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.misator.scienceetvie.R

/**
 * Every property looks its view up on each read, so a loop that touches one many times walks the
 * view tree each time.
 */
val Activity.activity_search_input: EditText get() = findViewById(R.id.activity_search_input)
val Activity.activity_search_toolbar: Toolbar get() = findViewById(R.id.activity_search_toolbar)
val Activity.activity_search_recycler: RecyclerView get() = findViewById(R.id.activity_search_recycler)
val Activity.activity_search_result_text: TextView get() = findViewById(R.id.activity_search_result_text)
/**
 * The empty, result and progress views are typed only as View, so a caller needs a cast for
 * anything beyond the base view API.
 */
val Activity.activity_search_empty: View get() = findViewById(R.id.activity_search_empty)
val Activity.activity_search_result_layout: View get() = findViewById(R.id.activity_search_result_layout)
val Activity.activity_search_progress_layout: View get() = findViewById(R.id.activity_search_progress_layout)
val Activity.activity_search_progress: View get() = findViewById(R.id.activity_search_progress)
/**
 * The search icon and the clear control are plain View too, whatever widget the layout uses.
 */
val Activity.activity_search_icon: View get() = findViewById(R.id.activity_search_icon)
val Activity.activity_search_clear: View get() = findViewById(R.id.activity_search_clear)
