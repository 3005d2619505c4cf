/*
 * Shows a fixed strip of nine frames from a video clip in a horizontal RecyclerView with rounded
 * corners. loadVideo installs a new ThumbnailAdapter that spreads the frame times evenly from the
 * start time across the duration. Each bound item asks Glide to load a Thumbnail for its time into
 * the item's image view, showing a gray placeholder until the bitmap arrives.
 */
package com.fenvaro.videoeditor.widget.view

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.google.android.gms.internal.ads.xl0
import java.util.Objects
import app.thumbnail.Thumbnail
import videoeditor.trimmer.videoeffects.glitch.R

class VideoThumbnailView @JvmOverloads constructor(context: Context, attribute: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attribute, defStyle) {
    init {
        val round =
            resources.getDimension(R.dimen.video_frame_thumbnail_layout_corner)
        // The outline alone only describes the shape; clipToOutline on the next line is what
        // actually cuts the drawn frames to the rounded corners.
        outlineProvider = RoundOutlineProvider(round)
        clipToOutline = true
        setHasFixedSize(true)
        // Refusing horizontal scrolling keeps the strip still, so the user cannot drag the frames.
        layoutManager = object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean {
                return false
            }
        }
    }


    /**
     * Each call replaces the adapter, so every item binds again for the new file and range.
     */
    fun loadVideo(file: String, startTime: Long, endTime: Long) {

        adapter =
            ThumbnailAdapter(context, file).also {
                it.startMs = startTime
                it.durationMs = endTime - startTime
            }
    }

    class ThumbnailAdapter(private val context: Context, private val filePath: String) :
        RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder>() {
        /**
         * getItemCount returns this fixed number, so the strip always has nine items whatever the
         * clip length.
         */
        private val frameCount = 9
        var startMs: Long = 0

        var durationMs: Long = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
            val rootView = LayoutInflater.from(context).inflate(
                R.layout.layout_item_video_thumb,
                parent,
                false
            )
            Objects.requireNonNull(rootView, "rootView")
            // The cast requires the layout's root view to be an AppCompatImageView, or a
            // ClassCastException is thrown.
            val imageView = rootView as AppCompatImageView
            val vHolder =
                ThumbnailViewHolder(xl0(imageView, imageView))
            return vHolder
        }

        override fun getItemCount(): Int {
            return frameCount
        }

        override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
            // For example, position 3 gives 3/9 ≈ 0.333, so with startMs 1000 and durationMs 9000
            // the frame is taken at 1000 + 3000 = 4000 ms; the last item, position 8, falls at 8/9
            // of the range, so the end time itself is never shown.
            val percent = position * 1f / frameCount
            Glide.with(context)
                .asBitmap()
                .load(Thumbnail(filePath, startMs + (durationMs * percent).toLong()))
                .signature(ObjectKey("$filePath" + "_" + percent))
                .placeholder(ColorDrawable(Color.parseColor("#474747")))
                .into(holder.binding.c as AppCompatImageView)
        }


        class ThumbnailViewHolder(val binding: xl0) :
            RecyclerView.ViewHolder(binding.b as AppCompatImageView)
    }

    inner class RoundOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            // Reading the view's current width and height makes the rounded clip fit whatever size
            // layout assigns.
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
}
