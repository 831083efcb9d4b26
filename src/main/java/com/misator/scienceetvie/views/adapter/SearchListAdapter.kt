/*
 * Shows search results in a RecyclerView as cards from item_search, sends a tapped result to
 * SearchListener.onSelectSearch, and calls onEndReach whenever the last row is bound so the caller
 * can load the next page. A fresh result set goes through updateList, which diffs by id and by
 * headline, rubric and preview before swapping the list. A further page goes through addArticles,
 * which appends to the held ArrayList in place and announces only the inserted range. Because that
 * list is kept by reference, both the adapter and whoever passed the list see the appended items.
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
import com.misator.scienceetvie.objects.SearchResult

class SearchListAdapter(private var searchList: ArrayList<SearchResult>,
                        private val listener: SearchListener
) : RecyclerView.Adapter<SearchListAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View, val listener: SearchListener) : RecyclerView.ViewHolder(itemView) {

        val rubric: TextView? = itemView.findViewById(R.id.item_search_element_rubric)
        val title: TextView? = itemView.findViewById(R.id.item_search_element_title)
        val picture: ImageView? = itemView.findViewById(R.id.item_search_element_picture)
        val progressBar: ProgressBar? = itemView.findViewById(R.id.item_search_element_progress)
        val card: CardView? = itemView.findViewById<CardView?>(R.id.item_search_element_card)?.apply {
            setOnClickListener {
                when {
                    // adapterPosition is -1 while the holder's position is pending, and the check
                    // skips that case and any index past the list.
                    adapterPosition >= 0 && adapterPosition < searchList.size -> listener.onSelectSearch(searchList[adapterPosition])
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_search, parent, false), listener)

    override fun getItemCount() = searchList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // get the current element
        val element = searchList.getOrNull(position)

        // load more
        if(position >= itemCount - 1) {
            // With 20 results, binding position 19 calls this; it is called again each time that
            // last row is rebound, before or after a new page arrives.
            listener.onEndReach()
        }

        element?.let { elem ->
            holder.rubric?.text = elem.rubric
            holder.title?.text = elem.headline
            holder.progressBar?.visibility = View.VISIBLE
            holder.picture?.apply {
                // The summary serves as the picture's content description, while the card text
                // shows rubric and headline.
                contentDescription = elem.summary
                putPictureFromPath(elem.preview, R.drawable.picto_no_picture, holder.progressBar)
            }
        }
    }

    fun updateList(newList: ArrayList<SearchResult>) {

        // Both lists are read before searchList is replaced, so the diff runs old against new.
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = searchList.size
            override fun getNewListSize() = newList.size
            // summary is not compared, so a result whose only change is its summary is treated as
            // unchanged and not rebound.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = searchList[oldItemPosition].headline == newList[newItemPosition].headline &&
                    searchList[oldItemPosition].rubric == newList[newItemPosition].rubric &&
                    searchList[oldItemPosition].preview == newList[newItemPosition].preview
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = searchList[oldItemPosition].id == newList[newItemPosition].id
        })

        // store new list
        searchList = newList

        // update views
        result.dispatchUpdatesTo(this)
    }

    fun addArticles(addList: ArrayList<SearchResult>) {

        // update list size
        val previousListSize = searchList.size
        // Appends to the same ArrayList object last given to the constructor or updateList. The
        // insert notice then starts at the old size, e.g. 20 held plus 10 added reports positions
        // 20 to 29.
        searchList.addAll(addList)

        // update views
        notifyItemRangeInserted(previousListSize, addList.size)

    }

    interface SearchListener {
        fun onSelectSearch(search: SearchResult)
        fun onEndReach()
    }
}
