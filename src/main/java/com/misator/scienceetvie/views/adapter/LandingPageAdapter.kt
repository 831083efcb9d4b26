/*
 * Shows Article.LandingPage items in a RecyclerView as cards inflated from item_landing, and
 * passes the tapped item to the LandingListener. onBindViewHolder fills the title and starts the
 * picture load with the progress bar made visible. updateList diffs the current list against the
 * new one before replacing it, then dispatches the changes, so only moved, inserted, removed or
 * changed rows are redrawn. Two rows are the same item when their ids match, and unchanged when
 * title and image are equal.
 */
package com.misator.scienceetvie.views.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.misator.scienceetvie.R
import com.misator.scienceetvie.extensions.putPictureFromPath
import com.misator.scienceetvie.objects.Article

class LandingPageAdapter(private var landingList: List<Article.LandingPage>,
                         private val listener: LandingListener): RecyclerView.Adapter<LandingPageAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View, val listener: LandingListener) : RecyclerView.ViewHolder(itemView) {

        val title = itemView.findViewById<TextView?>(R.id.item_landing_element_title)
        val picture = itemView.findViewById<ImageView?>(R.id.item_landing_element_picture)
        val progressBar = itemView.findViewById<ProgressBar?>(R.id.item_landing_element_progress)

        private val card = itemView.findViewById<CardView?>(R.id.item_landing_element_card)?.apply {
            setOnClickListener {
                when {
                    // The item is looked up at click time through adapterPosition, which is -1
                    // while a position is pending; the range check ignores such clicks and any
                    // index past the current list.
                    adapterPosition >= 0 && adapterPosition < landingList.size -> listener.onSelectLanding(landingList[adapterPosition])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_landing, parent, false), listener)

    override fun getItemCount() = landingList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        landingList.getOrNull(position)?.let { landing ->
            holder.title?.text = landing.title
            // Made visible on every bind because holders are reused, and the bar is handed to
            // putPictureFromPath along with the placeholder drawable.
            holder.progressBar?.visibility = View.VISIBLE
            holder.picture?.apply {
                putPictureFromPath(landing.image, R.drawable.picto_no_picture, holder.progressBar)
            }
        }
    }

    fun updateList(newList: List<Article.LandingPage>) {

        // update list size and refresh views
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {

            // The callbacks read landingList before it is replaced below, so the diff compares the
            // old list with the new one.
            override fun getOldListSize() = landingList.size

            override fun getNewListSize() = newList.size

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = landingList[oldItemPosition].title == newList[newItemPosition].title &&
                    landingList[oldItemPosition].image == newList[newItemPosition].image

            // Matching by id lets a retitled item keep its row and only rebind; e.g. id 7 going
            // from index 0 to index 2 is dispatched as a move.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = landingList[oldItemPosition].id == newList[newItemPosition].id
        })

        // store new list
        landingList = newList

        // update views
        result.dispatchUpdatesTo(this)
    }

    interface LandingListener {
        fun onSelectLanding(landing: Article.LandingPage)
    }
}
