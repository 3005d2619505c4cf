/*
 * Routes LiveData values to one of many screens through a single Observer type. Each public
 * constructor stores a fixed integer kind together with the fragment or activity. onChanged
 * switches on that kind, casts the target back to its type and calls a private extension on it.
 * The value arrives untyped, and each extension casts it to what its screen expects: lists of
 * media, albums or time items, a search or time-location result, a one-shot audio request, a Long
 * playback position, or progress data. The extensions then write into the target's adapters,
 * views, counters and selection lists, and some publish to shared holders or post runnables.
 */
package app.gallery.dialog

import album.ui.AlbumFragment
import album.ui.RecycleBinFragment
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.lifecycle.Observer
import app.city.TimeLocationDetailFragment
import app.dialog2.MediaPickerFragment
import app.dialog2.MediaPickerFragment2
import app.dialog2.PopupAlbumAdapter
import app.dialog2.SelectFragment
import app.editor.background.BackgroundFragment
import app.filter.OnceValue
import app.gallery.secret.PrivateAlbumFragment
import app.media.model.DatedItem
import app.media.model.FlaggedDatedItem
import app.media.model.SearchResultItem
import app.media.model.TimeItem
import app.photos.BottomAdapter
import app.photos.PhotosBottomFragment
import app.progress.ProgressData
import app.search.ui.SearchMediaGridFragment
import app.search.ui.SearchResultFragment
import app.search.ui.SearchTimeFragment
import app.search.ui.SharedMediaHolder
import app.time.TimeAdapter
import app.time.TimeExpandFragment
import app.time.TimeFragment
import app.time.TimeSelection
import app.volume.VolumeFragment
import solnelor.AudioPickerFragment
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.videoeditor.vo.Audio
import editor.crop.CropFragment
import editor2.EditorCallbacks
import editor.filter.FilterFragment
import effects.EffectEditFragment
import effects.PlaybackPositionTask
import gallery.browse.GalleryState
import gallery.repository.GalleryLiveDataHolder
import java.util.Collections
import privacy.PrivacyConfig
import sticker.StickerPanelTask
import tasks.ExportRunnable
import ui.canvas.CanvasFragment
import video.trim.TrimFragment
import videoeditor.trimmer.videoeffects.glitch.R
import videoeditor.trimmer.videoeffects.glitch.ui.MainActivity

