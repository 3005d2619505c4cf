/*
 * Shows one page of audio tracks: the recommended remote list or the device's local list, chosen
 * by the is_remote_audio argument read in onCreate. onCreateView inflates and binds the layout.
 * onViewCreated then builds the adapter, registers this fragment as its listener and starts
 * observing the shared play state and the chosen track list. Taps come back through the Listener
 * methods: play posts a request into the activity-scoped AudioPlayViewModel, download runs only
 * when the network is available, and edit hands the track to the hosting activity when it
 * implements EditorCallbacks.
 */
package solnelor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.player2.PlayerHolder
import app.editor4.ThemeViewModel
import app.editor4.ThemeViewModelFactory
import app.filter.OnceValue
import app.util.NetworkUtils
import androidx.lifecycle.liveData
import androidx.viewbinding.ViewBindings
import app.mediastore.downloadAudio
import app.mediastore.localAudioList
import app.mediastore.recommendAudioList
import com.fenvaro.videoeditor.vo.Audio
import editor2.EditorCallbacks
import videoeditor.trimmer.videoeffects.glitch.R

class AudioListFragment : Fragment(), AudioListAdapter.Listener {
    lateinit var binding: PlayerHolder
    private var isRemoteAudio = false
    lateinit var viewModel: AudioPlayViewModel
    lateinit var editorViewModel: ThemeViewModel
    var playRequested = false
    lateinit var adapter: AudioListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // With no arguments or no key the flag stays false, so the page falls back to the
            // local list.
            isRemoteAudio = args.getBoolean("is_remote_audio", false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_audio_list, container,  /*attachToRoot*/false)

        // Each lookup either yields the typed child or throws through missingView, so binding is
        // complete before onViewCreated reads it.
        binding = PlayerHolder(
            v as ConstraintLayout,
            ViewBindings.findChildViewById<View>(v, R.id.empty_group) as Group?
                ?: missingView(v, R.id.empty_group),
            ViewBindings.findChildViewById<View>(v, R.id.iv_no_music) as AppCompatImageView?
                ?: missingView(v, R.id.iv_no_music),
            ViewBindings.findChildViewById<View>(v, R.id.rv_audio) as RecyclerView?
                ?: missingView(v, R.id.rv_audio),
            ViewBindings.findChildViewById<View>(v, R.id.tv_no_music) as AppCompatTextView?
                ?: missingView(v, R.id.tv_no_music)

        )
        return binding.primary as View
    }

    /**
     * Returning Nothing lets this sit on the right side of the elvis lookups, so the casts stay
     * non-null; the message names the resource so a layout mismatch is easy to find.
     */
    private fun missingView(view: View, id: Int): Nothing {
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onEditAudio(audio: Audio?) {
        if (activity != null) {
            // Hosts that do not implement EditorCallbacks drop the edit request without any
            // feedback.
            if (activity is EditorCallbacks) {
                (activity as EditorCallbacks?)!!.onAudioSelected(audio, 1)
            }
        }
    }

    override fun onDownloadAudio(audio: Audio?, position: Int) {
        // When offline, a short toast is shown and the method returns before any download starts
        // or the row is marked.
        if (!NetworkUtils.isNetworkAvailable(requireContext())) {
            Toast.makeText(requireContext(), R.string.base_network_unavailable, Toast.LENGTH_SHORT)
                .show()
            return
        }
        // The liveData block starts running once it is observed, and it is tied to
        // viewLifecycleOwner, so results are delivered only while this page's view exists.
        liveData { downloadAudio(audio!!) }.observe(viewLifecycleOwner, AudioChangeObserver(this, 4))
        adapter.setDownloading(audio, true)
    }

    override fun onPlayAudio(audio: Audio?, position: Int) {
        // The flag is raised before setValue because setValue notifies active observers
        // synchronously, and they may already read it.
        playRequested = true
        viewModel.playRequest.setValue(OnceValue(audio))
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        (binding.quaternary as RecyclerView).setHasFixedSize(true)
        // The adapter takes the view lifecycle owner, so it is built here rather than in onCreate;
        // the listener is attached right after so taps reach this fragment.
        adapter = AudioListAdapter(requireContext(), viewLifecycleOwner, isRemoteAudio)
        (binding.quaternary as RecyclerView).adapter = adapter
        adapter.setListener(this)
        // Scoping to the activity gives this page and AudioPickerFragment the same
        // AudioPlayViewModel instance, which is how play requests and play state pass between
        // them.
        viewModel = ViewModelProvider(
            requireActivity(),
            AudioPlayFactory()
        ).get(AudioPlayViewModel::class.java)
        viewModel.playState.observe(viewLifecycleOwner, AudioChangeObserver(this, 0))
        viewModel.currentAudioLive.observe(viewLifecycleOwner, AudioChangeObserver(this, 1))
        editorViewModel = ViewModelProvider(
            requireActivity(),
            ThemeViewModelFactory(requireActivity().application)
        ).get(ThemeViewModel::class.java)
        // Each page observes only one list source: the recommended list on the remote tab, the
        // local list otherwise.
        if (isRemoteAudio) {
            (binding.secondary as Group).visibility = View.GONE
            editorViewModel.repository.recommendAudioList().observe(viewLifecycleOwner, AudioChangeObserver(this, 2))
        } else {
            editorViewModel.repository.localAudioList().observe(viewLifecycleOwner, AudioChangeObserver(this, 3))
        }
    }
}
