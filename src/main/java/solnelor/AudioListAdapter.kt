/*
 * Binds Audio rows for a ListAdapter whose diffing treats items as the same by id and local path.
 * How a row looks comes from three pieces of adapter state: playState and loading, both set from
 * outside, and the downloading set kept by setDownloading. Changing playState or loading does not
 * redraw any row by itself, so the caller must notify the adapter. For remote lists the visibility
 * of the use and download buttons is left to AudioBindJob, which runs in the owner's lifecycle
 * scope. Taps on a row or its buttons go to one Listener.
 */
package solnelor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.editor.ui3.AudioItemBinding
import com.bumptech.glide.Glide
import com.fenvaro.videoeditor.vo.Audio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The music list: the bundled recommendations (remote, downloaded on demand) or the device's own
 * music. A row plays its music when tapped; its "use" button hands the music to the editor; a
 * recommendation that is not on the device whole (checked by MD5) offers a download button instead.
 */
class AudioListAdapter(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val isRemoteAudio: Boolean
) : ListAdapter<Audio, AudioListAdapter.AudioViewHolder>(AudioDiff()) {

    /**
     * Each method gets the row's Audio; download and play also get the adapter position at the
     * moment of the tap.
     */
    interface Listener {
        fun onEditAudio(audio: Audio?)
        fun onDownloadAudio(audio: Audio?, position: Int)
        fun onPlayAudio(audio: Audio?, position: Int)
    }

    /** The music last asked to play and whether it is playing. */
    @JvmField
    var playState: Pair<Audio, Boolean>? = null

    /** True while the music of playState is being prepared. */
    @JvmField
    var loading = false

    /**
     * Audios now downloading; membership follows Audio's equals and hashCode and survives new list
     * submissions.
     */
    private val downloading = HashSet<Audio>()
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setDownloading(audio: Audio?, isDownloading: Boolean) {
        // A null audio changes nothing.
        audio ?: return
        if (isDownloading) downloading.add(audio) else downloading.remove(audio)
        // indexOf also uses equals; an audio not in the current list only updates the set, and no
        // row is redrawn.
        val index = currentList.indexOf(audio)
        if (index >= 0) notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder =
        AudioViewHolder(AudioItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        val audio = getItem(position)
        val binding = holder.binding
        binding.tvTitle.text = audio.title
        // Duration is in microseconds: 125,000,000 µs is 125 s, shown as 02:05. Minutes are not
        // capped, so an hour shows as 60:00.
        val seconds = TimeUnit.MICROSECONDS.toSeconds(audio.duration)
        binding.tvDuration.text = String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)
        // A local cover wins over the URL; when both are empty, Glide is given null instead of an
        // empty string.
        val cover = audio.coverPath.ifEmpty { audio.coverUrl }
        Glide.with(context).load(cover.ifEmpty { null }).into(binding.ivCover)
        val state = playState
        // A row is current only when its audio equals the one in playState, and its play icon is
        // selected only if that audio is also playing.
        val current = state != null && state.first == audio
        binding.ivPlayState.isSelected = current && state!!.second
        // Set before the when, so the downloading branch can still turn the spinner on whatever
        // the play state.
        binding.pbLoading.visibility = if (current && loading) View.VISIBLE else View.GONE
        when {
            downloading.contains(audio) -> {
                binding.matchView.visibility = View.INVISIBLE
                binding.mismatchView.visibility = View.INVISIBLE
                binding.pbLoading.visibility = View.VISIBLE
            }
            // Remote rows leave the button visibility to AudioBindJob, launched on the IO
            // dispatcher, so binding returns before that job runs.
            isRemoteAudio -> lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { AudioBindJob(audio, binding) }
            else -> {
                // Device music needs no download, so only the use button shows.
                binding.matchView.visibility = View.VISIBLE
                binding.mismatchView.visibility = View.GONE
            }
        }
    }

    inner class AudioViewHolder(val binding: AudioItemBinding) : RecyclerView.ViewHolder(binding.root),
        View.OnClickListener {
        init {
            // One listener serves the row and both buttons; onClick tells them apart by the
            // clicked view.
            binding.root.setOnClickListener(this)
            binding.matchView.setOnClickListener(this)
            binding.mismatchView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The position is read at tap time. It is NO_POSITION while the item is being removed
            // or the list is laid out anew, and then the tap is dropped.
            val position = bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val audio = getItem(position)
            when (v) {
                binding.matchView -> listener?.onEditAudio(audio)
                // A second tap while the audio is downloading does not ask for another download.
                binding.mismatchView -> if (!downloading.contains(audio)) listener?.onDownloadAudio(audio, position)
                else -> listener?.onPlayAudio(audio, position)
            }
        }
    }

    private class AudioDiff : DiffUtil.ItemCallback<Audio>() {
        /**
         * An entry whose local path changes counts as a different item, so DiffUtil treats it as a
         * removal plus an insertion rather than a change.
         */
        override fun areItemsTheSame(oldItem: Audio, newItem: Audio) = oldItem.id == newItem.id && oldItem.localPath == newItem.localPath
        /**
         * Only the title is compared beyond identity, so a change to cover or duration alone does
         * not rebind the row.
         */
        override fun areContentsTheSame(oldItem: Audio, newItem: Audio) = areItemsTheSame(oldItem, newItem) && oldItem.title == newItem.title
    }
}
