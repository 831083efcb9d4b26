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

/**
 * OtherListAdapter
 * @param otherList the list
 * @param listener OtherListener
 */
class OtherListAdapter(private var otherList: List<Article>,
                       private val listener: OtherListener
) : RecyclerView.Adapter<OtherListAdapter.ViewHolder>() {

    /**
     * Inner holder
     * @param listener OtherListener
     */
    inner class ViewHolder(itemView: View, val listener: OtherListener) : RecyclerView.ViewHolder(itemView) {

        val rubric: TextView? = itemView.findViewById(R.id.item_other_element_rubric)
        val title: TextView? = itemView.findViewById(R.id.item_other_element_title)
        val picture: ImageView? = itemView.findViewById(R.id.item_other_element_picture)
        val progressBar: ProgressBar? = itemView.findViewById(R.id.item_other_element_progress)

        /**
         * adapterPosition is read when clicked and may be -1 or past the end of a replaced list,
         * so the range is checked before calling onSelectOther.
         */
        private val card: CardView? = itemView.findViewById<CardView?>(R.id.item_other_element_card)?.apply {
            setOnClickListener {
                when {
                    adapterPosition >= 0 && adapterPosition < otherList.size -> listener.onSelectOther(otherList[adapterPosition])
                }
            }
        }
    }

    /**
     * creates the viewHolder with the specific layout item
     * @param parent ViewGroup
     * @param viewType Int
     * @return ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_other, parent, false), listener)

    /**
     * provides the size of list elements
     * @return Int
     */
    override fun getItemCount() = otherList.size

    /**
     * bind an element on the viewHolder
     * @param holder Holder
     * @param position Int
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position outside the list binds nothing and leaves the holder's previous content.
        otherList.getOrNull(position)?.let { other ->
            holder.rubric?.text = other.rubric
            holder.title?.text = other.title
            // Shown again on each bind since a recycled holder may carry the visibility left by
            // its previous item.
            holder.progressBar?.visibility = View.VISIBLE
            holder.picture?.apply {
                // The alt text becomes the image's accessibility description.
                contentDescription = other.imageAlt
                putPictureFromPath(other.imageForDevice, R.drawable.picto_no_picture, holder.progressBar)
            }
        }
    }

    /**
     * Updates the list used to refresh the view
     * @param newList list<Article>
     */
    fun updateList(newList: List<Article>) {

        // update list size and refresh views
        val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            // Reads otherList, so calculateDiff has to run before the field is reassigned below.
            override fun getOldListSize() = otherList.size

            override fun getNewListSize() = newList.size

            // Only title, rubric and imageForDevice are compared, so a change limited to imageAlt
            // does not rebind the row.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = otherList[oldItemPosition].title == newList[newItemPosition].title &&
                    otherList[oldItemPosition].rubric == newList[newItemPosition].rubric &&
                    otherList[oldItemPosition].imageForDevice == newList[newItemPosition].imageForDevice

            // Same id means same row, so a changed id shows as a removal plus an insertion.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = otherList[oldItemPosition].id == newList[newItemPosition].id
        })

        // store new list
        otherList = newList

        // update views
        result.dispatchUpdatesTo(this)
    }

    /**
     * Interface used to send the selection of an article
     */
    interface OtherListener {
        fun onSelectOther(other: Article)
    }
}
