/*
 * Lays out a list of TimeItem entries in a RecyclerView, where each entry's itemType doubles as
 * its view type: type 5 becomes a title row and every other type becomes a row built around a
 * RoundPlayView. Bound play rows resize by type, and SpanSizeLookup sets each row's grid width.
 * Taps inside the play view either toggle playback or, on the switcher, stop playback and hand the
 * item, its chosen media list and its captions to OnTimeClickListener.
 */
package app.time

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.display.NightModeChecker
import app.editor.adapter.ViewUtils
import app.media.model.TimeItem
import app.prefs.PrefsManager
import com.fenvaro.photos.gallery.common.widget.RoundPlayView
import com.fenvaro.photos.gallery.data.bean.MediaItem
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

class TimeAdapter(
    val timeList: List<TimeItem>,
    val listener: OnTimeClickListener
) : RecyclerView.Adapter<TimeAdapter.TimeViewHolder>() {


    override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
        holder.bind(timeList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeViewHolder {
        val vh: TimeViewHolder
        // View type 5 is the section title row
        if (viewType != 5) {
            val view = ViewUtils.inflate2(parent, R.layout.item_time, parent, false)
            vh = TimeItemViewHolder(view)
        } else {
            val view = ViewUtils.inflate2(parent, R.layout.item_time_title, parent, false)
            vh = TitleViewHolder(view)
        }
        return vh
    }

    override fun getItemViewType(position: Int): Int {
        // Positions outside the list fall back to type 0, which gets a regular play row.
        return if (position in timeList.indices) timeList[position].itemType else 0
    }

    override fun getItemCount(): Int {
        return timeList.size
    }

    abstract class TimeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: TimeItem)
    }

    inner class TimeItemViewHolder(view: View) : TimeViewHolder(view), View.OnClickListener {
        val playView: RoundPlayView = view.findViewById(R.id.round_play_view)!!

        init {
            // Clicks come through the play view's delegate, and onClick below tells them apart by
            // view id.
            playView.setOnClickListenerDelegate(this)
        }

        override fun bind(timeItem: TimeItem) {
            playView.bind(timeItem)
            val params = itemView.layoutParams
            val resources = itemView.context.resources
            // Types 0 and 2 share the origin height, and types 3 and 4 get event heights; type 1
            // keeps whatever height the params already carry.
            when (timeItem.itemType) {
                0, 2 -> params.height =
                    resources.getDimensionPixelSize(R.dimen.cgallery_time_origin_height)

                3 -> params.height =
                    resources.getDimensionPixelSize(R.dimen.cgallery_time_event_height)

                4 -> params.height =
                    resources.getDimensionPixelSize(R.dimen.cgallery_time_first_event_height)
            }
            // Reassigning the params makes the view lay out again with the changed height.
            itemView.layoutParams = params
        }

        /**
         * Puts the play view back into its idle state: the play icon is shown, pending message 0
         * is dropped from its handler so no queued step runs, and the playing flag is cleared.
         */
        fun stopPlayback() {
            val view = playView
            view.playIcon.setImageResource(R.drawable.time_ic_play)
            view.playHandler.removeMessages(0)
            view.isPlaying = false
        }

        fun startPlayback() {
            playView.play(false)
        }

        override fun onClick(v: View?) {
            val id: Int? = v?.id
            if (id != null) {
                if (id == R.id.icon_play) {
                    // The icon works as a toggle, and only a start notifies the listener, with
                    // this row's adapter position.
                    if (playView.isPlaying) {
                        stopPlayback()
                    } else {
                        startPlayback()
                        listener.onItemPlay(adapterPosition)
                    }
                } else if (id == R.id.view_switcher) {
                    // The playing state is read before stopPlayback clears it, so the listener
                    // learns whether the item was playing when it was tapped.
                    val playing = playView.isPlaying
                    stopPlayback()
                    when (playView.currentItem.itemType) {
                        1, 2 -> {
                            // With several media lists, the list currently shown is passed with
                            // isMore true; for example, showingIndex 2 of 3 lists passes
                            // multipleData[2]. With a single list, list 0 is passed with isMore
                            // false.
                            if (playView.currentItem.multipleData.size > 1) {
                                listener.onTimeClick(
                                    playView.currentItem, adapterPosition,
                                    playView.currentItem.multipleData[playView.showingIndex],
                                    playView.tvTitle.text.toString(),
                                    playView.tvSubTitle.text.toString(), playing,
                                    true,
                                    playView.showingIndex
                                )
                            } else {
                                listener.onTimeClick(
                                    playView.currentItem, adapterPosition,
                                    playView.currentItem.multipleData[0],
                                    playView.tvTitle.text.toString(),
                                    playView.tvSubTitle.text.toString(), playing,
                                    false,
                                    playView.showingIndex
                                )
                            }
                        }

                        // These types carry a single data list and no subtitle, so null is passed
                        // for the subtitle.
                        0, 3, 4 -> {
                            listener.onTimeClick(
                                playView.currentItem, adapterPosition,
                                playView.currentItem.data,
                                playView.tvTitle.text.toString(), null, playing,
                                false,
                                playView.showingIndex
                            )
                        }
                    }
                }
            }
        }
    }

    inner class TitleViewHolder(view: View) : TimeViewHolder(view) {
        val title = view.findViewById<TextView>(R.id.time_title_txt)!!

        /**
         * Makes sure the shared NightModeChecker exists, creating it from the stored theme when it
         * is missing and otherwise pointing it at this view's context. The title colour is then
         * chosen once for each holder, not on every bind.
         */
        init {
            val context = title.context
            val checker = NightModeChecker.instance
            if (checker == null) {
                val newChecker = NightModeChecker()
                val prefs = PrefsManager.getInstance(context)
                newChecker.listener = prefs
                newChecker.mode = prefs!!.theme
                newChecker.contextRef = WeakReference(context)
                NightModeChecker.instance = newChecker
            } else {
                checker.contextRef = WeakReference(context)
            }
            val nightMode = NightModeChecker.instance!!.isNightMode
            title.setTextColor(
                androidx.core.content.ContextCompat.getColor(
                    title.context, if (nightMode) {
                        R.color.dark_search_text_title
                    } else {
                        R.color.search_text_title
                    }
                )
            )
        }

        override fun bind(item: TimeItem) {
            if (item.itemType == 5) {
                title.setText(R.string.cgallery_story)
            }
        }
    }

    inner class SpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Type-3 rows take one span, and every other row, including out-of-range positions,
            // takes two; in a two-span grid, type-3 rows therefore pair up side by side.
            return if (position in timeList.indices && timeList[position].itemType == 3) {
                1
            } else {
                2
            }
        }
    }

    /**
     * Receives row taps: data is the media list chosen for the tap, isMore is true only when the
     * item has several lists, and showingVideoIndex is the play view's index at the moment of the
     * tap.
     */
    interface OnTimeClickListener {
        fun onTimeClick(
            timeItem: TimeItem, position: Int, data: List<MediaItem>,
            titleStr: String,
            subTitleStr: String?, isPlaying: Boolean,
            isMore: Boolean,
            showingVideoIndex: Int
        )

        fun onItemPlay(position: Int)
    }
}
