/*
 * Screen where the user writes a comment on an article whose id arrives in the intent extra set by
 * the companion's startActivity. Tapping the send button hides the keyboard and hands the trimmed
 * text to CommentViewModel. The view model's post-result event then either closes the screen or
 * shows an error toast. A text watcher keeps the button enabled and yellow while the field holds
 * text, and grey and disabled when it is empty.
 */
package com.misator.scienceetvie.views.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.misator.scienceetvie.App
import com.misator.scienceetvie.R
import com.misator.scienceetvie.manager.StatEvent
import com.misator.scienceetvie.manager.TagManager
import com.misator.scienceetvie.objects.EventData
import com.misator.scienceetvie.viewmodels.CommentViewModel

class CommentActivity: BaseActivity() {


    override fun getLayoutId(): Int = R.layout.activity_comment

    private val LOG_TAG: String = CommentActivity::class.java.simpleName

    private lateinit var mViewModel: CommentViewModel

    override fun init(savedInstanceState: Bundle?) {
        super.init(savedInstanceState)
        setWhiteToolBar()
        // The key is the same ARG_ARTICLE that the companion's startActivity writes.
        val articleId: String = intent.getStringExtra(ARG_ARTICLE)

        // The provider is scoped to this activity, so the same view model instance comes back
        // after a configuration change.
        mViewModel = ViewModelProviders.of(this).get(CommentViewModel::class.java)

        // A true result closes the screen. False keeps the typed text and shows an error toast.
        // Nothing happens when contentIfNotHandled yields null.
        mViewModel.getPostCommentSuccess().observe(this, Observer<EventData<Boolean>> {
            it?.contentIfNotHandled?.let {
                if (it) {
                    finish()
                } else {
                    Toast.makeText(this, R.string.activity_comment_post_nok, Toast.LENGTH_SHORT).show()
                }
            }
        })

        findViewById<Button>(R.id.activity_comment_react).setOnClickListener {
            closeKeyboard(it)
            // The text is trimmed before sending, so leading and trailing spaces never reach the
            // view model.
            mViewModel.sendComment(articleId, findViewById<EditText>(R.id.activity_comment_body).text.toString().trim())
        }

        findViewById<EditText>(R.id.activity_comment_body).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // The check runs on each edit; until the first edit, the button state comes from
                // the layout.
                if ((s?.toString() ?: "").isEmpty()) {
                    findViewById<Button>(R.id.activity_comment_react).isEnabled = false
                    findViewById<Button>(R.id.activity_comment_react).setTextColor(Color.LTGRAY)
                } else {
                    findViewById<Button>(R.id.activity_comment_react).isEnabled = true
                    findViewById<Button>(R.id.activity_comment_react).setTextColor(App.getInstance().getColorCompat(R.color.colorSVYellow))
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow simply closes this screen.
        if (item?.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The screen view is tagged on every resume, including a return from another app.
        TagManager.send(StatEvent.getScreenEvent(TagManager.TAG_SCREEN_REACT))
    }

    private fun setWhiteToolBar() {
        setSupportActionBar(findViewById(R.id.activity_comment_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The title is hidden and the back button is tinted black, unlike the accent styling of
        // BaseActivity.setToolBar.
        setToolbarColor(findViewById(R.id.activity_comment_toolbar), R.color.textDefaultBlack)
    }

    companion object {

        private var ARG_ARTICLE = "activity_comment_arg_article"

        fun startActivity(context: Context, articleId: String) {
            Intent(context, CommentActivity::class.java).apply {
                putExtra(ARG_ARTICLE, articleId)
            }.also {
                context.startActivity(it)
            }
        }
    }
}
