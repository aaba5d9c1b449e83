/*
 * Feeds a fixed list of Yacht items into a RecyclerView using the yacht_card layout. Each row
 * shows the yacht name and a photo that alternates with row position, and a row click hands that
 * row's Yacht to the caller's listener.
 */
package com.torrizo.navcommeye.yachts

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.torrizo.navcommeye.R

class YachtsAdapter(
    private val mContext: Context,
    private val yachtsList: List<Yacht>,
    private val listener: (Yacht) -> Unit
) : RecyclerView.Adapter<YachtsAdapter.YachtViewHolder>() {

    /**
     * The parent is passed only for layout parameters; attachToRoot is false because the
     * RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YachtViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.yacht_card, parent, false)

        return YachtViewHolder(view)
    }

    override fun getItemCount(): Int {
        return yachtsList.size
    }

    override fun onBindViewHolder(holder: YachtViewHolder, position: Int) {
        // The position is passed along only so bind can choose the photo.
        holder.bind(yachtsList[position], position, listener)
    }

    class YachtViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(
            item: Yacht,
            position: Int,
            listener: (Yacht) -> Unit
        ) {
            // The views are looked up again on every bind rather than being kept in the holder.
            val title = itemView.findViewById<TextView>(R.id.title)
            val photo = itemView.findViewById<ImageView>(R.id.yacht_photo)
            title.text = item.name

            // Alternate the photo between even and odd rows
            if (position % 2 == 0) {
                photo.setImageResource(R.drawable.yacht)
            } else {
                photo.setImageResource(R.drawable.yacht_filled)
            }

            // The listener is replaced on every bind, so a recycled row reports the item it
            // currently shows.
            itemView.setOnClickListener {
                listener(item)
            }

        }
    }

}
