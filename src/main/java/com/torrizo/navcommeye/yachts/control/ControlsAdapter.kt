/*
 * Binds each Control to a control_card view, showing its name, its image and, only for Swissway
 * controls, a label. It keeps the caller's list by reference, so the owner updates that list in
 * place and then calls notifyDataSetChanged. Clicking a card passes the bound control to the
 * listener given at construction.
 */
package com.torrizo.navcommeye.yachts.control

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.torrizo.navcommeye.R

class ControlsAdapter(private val mContext: Context, controls: List<Control>, private val listener: (Control) -> Unit) : RecyclerView.Adapter<ControlsAdapter.ControlsViewHolder>() {

    /**
     * This is a reference to the caller's list, not a copy.
     */
    private val controlsList: List<Control>

    init {
        controlsList = controls
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ControlsAdapter.ControlsViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.control_card, parent, false)

        return ControlsViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return controlsList.size
    }

    override fun onBindViewHolder(holder: ControlsAdapter.ControlsViewHolder, position: Int) {
        holder.bind(controlsList[position], listener)
    }

    class ControlsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: Control, listener: (Control) -> Unit) {
            val title = itemView.findViewById<TextView>(R.id.title)
            val swisswayLabel = itemView.findViewById<TextView>(R.id.swisswayLabel)
            val photo = itemView.findViewById<ImageView>(R.id.yacht_photo)

            title.text = item.name
            photo.setImageResource(item.imageId)

            if(!item.isSwissway)
                // INVISIBLE keeps the label's space, so cards keep the same layout.
                swisswayLabel.visibility = View.INVISIBLE
            else
                swisswayLabel.visibility = View.VISIBLE

            // Views are recycled, so the handler is reset on every bind to report the control now
            // shown.
            itemView.setOnClickListener { listener(item) }
        }
    }
}
