/*
 * Lists comments with their body and formatted date and sends report taps to a CommentListener.
 * Each holder attaches its report listener once, in init, and resolves the comment from
 * commentList when tapped, so it stays correct after the list is replaced. updateList diffs old
 * and new lists by id before swapping them in, so only changed rows are notified.
 */
package com.misator.scienceetvie.views.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.misator.scienceetvie.R
import com.misator.scienceetvie.objects.Comment

class CommentListAdapter(private var commentList: List<Comment>, private val listener: CommentListener) :
    RecyclerView.Adapter<CommentListAdapter.ViewHolder>() {
    // Class
    inner class ViewHolder(itemView: View, val listener: CommentListener) : RecyclerView.ViewHolder(itemView) {
        // Widgets
        val body: TextView? = itemView.findViewById(R.id.item_comment_body)
        val date: TextView? = itemView.findViewById(R.id.item_comment_date)
        val reportButton: Button? = itemView.findViewById(R.id.item_comment_report)

        init {
            reportButton?.setOnClickListener {
                // A position of -1, as for a row being removed or not laid out, fails this check,
                // so no report is sent.
                if (adapterPosition >= 0 && adapterPosition < commentList.size) {
                    listener.onReportedComment(commentList[adapterPosition])
                }
            }
        }
    }

    interface CommentListener {

        fun onReportedComment(comment: Comment)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false), listener)

    override fun getItemCount(): Int = commentList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An out-of-range position gives null, which clears both text views.
        val comment = commentList.getOrNull(position)

        holder.body?.text = comment?.text
        holder.date?.text = comment?.formattedTimeDetail
    }

    fun updateList(newList: List<Comment>) {
        val diffCallback = object : DiffUtil.Callback() {

            override fun getOldListSize(): Int = commentList.size

            override fun getNewListSize(): Int = newList.size

            override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                commentList[oldPosition].id == newList[newPosition].id

            // formattedTimeDetail is not compared; a row is rebound only when modified or text
            // differs.
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean =
                commentList[oldPosition].modified == newList[newPosition].modified &&
                        commentList[oldPosition].text == newList[newPosition].text
        }

        val diffResult = DiffUtil.calculateDiff(diffCallback)
        // Swapped after calculateDiff, whose callback reads commentList as the old list, and
        // before dispatch, so rebinding sees the new data.
        commentList = newList
        diffResult.dispatchUpdatesTo(this)
    }
}