/** Dispatches a LiveData change to the screen selected by [kind]. */
class TaggedObserver<T> private constructor(
    val kind: Int,
    val target: Any,
) : Observer<T> {
    /**
     * Each constructor fixes the kind for its target type, and the kind is only a dispatch key
     * read by onChanged. Since kind and target are set together here, a kind matches its target's
     * type. A new screen needs a new constructor with an unused number and a matching branch in
     * onChanged.
     */
    constructor(fragment: MediaListFragment<*>) : this(0, fragment)
    constructor(fragment: MediaPickerFragment) : this(1, fragment)
    constructor(fragment: SelectFragment) : this(2, fragment)
    constructor(fragment: MediaPickerFragment2) : this(3, fragment)
    constructor(fragment: SearchTimeFragment) : this(4, fragment)
    constructor(fragment: SearchResultFragment) : this(5, fragment)
    constructor(fragment: SearchMediaGridFragment) : this(6, fragment)
    constructor(fragment: PrivateAlbumFragment) : this(7, fragment)
    constructor(fragment: TimeLocationDetailFragment) : this(8, fragment)
    constructor(fragment: AlbumFragment) : this(9, fragment)
    constructor(fragment: RecycleBinFragment) : this(10, fragment)
    constructor(fragment: PhotosBottomFragment) : this(11, fragment)
    constructor(fragment: TimeExpandFragment) : this(12, fragment)
    constructor(fragment: TimeFragment) : this(13, fragment)
    constructor(fragment: AudioPickerFragment) : this(14, fragment)
    constructor(fragment: BackgroundFragment) : this(15, fragment)
    constructor(fragment: CanvasFragment) : this(16, fragment)
    constructor(fragment: CropFragment) : this(17, fragment)
    constructor(fragment: EffectEditFragment) : this(18, fragment)
    constructor(fragment: FilterFragment) : this(19, fragment)
    constructor(fragment: TrimFragment) : this(20, fragment)
    constructor(fragment: VolumeFragment) : this(21, fragment)
    /**
     * Kind 22 has no explicit case in onChanged and is reached through its else branch.
     */
    constructor(activity: MainActivity) : this(22, activity)

    /**
     * The observer must be registered on LiveData carrying the type its target's handler casts to,
     * or the cast inside that handler throws ClassCastException.
     */
    override fun onChanged(o: T) {
        when (kind) {
            0 -> (target as MediaListFragment<*>).onProgressChanged(o)
            1 -> (target as MediaPickerFragment).onMediaListLoaded(o)
            2 -> (target as SelectFragment).onPopupAlbumsLoaded(o)
            3 -> (target as MediaPickerFragment2).onMediaListLoaded(o)
            4 -> (target as SearchTimeFragment).onSearchResultChanged(o)
            5 -> (target as SearchResultFragment).onSearchResultChanged(o)
            6 -> (target as SearchMediaGridFragment).onMediaListLoaded(o)
            7 -> (target as PrivateAlbumFragment).onMediaListLoaded(o)
            8 -> (target as TimeLocationDetailFragment).onTimeLocationItemChanged(o)
            9 -> (target as AlbumFragment).onMediaListLoaded(o)
            10 -> (target as RecycleBinFragment).onMediaListLoaded(o)
            11 -> (target as PhotosBottomFragment).onMediaListLoaded(o)
            12 -> (target as TimeExpandFragment).onTimeItemChanged(o)
            13 -> (target as TimeFragment).onMediaListLoaded(o)
            14 -> (target as AudioPickerFragment).onAudioEvent(o)
            15 -> (target as BackgroundFragment).onPlaybackTick(o)
            16 -> (target as CanvasFragment).onPlaybackTick(o)
            17 -> (target as CropFragment).onPlaybackTick(o)
            18 -> (target as EffectEditFragment).onPlaybackTick(o)
            19 -> (target as FilterFragment).onPlaybackTick(o)
            20 -> (target as TrimFragment).onPlaybackTick(o)
            21 -> (target as VolumeFragment).onPlaybackTick(o)
            else -> (target as MainActivity).onStickerListLoaded(o)
        }
    }

    /**
     * A null list changes nothing. Only ImageItem and VideoItem are counted, so any other
     * MediaItem subtype is in neither count. Subtitle choice, for example: 5 images and 0 videos
     * gives the images text with 5; 0 and 3 gives the videos text with 3; anything else, including
     * 0 and 0 or 2 and 4, gives the combined text with both counts.
     */
    private fun AlbumFragment.onMediaListLoaded(o: Any?) {
        val mediaItemList: List<MediaItem>? = o as List<MediaItem>?
        if (mediaItemList != null) {
            val adapter = this.mediaAdapter()
            adapter.setItems(mediaItemList)
            var imageCount = 0
            var videoCount = 0
            for (mediaItem in mediaItemList) {
                if (mediaItem is ImageItem) imageCount++
                else if (mediaItem is VideoItem) videoCount++
            }
            adapter.imageCount = imageCount
            adapter.videoCount = videoCount
            if (imageCount != 0 && videoCount == 0) {
                subTitle = getString(R.string.cgallery_album_tips_images, imageCount)
            } else if (imageCount == 0 && videoCount != 0) {
                subTitle = getString(R.string.cgallery_album_tips_videos, videoCount)
            } else subTitle = getString(R.string.cgallery_album_tips_all, imageCount, videoCount)
            // Because a null value returns earlier without changes, the empty layout is shown only
            // for a loaded list that is empty.
            this.noPhotosLayout().visibility = if (mediaItemList.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /**
     * A null value is handled like an empty list here, by the block after the counting: the hint
     * is hidden, the empty layout is shown and the subtitle is reset to the combined text with 0
     * and 0.
     */
    private fun RecycleBinFragment.onMediaListLoaded(o: Any?) {
        val mediaItemList: List<MediaItem>? = o as List<MediaItem>?
        if (mediaItemList != null) {
            // The hint is first made visible, and the final block then settles it by emptiness, so
            // a non-null empty list ends with the hint hidden.
            permanentlyDeleteHint.visibility = View.VISIBLE
            mediaAdapter().setItems(mediaItemList)
            var imageCount = 0
            var videoCount = 0
            for (mediaItem in mediaItemList) {
                if (mediaItem is ImageItem) imageCount++
                else if (mediaItem is VideoItem) videoCount++
            }
            mediaAdapter().imageCount = imageCount
            mediaAdapter().videoCount = videoCount
            if (imageCount != 0 && videoCount == 0) {
                subTitle = getString(R.string.cgallery_album_tips_images, imageCount)
            } else if (imageCount == 0 && videoCount != 0) {
                subTitle = getString(R.string.cgallery_album_tips_videos, videoCount)
            } else subTitle = getString(R.string.cgallery_album_tips_all, imageCount, videoCount)
        }
        if (mediaItemList == null || mediaItemList.isEmpty()) {
            permanentlyDeleteHint.visibility = View.GONE
            noPhotosLayout().visibility = View.VISIBLE
            subTitle = getString(R.string.cgallery_album_tips_all, 0, 0)
        } else {
            noPhotosLayout().visibility = View.GONE
            permanentlyDeleteHint.visibility = View.VISIBLE
        }
    }

    /**
     * The privacy hint needs both PrivacyConfig.isHintEnabled() and a non-empty list. A null value
     * hides the hint but leaves the adapter, counts, subtitle and empty layout as they were.
     */
    private fun PrivateAlbumFragment.onMediaListLoaded(o: Any?) {
        val mediaItemList: List<MediaItem>? = o as List<MediaItem>?
        if (mediaItemList != null) {
            privacyHint.visibility =
                if (PrivacyConfig.isHintEnabled() && mediaItemList.isNotEmpty()) View.VISIBLE else View.GONE
            mediaAdapter().setItems(mediaItemList)
            var imageCount = 0
            var videoCount = 0
            for (mediaItem in mediaItemList) {
                if (mediaItem is ImageItem) imageCount++
                else if (mediaItem is VideoItem) videoCount++
            }
            mediaAdapter().imageCount = imageCount
            mediaAdapter().videoCount = videoCount
            if (imageCount != 0 && videoCount == 0) {
                subTitle = getString(R.string.cgallery_album_tips_images, imageCount)
            } else if (imageCount == 0 && videoCount != 0) {
                subTitle = getString(R.string.cgallery_album_tips_videos, videoCount)
            } else subTitle = getString(R.string.cgallery_album_tips_all, imageCount, videoCount)
            noPhotosLayout().visibility = if (mediaItemList.isEmpty()) View.VISIBLE else View.GONE
        } else {
            privacyHint.visibility = View.GONE
        }
    }

    private fun SearchTimeFragment.onSearchResultChanged(o: Any?) {
        val searchResult = o as SearchResultItem?
        if (searchResult != null) {
            this.selectedItem = searchResult
            // The media are copied into a new list before sorting by MediaItem.COMPARATOR, so
            // searchResult.mMediaList keeps its own order while the adapter and selection use the
            // sorted copy.
            val list = ArrayList<MediaItem>()
            list.addAll(searchResult.mMediaList)
            if (list.isNotEmpty()) {
                Collections.sort(list, MediaItem.COMPARATOR)
                noPhotosLayout().visibility = View.GONE
            } else {
                noPhotosLayout().visibility = View.VISIBLE
            }
            mediaAdapter().setItems(list)
            val title = searchResult.mTitle
            if (title != null) {
                setTitle(title)
            }
            // The counts come from the result's mImageCount and mVideoCount, not from counting the
            // list. The subtitle rule matches the album screens.
            val imageCount = searchResult.mImageCount
            val videoCount = searchResult.mVideoCount
            mediaAdapter().imageCount = imageCount
            mediaAdapter().videoCount = videoCount
            if (imageCount != 0 && videoCount == 0) {
                subTitle = getString(R.string.cgallery_album_tips_images, imageCount)
            } else if (imageCount == 0 && videoCount != 0) {
                subTitle = getString(R.string.cgallery_album_tips_videos, videoCount)
            } else subTitle = getString(R.string.cgallery_album_tips_all, imageCount, videoCount)
            // Selection is rebuilt from selectedIndices against the sorted list. Indices outside 0
            // until list.size are dropped: indices 0, 4 and 9 on a 5-item list select items 0 and
            // 4. The controller view is updated only when at least one index existed.
            selectedItems.clear()
            if (selectedIndices.isNotEmpty()) {
                for (index in selectedIndices) {
                    if (index >= 0 && index < list.size) {
                        selectedItems.add(list[index])
                    }
                }
                selectedControllerView?.updateForItems(selectedItems)
            }
        }
    }

    /**
     * Follows the same flow as the search-time handler, with one difference. mediaList is sorted
     * in place, so the item's own list is reordered, and the selection indices below refer to that
     * sorted order.
     */
    private fun TimeLocationDetailFragment.onTimeLocationItemChanged(o: Any?) {
        val timeLocationItem = o as TimeLocationItem?
        if (timeLocationItem != null) {
            this.timeLocationItem = timeLocationItem
            val mediaList = timeLocationItem.mediaList
            if (mediaList.isNotEmpty()) {
                Collections.sort(mediaList, MediaItem.COMPARATOR)
                noPhotosLayout().visibility = View.GONE
            } else {
                noPhotosLayout().visibility = View.VISIBLE
            }
            mediaAdapter().setItems(mediaList)
            val title = timeLocationItem.title
            if (title != null) {
                setTitle(title)
            }
            val imageCount = timeLocationItem.imageCount
            val videoCount = timeLocationItem.videoCount
            mediaAdapter().imageCount = imageCount
            mediaAdapter().videoCount = videoCount
            if (imageCount != 0 && videoCount == 0) {
                subTitle = getString(R.string.cgallery_album_tips_images, imageCount)
            } else if (imageCount == 0 && videoCount != 0) {
                subTitle = getString(R.string.cgallery_album_tips_videos, videoCount)
            } else subTitle = getString(R.string.cgallery_album_tips_all, imageCount, videoCount)
            selectedItems.clear()
            if (selectedIndices.isNotEmpty()) {
                for (index in selectedIndices) {
                    if (index >= 0 && index < mediaList.size) {
                        selectedItems.add(mediaList[index])
                    }
                }
                selectedControllerView?.updateForItems(selectedItems)
            }
        }
    }

    /**
     * The result is kept as the selected item even when null. Only non-null results refresh the
     * preview and count.
     */
    private fun SearchResultFragment.onSearchResultChanged(o: Any?) {
        val searchResult = o as SearchResultItem?
        this.selectedItem = searchResult
        if (searchResult != null) {
            val mediaList = searchResult.mMediaList
            // At most the first 8 items form the preview: 12 items give indices 0 to 7, and 5
            // items are taken whole. subList returns a view, so the items are copied into
            // previewList before being published to SharedMediaHolder.
            val list = if (mediaList.size > 8) mediaList.subList(0, 8) else mediaList
            val previewList = ArrayList<MediaItem>()
            previewList.addAll(list)
            SharedMediaHolder.mediaItems.value = previewList
            // The count shown is the result's mCount, not the preview size, so 12 results still
            // show 12.
            resultCountView.text = String.format(getString(R.string.search_item_count), searchResult.mCount)
        }
    }

    private fun SearchMediaGridFragment.onMediaListLoaded(o: Any?) {
        // The value must be a non-null List<MediaItem>; a null would fail this cast.
        mediaAdapter().setItems(o as List<MediaItem>)
    }

    /**
     * A request already taken (null) is ignored. The same audio toggles pause and play, but only once
     * prepared, and selectedAudio is non-null there because it equals audio. A different audio
     * starts new playback.
     */
    private fun AudioPickerFragment.onAudioEvent(o: Any?) {
        val request = o as OnceValue<Audio?>
        val audio: Audio? = request.getValueOnce()
        if (audio != null) {
            if (this.selectedAudio == null) {
                playAudio(audio)
            } else if (this.selectedAudio == audio) {
                if (this.isPrepared) {
                    if (this.player.isPlaying) {
                        this.player.pause()
                        // The view model's playing flag is set only after the player has paused or
                        // started, so both show the same state.
                        viewModel.setPlaying(this.selectedAudio!!, false)
                    } else {
                        this.player.start()
                        viewModel.setPlaying(this.selectedAudio!!, true)
                    }
                }
            } else {
                playAudio(audio)
            }
        }
    }

    /**
     * Positions are on the whole timeline, and subtracting prevTotalDuration gives the position
     * inside the current draft item. Within 50000 of that item's length, the view resets. For
     * example, with prev 2,000,000 and an item spanning 1,000,000 to 4,000,000, the length is
     * 3,000,000, so a tick at 4,950,000 triggers and seeks to 2,050,000.
     */
    private fun BackgroundFragment.onPlaybackTick(o: Any?) {
        val it = (o as Long).toLong()
        val isCurrentItem =
            (it - prevTotalDuration) >= (draftItems[currentIndex].endPositionUs - draftItems[currentIndex].startPositionUs - 50000)
        if (isCurrentItem) {
            shareViewModel.setSize(false, true)
            calendar.timeInMillis = 0
            currentText.text = timeFormat.format(calendar.time)
            progressBar.progress = 0
            // Seeking to the item's start plus the 50000 margin moves the next ticks below the end
            // test, so the reset is not repeated on every tick.
            shareViewModel.setPosition(prevTotalDuration + 50000L)
        } else {
            val currentPosition = it - prevTotalDuration
            // Progress scales the in-item position to the bar's max using currentDuration:
            // 1,500,000 of 3,000,000 with max 100 gives 50. The label sets position / 1000 as the
            // calendar's milliseconds and formats it.
            val progress =
                (currentPosition.toFloat() / currentDuration * progressBar.max).toInt()
            progressBar.progress = progress
            calendar.timeInMillis = currentPosition / 1000
            currentText.text = timeFormat.format(calendar.time)
        }
    }

    /**
     * The item's length here is totalDuration rather than the draft item's bounds. The end test is
     * absolute: with prev 1,000,000 and totalDuration 2,000,000, a tick at 2,950,000 resets the
     * label and bar to 0 and seeks to 1,050,000.
     */
    private fun CanvasFragment.onPlaybackTick(o: Any?) {
        val it = (o as Long).toLong()
        val isCurrentItem = it >= (prevTotalDuration + totalDuration - 50 * 1000)
        if (isCurrentItem) {
            shareViewModel.setSize(false, true)
            calendar.timeInMillis = 0
            binding.tvCurrent.text = dateFormat.value.format(calendar.time)
            binding.sbProgress.progress = 0
            shareViewModel.setPosition(prevTotalDuration + 50 * 1000L)
        } else {
            val currentPosition = it - prevTotalDuration
            val progress =
                (currentPosition.toFloat() / totalDuration * binding.sbProgress.max).toInt()
            binding.sbProgress.progress = progress
            calendar.timeInMillis = currentPosition / 1000
            binding.tvCurrent.text = dateFormat.value.format(calendar.time)
        }
    }

    /**
     * Only the end is handled. Once the position reaches startTime + endTime - 50000, pendingSeek
     * is set and the play button deselected. Earlier ticks change nothing, and no seek is issued
     * here.
     */
    private fun CropFragment.onPlaybackTick(o: Any?) {
        val currentTime = (o as Long).toLong()
        if (currentTime >= (startTime + endTime - 50000)) {
            pendingSeek = true
            binding.ivPlay.isSelected = false
            shareViewModel.setSize(false, false)
        }
    }

    private fun EffectEditFragment.onPlaybackTick(o: Any?) {
        val absolutePositionUs = (o as Long).toLong()
        val draftItem = draftItems[currentIndex]
        // atTimelineEnd splits the end into two ticks. The tick that reaches the end only marks it
        // and settles any pending effect. A later tick, while the flag is still set, seeks to the
        // item start and posts an ExportRunnable on handler.
        if (atTimelineEnd) {
            // The item's start on the whole timeline: the earlier items plus the 50000 margin.
            // For example, prev 1,000,000 gives 1,050,000.
            shareViewModel.setPosition(prevTotalDuration + 50000)
            handler.post(ExportRunnable(this))
        } else {
            // The end test is the same relative check as in the other editors: the in-item
            // position must reach the item length minus 50000.
            if (absolutePositionUs - prevTotalDuration >= (draftItem.endPositionUs - draftItem.startPositionUs - 50000)) {
                atTimelineEnd = true
                shareViewModel.setSize(false, true)
                // A pending effect is closed at the item end, from where it started, reported to the
                // activity, and then editing controls are turned back on. The effect button is
                // enabled only while effects remain.
                if (effectPending) {
                    coverDecoration.getLastEffect()?.let {
                        // The stored end is on the timeline scale, item length plus
                        // prevTotalDuration: an item from 0 to 3,000,000 after prev 1,000,000
                        // gives 4,000,000.
                        val endUs = draftItem.endPositionUs - draftItem.startPositionUs + prevTotalDuration
                        it.originEndTimeUs = endUs
                    }
                    // The activity is notified only when it implements EditorCallbacks and an
                    // effect exists. The call passes that effect, 1, the timeline's total duration
                    // and the current item index.
                    if (activity is EditorCallbacks && coverDecoration.getLastEffect() != null) {
                        val totalDur = binding.sbTimeLine.getTimeLineTotalDuration()
                        (activity as EditorCallbacks).onEffectApplied(
                            coverDecoration.getLastEffect()!!,
                            1,
                            totalDur,
                            this.currentIndex
                        )
                    }
                    effectPending = false
                    binding.sbTimeLine.setTouchEventEnable(true)
                    binding.ibRevoke.isEnabled = coverDecoration.hasEffects()
                    binding.ivSources.isEnabled = true
                }
            } else {
                val currentPosition = absolutePositionUs - prevTotalDuration
                // While an effect is pending, its end follows the playhead; its start stays where
                // the press began.
                if (effectPending) {
                    coverDecoration.getLastEffect()?.let {
                        it.originEndTimeUs = currentPosition
                    }
                }
                // The timeline position is applied through a PlaybackPositionTask posted on
                // sbTimeLine rather than inline, so it runs after the current message.
                binding.sbTimeLine.post(PlaybackPositionTask(this, currentPosition))
                calendar.timeInMillis = currentPosition / 1000
                DateFormatHelper.setFormattedDate(calendar, dateFormatLazy, binding.tvCurrent)
            }
        }
    }

    /**
     * Uses the same end test, reset and progress scaling as the background editor, but reaches its
     * views through binding and formats with dateFormat.
     */
    private fun FilterFragment.onPlaybackTick(o: Any?) {
        val it = (o as Long).toLong()
        val isCurrentItem = it - prevTotalDuration >= (draftItems[currentIndex].endPositionUs - draftItems[currentIndex].startPositionUs - 50000)
        if (isCurrentItem) {
            shareViewModel.setSize(false, true)
            calendar.timeInMillis = 0
            binding.tvCurrent.text = dateFormat.format(calendar.time)
            binding.sbProgress.progress = 0
            shareViewModel.setPosition(prevTotalDuration + 50000L)
        } else {
            val currentPosition = it - prevTotalDuration
            val progress =
                (currentPosition.toFloat() / currentDuration * binding.sbProgress.max).toInt()
            binding.sbProgress.progress = progress
            calendar.timeInMillis = currentPosition / 1000
            binding.tvCurrent.text = dateFormat.format(calendar.time)
        }
    }

    /**
     * timeItems is replaced wholesale and the adapter refreshed before anything else. An empty
     * list leaves emptyLayout's visibility as it was and does nothing further.
     */
    private fun TimeFragment.onMediaListLoaded(o: Any?) {
        val timeItemList = o as List<TimeItem>
        timeItems.clear()
        timeItems.addAll(timeItemList)
        this.adapter.notifyDataSetChanged()
        if (timeItemList.isNotEmpty()) {
            emptyLayout.visibility = View.GONE
            // With a detail open, the loop looks for the previously selected entry. A match needs
            // the same itemType and, for type 3, the same dateTaken, and the first match wins.
            // With no match, or no selectedTimeItem, the shared media list is cleared and the
            // activity goes back.
            if (this.isDetailOpen) {
                var hasSelectedItem = false
                for (timeItem in timeItemList) {
                    val selectedItem = selectedTimeItem
                    if (selectedItem == null || timeItem.itemType != selectedItem.itemType) {
                        continue
                    }
                    if (timeItem.itemType == 3 && timeItem.dateTaken != selectedItem.dateTaken) {
                        continue
                    }
                    // For the time type, the match goes to TimeSelection. Otherwise GalleryState
                    // is updated only if the row is on screen as a TimeItemViewHolder, yet the
                    // entry still counts as found when it is not.
                    if (isTimeType) {
                        TimeSelection.timeSelection.value = timeItem
                    } else {
                        selectedPosition = timeItemList.indexOf(timeItem)
                        val holder = timeRecyclerView.findViewHolderForAdapterPosition(selectedPosition)
                        if (holder is TimeAdapter.TimeItemViewHolder) {
                            val itemType = timeItem.itemType
                            // Types 1 and 2 take one group from multipleData at the view's
                            // showingIndex, which is reset to 0 when past the end: index 3 with 2
                            // groups becomes 0. A single group always uses index 0. Types 0, 3 and
                            // 4 use data, and any other type gets an empty list.
                            val mediaItems: List<MediaItem>? = if (itemType != 0) {
                                if (itemType == 1 || itemType == 2) {
                                    if (timeItem.multipleData.size > 1) {
                                        if (holder.playView.showingIndex > timeItem.multipleData.size - 1) {
                                            holder.playView.showingIndex = 0
                                        }
                                        timeItem.multipleData[holder.playView.showingIndex]
                                    } else {
                                        timeItem.multipleData[0]
                                    }
                                } else if (itemType != 3 && itemType != 4) {
                                    emptyList()
                                } else {
                                    timeItem.data
                                }
                            } else {
                                timeItem.data
                            }
                            GalleryState.mediaItems.value = mediaItems?.toMutableList()
                            GalleryState.pathChanged.value = holder.playView.tvTitle.text.toString()
                            GalleryState.selectedPosition.value = holder.playView.showingIndex
                            GalleryState.sortOrder.value = timeItem
                            // The subtitle text is published only for non-zero item types.
                            if (timeItem.itemType != 0) {
                                GalleryState.titleChanged.value = holder.playView.tvSubTitle.text.toString()
                            }
                        }
                    }
                    hasSelectedItem = true
                    break
                }
                if (hasSelectedItem.not()) {
                    GalleryState.mediaItems.value = mutableListOf()
                    activity?.onBackPressed()
                }
                // This return skips the post below, so ExportRunnable is posted only when no
                // detail is open and the list is non-empty.
                return
            }
            timeRecyclerView.post(ExportRunnable(this))
        }
    }

    /**
     * The stored selectedPosition is checked against the refreshed groups. In range, it is
     * selected again. Out of range, the shared list is cleared, and a non-negative stale position
     * also goes back. For example, position 5 with 3 groups goes back, while -1 only clears.
     */
    private fun TimeExpandFragment.onTimeItemChanged(o: Any?) {
        dataList.clear()
        dataList.addAll((o as TimeItem).multipleData as List<List<MediaItem>>)
        this.adapter.notifyDataSetChanged()
        if (this.selectedPosition in 0..<dataList.size) {
            selectItem(this.selectedPosition)
        } else {
            GalleryLiveDataHolder.mediaItemsLiveData.setValue(emptyList())
            if (this.selectedPosition >= 0) {
                activity?.onBackPressed()
            }
        }
    }

    private fun TrimFragment.onPlaybackTick(o: Any?) {
        val it = (o as Long).toLong()
        // In mode 101, a position strictly between the two handles jumps playback to the right
        // handle. Near endTime, playback returns to the item start plus 50000. Otherwise, the bar
        // follows the position scaled by sourceDuration.
        if (rangeSeekBar.mode == 101) {
            val position = it - this.prevTotalDuration
            if (position > rangeSeekBar.leftProgress && position < rangeSeekBar.rightProgress) {
                seekBar.progress =
                    ((rangeSeekBar.rightProgress.toFloat() / this.sourceDuration) * seekBar.max).toInt()
                shareViewModel.setPosition(this.prevTotalDuration + rangeSeekBar.rightProgress)
                shareViewModel.setSize(true, false)
            } else if (position > this.endTime - 50000) {
                shareViewModel.setSize(false, true)
                shareViewModel.setPosition(this.prevTotalDuration + 50000L)
                seekBar.progress = 0
            } else {
                seekBar.progress =
                    ((position.toFloat() / this.sourceDuration) * seekBar.max).toInt()
            }
        } else if ((it - this.prevTotalDuration) >= (rangeSeekBar.rightProgress - 50000)) {
            shareViewModel.setSize(false, true)
            shareViewModel.setPosition(this.prevTotalDuration + rangeSeekBar.leftProgress + 50000L)
            seekBar.progress =
                ((rangeSeekBar.leftProgress.toFloat() / this.sourceDuration) * seekBar.max).toInt()
        } else if ((it - this.prevTotalDuration) >= rangeSeekBar.leftProgress) {
            seekBar.progress =
                (((it - this.prevTotalDuration).toFloat() / this.sourceDuration) * seekBar.max).toInt()
        }
    }

    private fun VolumeFragment.onPlaybackTick(o: Any?) {
        // The current item's start is recomputed by summing the lengths of earlier volumeItems:
        // lengths of 2,000,000 and 3,000,000 before index 2 give 5,000,000.
        var preItemDuration = 0L
        for (i in 0..<currentIndex) {
            preItemDuration += (volumeItems[i].endPositionUs - volumeItems[i].startPositionUs)
        }
        // The tick is compared on the whole timeline against that start plus the item length minus
        // 50000. Only at the end does it seek to the start plus 50000 and call setSize(true,
        // false). Other ticks do nothing.
        val isCurrentItem = (o as Long) >= (volumeItems[currentIndex].endPositionUs - volumeItems[currentIndex].startPositionUs - 50000 + preItemDuration)
        if (isCurrentItem) {
            shareViewModel.setPosition(50000 + preItemDuration)
            shareViewModel.setSize(true, false)
        }
    }

    private fun MediaListFragment<*>.onProgressChanged(o: Any?) {
        // Progress updates are ignored unless select mode is active, so the dialog is never opened
        // outside it.
        if (this.isSelectModeActive()) {
            val progressData = (o as ProgressData)
            // ProgressData's isFinished is set when the work starts and isPaused when it ends
            // (HomeViewModel's progress callback).
            val isStarted = progressData.isFinished
            if (isStarted) {
                mProgressbar.max = progressData.totalCount
                mProgressbar.progress = 0
                mDialogCount.text = "0" + " / " + progressData.totalCount
                mDialog.show()
                // The dialog's content view is set only the first time it is shown, tracked by
                // isDialogContentSet, so later runs reuse mDialogView.
                if (!this.isDialogContentSet) {
                    this.isDialogContentSet = true
                    mDialog.setContentView(mDialogView)
                }
            } else {
                // At the end, select mode is left and the dialog closed. Between start and end,
                // the counts change only while the dialog is showing: 3 done of 10 shows "3 / 10".
                val isFinished = progressData.isPaused
                if (isFinished) {
                    this.exitSelectMode()
                    if (mDialog.isShowing) mDialog.dismiss()
                } else {
                    if (mDialog.isShowing) {
                        mProgressbar.progress = progressData.processedCount
                        mDialogCount.text =
                            progressData.processedCount.toString() + " / " + progressData.totalCount
                    }
                }
            }
        }
    }

    private fun MainActivity.onStickerListLoaded(o: Any?) {
        // A null list leaves the sticker section as it was. A non-null list, even an empty one,
        // shows the layout, title and divider, submits the list to mStickerAdapter and posts
        // StickerPanelTask on the main looper, so the task runs after the current message.
        val stickerList = o as List<Nothing>?
        if (stickerList != null) {
            mBinding.stickerLayout.visibility = View.VISIBLE
            mBinding.stickerTitle.visibility = View.VISIBLE
            mBinding.stickerDivider.visibility = View.VISIBLE
            mStickerAdapter.submitList(stickerList)
            Handler(Looper.getMainLooper()).post(StickerPanelTask(this))
        }
    }

    /**
     * albumItems is cleared and refilled in place, and then the adapter is notified to redraw.
     */
    private fun MediaPickerFragment.onMediaListLoaded(o: Any?) {
        val list = o as List<AlbumItem>
        this.albumItems.clear()
        this.albumItems.addAll(list)
        this.adapter.notifyDataSetChanged()
    }

    private fun SelectFragment.onPopupAlbumsLoaded(o: Any?) {
        val popAlbumList = o as List<AlbumItem>
        // hasItems records whether any album came back, and is set before the adapter is built or
        // refreshed.
        this.hasItems = popAlbumList.isNotEmpty()
        // The adapter is created once and shares albumItems. Clearing and refilling that list and
        // then notifying is what refreshes it.
        if (this.albumAdapter == null) {
            // Rows follow the screen's background (1 is black) and count the type on show.
            val adapter = PopupAlbumAdapter(this.albumItems, this.albumListener, this.backgroundColorType, this.selectType)
            this.albumAdapter = adapter
            popupList.adapter = adapter
        }
        this.albumItems.clear()
        this.albumItems.addAll(popAlbumList)
        this.albumAdapter!!.notifyDataSetChanged()
        // isFirstLoad limits the ExportRunnable post on popupList to the first load; later loads
        // only refresh the rows.
        if (this.isFirstLoad) {
            this.isFirstLoad = false
            popupList.post(ExportRunnable(this))
        }
    }

    /**
     * A null list changes nothing. The selection is rebuilt from the callback's selected items:
     * each is looked up in the new list and its index kept. Items no longer present stay in
     * selectedItems but get no index. Without a callback, both selection lists stay empty.
     */
    private fun MediaPickerFragment2.onMediaListLoaded(o: Any?) {
        val mediaList = o as MutableList<MediaItem>?
        if (mediaList != null) {
            this.noPhotosLayout().visibility = if (mediaList.isEmpty()) View.VISIBLE else View.GONE
            selectedIndices.clear()
            selectedItems.clear()
            val callback = this.callback
            if (callback != null) {
                selectedItems.addAll(callback.getSelectedItems())
                selectedItems.forEach { selectedItem ->
                    val index = mediaList.indexOf(selectedItem)
                    if (index >= 0) selectedIndices.add(index)
                }
            }
            // The items are set last, after selectedIndices has been rebuilt for the new list.
            mediaAdapter().setItems(mediaList)
        }
    }

    private fun PhotosBottomFragment.onMediaListLoaded(o: Any?) {
        val dataList = o as MutableList<DatedItem>
        val datedList: ArrayList<DatedItem> = ArrayList<DatedItem>()
        // The two counts come from the repository, not from the loaded list, and are stored on the
        // adapter before the header reads them.
        this.mediaAdapter().imageCount = this.galleryViewModel().repository.countMedia()
        this.mediaAdapter().videoCount = this.galleryViewModel().repository.getItemCount()

        // The header takes the first item's date when one exists. It shifts every adapter
        // position by one.
        if (this.photosContainBottom) {
            val headerItem = FlaggedDatedItem(
                this.mediaAdapter().imageCount,
                this.mediaAdapter().videoCount,
                this.dragEnabled && !this.swipeEnabled
            )
            if (dataList.isNotEmpty()) {
                headerItem.dateAdded = dataList[0].dateAdded
            }
            datedList.add(headerItem)
        }

        datedList.addAll(dataList)
        this.mediaAdapter().setItems(datedList)

        // The fast-scroll update is skipped when this fragment is also a MediaPickerFragment2.
        // When it runs, it sees the header-shifted list the adapter received.
        if (this !is MediaPickerFragment2) {
            this.fastScrollHelper().update(datedList)
        }
        // BottomAdapter is created once and added to gridLayoutManager, and later loads reuse it.
        // If gridLayoutManager is null, the adapter is still stored but not added, and it is not
        // added on later loads either.
        if (this.photosContainBottom && this.bottomAdapter == null) {
            val adapter = BottomAdapter()
            bottomAdapter = adapter
            this.gridLayoutManager?.addAdapter(adapter)
        }
    }
}
