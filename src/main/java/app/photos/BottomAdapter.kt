/*
 * RecyclerView adapter that shows a single item inflated from adapter_photos_bottom_item, with no
 * data bound to it.
 */
package app.photos

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import videoeditor.trimmer.videoeffects.glitch.R

class BottomAdapter : RecyclerView.Adapter<BottomAdapter.BottomViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomViewHolder {
        return BottomViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_photos_bottom_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: BottomViewHolder, position: Int) {

    }

    override fun getItemCount(): Int {
        // The count is fixed at one, so the layout appears exactly once.
        return 1
    }

    inner class BottomViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
