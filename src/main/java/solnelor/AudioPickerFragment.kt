/*
 * Hosts the music picker: two tabs of AudioListFragment pages, close and done buttons, and one
 * looping MediaPlayer that previews the chosen track. Play requests arrive through playRequestLive
 * of the activity-scoped AudioPlayViewModel. playAudio picks a local file or the download URL, and
 * playPath prepares the player asynchronously. onPrepared starts playback only while the fragment
 * is resumed, and both it and onPause report the state through setPlaying, so list pages can
 * follow it. The player is released in onDestroy and must not be touched afterwards.
 */
package solnelor

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.player2.PlayerHolder
import app.gallery.dialog.TaggedObserver
import app.util.NetworkUtils
import androidx.viewbinding.ViewBindings
import com.fenvaro.videoeditor.vo.Audio
import com.google.android.material.tabs.TabLayout
import editor2.BackPressFragment
import editor2.EditorCallbacks
import java.io.File
import videoeditor.trimmer.videoeffects.glitch.R

class AudioPickerFragment : BackPressFragment(), View.OnClickListener, MediaPlayer.OnPreparedListener {
    lateinit var binding: PlayerHolder
    /**
     * Created with the fragment rather than its view, so one player outlives view recreation and
     * is released only in onDestroy.
     */
    val player = MediaPlayer().apply {
        isLooping = true
        setOnPreparedListener(this@AudioPickerFragment)
    }
    private val completionListener = PlaybackCompletionListener(this)
    lateinit var viewModel: AudioPlayViewModel
    @JvmField
    var selectedAudio: Audio? = null
    /**
     * Cleared in playPath before the player is reset and set in onPrepared, so pause is never sent
     * to a player that is still idle or preparing.
     */
    var isPrepared = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_audio, container, false)

        binding = PlayerHolder(
            view as ConstraintLayout,
            ViewBindings.findChildViewById<View>(view, R.id.iv_close) as AppCompatImageView?
                ?: missingView(view, R.id.iv_close),
            ViewBindings.findChildViewById<View>(view, R.id.iv_done) as AppCompatImageView?
                ?: missingView(view, R.id.iv_done),
            ViewBindings.findChildViewById<View>(view, R.id.tab_audio) as TabLayout?
                ?: missingView(view, R.id.tab_audio),
            ViewBindings.findChildViewById<View>(view, R.id.vp_audio) as androidx.viewpager.widget.ViewPager?
                ?: missingView(view, R.id.vp_audio)

        )
        return binding.primary as View
    }

    private fun missingView(view: View, id: Int): Nothing {
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onDestroy() {
        super.onDestroy()
        // stop and reset bring the player to the idle state before release; after release this
        // MediaPlayer cannot be reused.
        player.stop()
        player.reset()
        player.release()
    }

    override fun onPause() {
        super.onPause()
        // A player still preparing is left alone here, and it will not start later, because
        // onPrepared checks isResumed.
        if (isPrepared) {
            player.pause()
            selectedAudio?.let { viewModel.setPlaying(it, false) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (binding.quinary as ViewPager).adapter = TabAdapter(childFragmentManager)
        (binding.quaternary as TabLayout).setupWithViewPager(binding.quinary as ViewPager)
        (binding.secondary as AppCompatImageView).setOnClickListener(this)
        (binding.tertiary as AppCompatImageView).setOnClickListener(this)
        viewModel = ViewModelProvider(
            requireActivity(),
            AudioPlayFactory()
        ).get(AudioPlayViewModel::class.java)
        // Observed with the view lifecycle, so requests are delivered only while the view is at
        // least started.
        viewModel.playRequestLive.observe(viewLifecycleOwner, TaggedObserver(this))

    }

    override fun onBackPressed() {
        activity?.let {
            if (it is EditorCallbacks) {
                // Back press and the close button make the same call with the same music id.
                it.onFilterSelected(R.id.tv_music)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close -> activity?.let {
                if (it is EditorCallbacks) {
                    it.onFilterSelected(R.id.tv_music)
                }
            }
            R.id.iv_done -> activity?.let {
                if (it is EditorCallbacks) {
                    // Done calls onItemRemoved instead of onFilterSelected, with the same music
                    // id.
                    it.onItemRemoved(R.id.tv_music)
                }
            }
        }
    }

    override fun onPrepared(mp: MediaPlayer) {
        isPrepared = true
        // A track that finishes preparing while the screen is paused waits for a tap to play.
        if (!isResumed) return
        // Example: a track tapped while resumed prepares, starts and reports true; one that
        // finishes preparing in the background only sets isPrepared and stays silent.
        mp.start()
        selectedAudio?.let { viewModel.setPlaying(it, true) }
    }

    inner class TabAdapter(fm: FragmentManager?) :
        FragmentPagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val tabTitles = arrayOf(
            requireContext().getString(R.string.fenvaro_recommend),
            requireContext().getString(R.string.music_local)
        )

        override fun getItem(position: Int): Fragment {
            val fragment: Fragment
            // Position 0 is the recommended remote list, and every other position is the local
            // list; with two titles that is position 1.
            if (position == 0) {
                fragment = AudioListFragment()
                val bundle = Bundle()
                bundle.putBoolean("is_remote_audio", true)
                fragment.arguments = bundle
            } else {
                fragment = AudioListFragment()
                val bundle = Bundle()
                bundle.putBoolean("is_remote_audio", false)
                fragment.arguments = bundle
            }
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabTitles[position]
        }

        override fun getCount(): Int {
            // The count follows the titles array, so a new tab needs both a title and a matching
            // getItem branch.
            return tabTitles.size
        }
    }

    fun playPath(path: String?) {
        // The flag drops first, so an onPause arriving mid-prepare skips pause; stop and reset
        // then return the player to idle before the new source is set.
        isPrepared = false
        player.stop()
        player.reset()
        player.setDataSource(path)
        // prepareAsync returns at once, and playback begins later in onPrepared.
        player.prepareAsync()
        player.setOnCompletionListener(completionListener)
    }

    fun playAudio(audio: Audio) {
        // Local copy first: an existing localPath plays even offline. A missing file while offline
        // only shows a toast and leaves selectedAudio and the current track unchanged. A missing
        // file while online streams downloadUrl.
        val file = File(audio.localPath)
        if (file.exists()) {
            this.selectedAudio = audio
            playPath(audio.localPath)
        } else if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            Toast.makeText(requireContext(), R.string.base_network_unavailable, Toast.LENGTH_SHORT)
                .show()
        } else {
            this.selectedAudio = audio
            playPath(audio.downloadUrl)
        }
    }

    companion object {
        /**
         * Holds the canonical name of this class; Java types it as a nullable String.
         */
        val TAG = AudioPickerFragment::class.java.canonicalName
    }
}
