/*
 * Shows article folders as a title and picture and sends a tap on a whole row to a FolderListener.
 * The click listener is set once per holder and looks the folder up by adapterPosition when
 * tapped, so it follows the current folderList. updateList lets DiffUtil match folders by id and
 * compare image and title, swapping the list between computing and dispatching the diff.
 */
package com.misator.scienceetvie.views.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.misator.scienceetvie.R
import com.misator.scienceetvie.extensions.putPictureFromPath
import com.misator.scienceetvie.objects.Article

class FolderListAdapter(private var folderList: List<Article.Folder>, private val listener: FolderListener) :
    RecyclerView.Adapter<FolderListAdapter.ViewHolder>() {
    // Class
    inner class ViewHolder(itemView: View, private val listener: FolderListener) : RecyclerView.ViewHolder(itemView) {
        // Widgets
        val picture: ImageView? = itemView.findViewById(R.id.item_article_folder_picture)
        val progressBar: ProgressBar? = itemView.findViewById(R.id.item_article_folder_progress)
        val title: TextView? = itemView.findViewById(R.id.item_article_folder_title)

        init {
            itemView.setOnClickListener {
                // Skips clicks while adapterPosition is -1, as when the row is being removed, and
                // any index past the current list.
                if (adapterPosition >= 0 && adapterPosition < folderList.size) {
                    listener.onSelectFolder(folderList[adapterPosition])
                }
            }
        }
    }

    interface FolderListener {

        fun onSelectFolder(folder: Article.Folder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_article_folder, parent, false), listener)

    override fun getItemCount(): Int = folderList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val folder = folderList.getOrNull(position)

        holder.title?.text = folder?.title
        // A missing folder or image is sent as an empty path, with the placeholder drawable and
        // this row's progress bar.
        holder.picture?.putPictureFromPath(folder?.image ?: "", R.drawable.picto_no_picture, holder.progressBar)
    }

    fun updateList(newList: List<Article.Folder>) {
        val diffCallback = object : DiffUtil.Callback() {

            override fun getOldListSize(): Int = folderList.size

            override fun getNewListSize(): Int = newList.size

            // Equal ids mark the same folder, e.g. old ids [4,5] and new [5,4] yield a move rather
            // than two changes.
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                folderList[oldPosition].id == newList[newPosition].id

            override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                folderList[oldPosition].image == newList[newPosition].image &&
                        folderList[oldPosition].title == newList[newPosition].title
        }

        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // Must follow calculateDiff, whose callback reads folderList as the old list, and precede
        // dispatch so rebound rows read the new one.
        folderList = newList
        diffResult.dispatchUpdatesTo(this)
    }
}
