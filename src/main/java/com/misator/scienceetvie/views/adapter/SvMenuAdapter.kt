/*
 * Shows a list of rubrics as rows with a name and an icon, and highlights one row by showing its
 * mask and selection views. A row click passes the holder's current adapter position to the
 * RubricListener. selectItem(position) moves the highlight by storing the new position and asking
 * RecyclerView to rebind only the old and new rows; onBindViewHolder then shows or hides the
 * highlight by comparing each row with selectedPosition. updateRubricsList replaces the list
 * through DiffUtil, so only changed rows are rebound.
 */
package com.misator.scienceetvie.views.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.misator.scienceetvie.R
import com.misator.scienceetvie.extensions.putPictureFromPath
import com.misator.scienceetvie.manager.RubricsManager
import com.misator.scienceetvie.objects.Rubric

/**
 * selectedPosition is the single source of truth for the highlight, and selectItem treats
 * RecyclerView.NO_POSITION as no highlighted row.
 */
class SvMenuAdapter(
    private var rubricsList: List<Rubric>,
    private val listener: RubricListener,
    private var selectedPosition: Int
) : RecyclerView.Adapter<SvMenuAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_main_menu, parent, false)
        return ViewHolder(view, listener)
    }

    override fun getItemCount(): Int = rubricsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull leaves the holder untouched for an out-of-range position instead of throwing.
        val rubric: Rubric? = rubricsList.getOrNull(position)
        if (rubric != null) {
            holder.rubricTitle.text = rubric.name
            // Known rubric types use their bundled drawable; only UNKNOWN falls back to loading
            // the picture from iconUrl.
            if (rubric.iconType != RubricsManager.RubricType.UNKNOWN) {
                holder.rubricIcon.setImageResource(rubric.iconType.iconId)
            } else {
                holder.rubricIcon.putPictureFromPath(rubric.iconUrl)
            }
            // Both branches are needed because holders are recycled: a holder that was highlighted
            // for another row must be cleared when rebound here.
            if (position == selectedPosition) {
                holder.selectItem()
            } else {
                holder.clearSelection()
            }
        }
    }

    // Method to update selection position
    fun selectItem(position: Int) {
        // Example: moving from 2 to 5 rebinds rows 2 and 5 only; passing the current position does
        // nothing.
        if (position != selectedPosition) {
            val oldPosition = selectedPosition
            selectedPosition = position
            // With no previous selection there is no old row to rebind.
            if (oldPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(oldPosition)
            }
            if (selectedPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(selectedPosition)
            }
        }
    }

    interface RubricListener {
        fun onSelectRubric(pos: Int)
    }


    inner class ViewHolder(itemView: View, val listener: RubricListener) :
        RecyclerView.ViewHolder(itemView) {
        val rubricSelection: View = itemView.findViewById(R.id.item_main_menu_selection)
        val rubricTitle: TextView = itemView.findViewById(R.id.item_main_menu_title)
        val rubricIcon: ImageView = itemView.findViewById(R.id.item_main_menu_icon)
        val rubricMask: View = itemView.findViewById(R.id.item_main_menu_mask)
        private var isSelected = false

        init {
            // The position is read at click time, so it follows moves of the row; it can be
            // NO_POSITION while the row is being removed, and is passed on unchanged.
            itemView.setOnClickListener {
                listener.onSelectRubric(adapterPosition)
            }
        }

        /**
         * The isSelected flag skips view updates when the holder is already cleared.
         */
        fun clearSelection() {
            if (isSelected) {
                rubricMask.visibility = View.INVISIBLE
                rubricSelection.visibility = View.INVISIBLE
                isSelected = false
            }
        }

        fun selectItem() {
            if (adapterPosition >= 0 && adapterPosition < rubricsList.size) { // Check for valid position
                isSelected = true
                rubricMask.visibility = View.VISIBLE
                rubricSelection.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The diff must be computed before rubricsList is replaced, because the callback reads the old
     * list through that field. Rows are matched by id and count as unchanged only when name,
     * iconType and iconUrl are all equal. selectedPosition is not shifted when rows move.
     */
    fun updateRubricsList(newRubricsList: List<Rubric>) {
        // Create a DiffUtil.Callback to calculate the differences between the old and new lists.
        val diffCallback = object : DiffUtil.Callback() {

            override fun getOldListSize(): Int {
                return rubricsList.size
            }

            override fun getNewListSize(): Int {
                return newRubricsList.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return rubricsList[oldItemPosition].id == newRubricsList[newItemPosition].id
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return rubricsList[oldItemPosition].name == newRubricsList[newItemPosition].name
                        && rubricsList[oldItemPosition].iconType == newRubricsList[newItemPosition].iconType
                        && rubricsList[oldItemPosition].iconUrl == newRubricsList[newItemPosition].iconUrl
            }
        }

        // Calculate the differences between the old and new lists.
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        // Update the list of rubrics.
        rubricsList = newRubricsList

        // Dispatch the updates to the adapter.
        diffResult.dispatchUpdatesTo(this)
    }

}
