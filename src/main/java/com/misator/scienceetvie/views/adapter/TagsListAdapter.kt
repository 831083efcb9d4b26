/*
 * Shows a list of tag strings, inflating a dark or a light row layout depending on isBlack, which
 * is fixed when the adapter is built. updateList replaces the list through DiffUtil so only
 * inserted or removed rows are notified.
 */
package com.misator.scienceetvie.views.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.misator.scienceetvie.R

class TagsListAdapter(
    private var tagList: List<String>,
    private val isBlack: Boolean
) : RecyclerView.Adapter<TagsListAdapter.ViewHolder>() {

    /**
     * There is a single view type, so the chosen layout applies to every row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View
        if (isBlack) {
            view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_tags, parent, false)
        } else {
            view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_tags_white, parent, false)

        }
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return tagList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A missing position binds an empty title.
        val title = tagList.getOrNull(position) ?: ""
        holder.title?.let {
            it.text = title
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Nullable because findViewById returns null when the inflated layout has no view with
         * this id, and binding then skips the text.
         */
        val title: TextView? = itemView.findViewById(R.id.item_tags_title)
    }

    /**
     * Each tag string serves as both identity and content, so an edited tag shows up as a removal
     * plus an insertion. Example: ["a","b"] to ["b","c"] removes "a", keeps "b" and inserts "c".
     * The diff reads tagList, so it must run before the field is replaced.
     */
    fun updateList(newList: List<String>) {
        // Create a DiffUtil.Callback to calculate the differences between the old and new lists.
        val diffCallback = object : DiffUtil.Callback() {

            override fun getOldListSize(): Int {
                return tagList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return tagList[oldItemPosition] == newList[newItemPosition]
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return tagList[oldItemPosition] == newList[newItemPosition]
            }
        }

        // Calculate the differences between the old and new lists.
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        // Update the list of tags.
        tagList = newList

        // Dispatch the updates to the adapter.
        diffResult.dispatchUpdatesTo(this)
    }

}
