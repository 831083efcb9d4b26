/*
 * Shows bookmarks as cards and reports taps to a BookmarkListener, either as a selection or as a
 * delete request depending on one adapter-wide mode. onBindViewHolder fills each row and calls
 * setStateMode with mIsDeleteMode, which sets the delete mask's visibility and swaps the card's
 * click listener. switchMode flips that flag and rebinds every row, while updateList uses DiffUtil
 * so only changed rows are notified. Click handlers read bookmarkList when tapped, so they act on
 * the list current at that moment.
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
import com.misator.scienceetvie.models.database.Bookmark

class BookmarkListAdapter(private var bookmarkList: List<Bookmark>, private val listener: BookmarkListener) :
    RecyclerView.Adapter<BookmarkListAdapter.ViewHolder>() {
    // Class
    inner class ViewHolder(itemView: View, val listener: BookmarkListener) : RecyclerView.ViewHolder(itemView) {
        // Widgets
        val rubric: TextView? = itemView.findViewById(R.id.item_bookmark_element_rubric)
        val title: TextView? = itemView.findViewById(R.id.item_bookmark_element_title)
        val picture: ImageView? = itemView.findViewById(R.id.item_bookmark_element_picture)
        val progressBar: ProgressBar? = itemView.findViewById(R.id.item_bookmark_element_progress)
        val card: CardView? = itemView.findViewById(R.id.item_bookmark_element_card)
        val mask: View? = itemView.findViewById(R.id.iitem_bookmark_element_delete)

        /**
         * Runs on every bind, so a reused holder gets the listener for the current mode, never the
         * mode it was created in.
         */
        fun setStateMode(isDeleteMode: Boolean) {
            if (!isDeleteMode) {
                mask?.visibility = View.INVISIBLE

                card?.setOnClickListener {
                    // adapterPosition is -1 while the row is being removed or not yet laid out, so
                    // this check drops such clicks instead of indexing out of range.
                    if (adapterPosition >= 0 && adapterPosition < bookmarkList.size) {
                        listener.onSelectBookmark(bookmarkList[adapterPosition])
                    }
                }
            } else {
                mask?.visibility = View.VISIBLE

                card?.setOnClickListener {
                    if (adapterPosition >= 0 && adapterPosition < bookmarkList.size) {
                        listener.onDeleteBookmark(bookmarkList[adapterPosition])
                    }
                }
            }
        }
    }

    interface BookmarkListener {

        fun onSelectBookmark(bookmark: Bookmark)
        fun onDeleteBookmark(bookmark: Bookmark)
    }

    // Attributes
    private var mIsDeleteMode: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bookmark, parent, false), listener)

    override fun getItemCount(): Int = bookmarkList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions outside the list leave the holder untouched.
        bookmarkList.getOrNull(position)?.let {
            with(holder) {
                rubric?.text = it.rubric
                title?.text = it.title
                progressBar?.visibility = View.VISIBLE
                picture?.contentDescription = it.imageAlt
                picture?.putPictureFromPath(it.imageForDevice, R.drawable.picto_no_picture, progressBar)
                holder.setStateMode(mIsDeleteMode)
            }
        }
    }

    fun updateList(newList: List<Bookmark>) {
        val diffCallback = object : DiffUtil.Callback() {

            override fun getOldListSize(): Int = bookmarkList.size

            override fun getNewListSize(): Int = newList.size

            // Equal ids mean the same bookmark, e.g. old ids [1,2,3] and new [1,3] give one
            // removal at position 1.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                bookmarkList[oldPosition].id == newList[newPosition].id

            // Only title, rubric and imageForDevice count; a change limited to imageAlt does not
            // rebind the row.
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                bookmarkList[oldPosition].title == newList[newPosition].title &&
                        bookmarkList[oldPosition].rubric == newList[newPosition].rubric &&
                        bookmarkList[oldPosition].imageForDevice == newList[newPosition].imageForDevice
        }

        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // The diff is computed first because the callback reads bookmarkList as the old list; the
        // swap must come before dispatch so rebound rows read the new items.
        bookmarkList = newList
        diffResult.dispatchUpdatesTo(this)
    }

    fun switchMode(isDeleteMode: Boolean) {
        mIsDeleteMode = isDeleteMode
        // A full refresh, since every row's listener and mask depend on the flag.
        notifyDataSetChanged()
    }
}
