/*
 * Screen shown after a video export, which follows the export and then lets the user play, share
 * or leave. onCreateView looks up every required child of fragment_share and packs them into an
 * EditorViewBindings, whose slots the private getters read back with casts. onViewCreated loads a
 * banner ad, takes both view models from the activity scope and observes four LiveData streams
 * through ExportStateObserver, each with its own kind number. Back presses and the back icon both
 * go through handleBackPressed, which leaves directly only when exportState is 3. The share button
 * turns videoPath into a URI for a send chooser.
 */
package app.preview

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.FileProvider
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import app.dialog2.DialogClickListener
import app.editor.ui3.EditorViewBindings
import app.editor4.EditorStateViewModel
import app.editor4.EditorViewModelFactory
import app.editor4.ThemeViewModel
import app.editor4.ThemeViewModelFactory
import com.google.android.gms.ads.AdView
import net.fenvaro.android.xmlparser.ads.AdsHelper
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import videoeditor.trimmer.videoeffects.glitch.R

class ShareFragment : Fragment(), View.OnClickListener {
    /**
     * Set in onCreateView; every view getter below reads it, so none of them may run before the
     * view is created.
     */
    lateinit var binding: EditorViewBindings
    lateinit var shareViewModel: EditorStateViewModel
    lateinit var editorViewModel: ThemeViewModel
    /**
     * Play and share do nothing while this is null or empty; nothing in this class assigns it.
     */
    @JvmField
    var videoPath: String? = null

    /**
     * Banner returned by AdsHelper in onViewCreated; onDestroy destroys it and empties the ad
     * container.
     */
    var adView: AdView? = null

    /**
     * Holds the most recent confirmation dialog opened by handleBackPressed.
     */
    @JvmField
    var dialog: AlertDialog? = null

    @JvmField
    var isReverse = false

    /**
     * Starts at -1; only the value 3 lets a back press leave without the confirmation dialog.
     */
    @JvmField
    var exportState = -1

    @JvmField
    var atomicFlag = AtomicBoolean(false)

    // The share screen's views in the binding's slots (kind 2).
    private val btnShare get() = binding.scale as AppCompatButton
    private val ibPlay get() = binding.extraTwo as AppCompatImageButton
    private val ivBack get() = binding.pivot as AppCompatImageView
    private val ivHome get() = binding.translation as AppCompatImageView
    private val layoutAd get() = binding.alpha as FrameLayout
    private val layoutVideoContent get() = binding.extraFour as ConstraintLayout
    /**
     * The callback is registered with this fragment as its lifecycle owner, so back presses reach
     * it only while the fragment is started, and it is dropped when the fragment is destroyed.
     * Because it is enabled from the start, it replaces the default back handling.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(this, callback)
    }

    /**
     * isReverse stays false when no arguments were supplied, as with an instance not built through
     * newInstance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            isReverse = args.getBoolean("is_reverse")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_share, container, false)
        // missingId holds the id of the child being looked up, reported if it is absent
        var missingId = R.id.btn_share
        val btnShare = ViewBindings.findChildViewById<AppCompatButton>(view, R.id.btn_share)
        if (btnShare != null) {
            missingId = R.id.guideline
            val guideline = ViewBindings.findChildViewById<Guideline>(view, R.id.guideline)
            if (guideline != null) {
                missingId = R.id.ib_play
                val ibPlay = ViewBindings.findChildViewById<AppCompatImageButton>(view, R.id.ib_play)
                if (ibPlay != null) {
                    missingId = R.id.iv_back
                    val ivBack = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_back)
                    if (ivBack != null) {
                        missingId = R.id.iv_home
                        val ivHome = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_home)
                        if (ivHome != null) {
                            missingId = R.id.iv_video
                            val ivVideo = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.iv_video)
                            if (ivVideo != null) {
                                missingId = R.id.layout_ad
                                val layoutAd = ViewBindings.findChildViewById<FrameLayout>(view, R.id.layout_ad)
                                if (layoutAd != null) {
                                    // The layout's root must be a ConstraintLayout; this cast
                                    // throws otherwise, before pb_export is even looked up.
                                    val root = view as ConstraintLayout
                                    missingId = R.id.pb_export
                                    val pbExport =
                                        ViewBindings.findChildViewById<ContentLoadingProgressBar>(view, R.id.pb_export)
                                    if (pbExport != null) {
                                        missingId = R.id.tv_progress
                                        val tvProgress =
                                            ViewBindings.findChildViewById<AppCompatTextView>(view, R.id.tv_progress)
                                        if (tvProgress != null) {
                                            // The root view is passed twice, in the first and
                                            // ninth positions.
                                            binding = EditorViewBindings(
                                                root, btnShare, guideline, ibPlay, ivBack, ivHome,
                                                ivVideo, layoutAd, root, pbExport, tvProgress
                                            )
                                            return binding.root as View
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returns null. For example, if iv_home is absent, missingId still
        // holds R.id.iv_home, so the message names that id's full resource name.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The ad container is cleared only when a banner was created. binding stays set after the view
     * is gone, so layoutAd can still be read here.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView?.destroy()
            layoutAd.removeAllViews()
        }
    }

    /**
     * Both view models come from the activity's ViewModelProvider, so other screens in the same
     * activity share these instances. Observing with viewLifecycleOwner ties each observer to this
     * view and removes it when the view is destroyed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adView = AdsHelper.getInstance().loadBannerAd(
            requireContext(), layoutAd, -1, false, null
        )
        // INVISIBLE rather than GONE keeps the back icon's space in the layout in reverse mode.
        ivBack.visibility = if (isReverse) View.INVISIBLE else View.VISIBLE
        val activity = requireActivity()
        // Init EditorViewModel
        editorViewModel = ViewModelProvider(
            requireActivity(), ThemeViewModelFactory(activity.application)
        )[ThemeViewModel::class.java]
        // Init EditorStateViewModel
        shareViewModel = ViewModelProvider(
            requireActivity(), EditorViewModelFactory()
        )[EditorStateViewModel::class.java]

        // Each ExportStateObserver receives this fragment and a kind number from 0 to 3, one per
        // stream.
        shareViewModel.progressTrigger.observe(viewLifecycleOwner, ExportStateObserver(this, 0))

        shareViewModel.titleTrigger.observe(viewLifecycleOwner, ExportStateObserver(this, 1))

        editorViewModel.pathEvent.observe(viewLifecycleOwner, ExportStateObserver(this, 2))
        editorViewModel.nameValid.observe(viewLifecycleOwner, ExportStateObserver(this, 3))

        layoutVideoContent.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        ivHome.setOnClickListener(this)
        ibPlay.setOnClickListener(this)
    }

    /**
     * Called both for the system back press and for the back icon.
     */
    fun handleBackPressed() {
        // With exportState at 3 the screen is left. Reverse mode finishes the whole activity;
        // otherwise the shared state is reset before this fragment is popped, and isAdded guards
        // parentFragmentManager, which throws when the fragment is detached.
        if (exportState == 3) {
            if (isReverse) {
                activity?.finish()
            } else {
                shareViewModel.reset()
                if (isAdded) {
                    parentFragmentManager.popBackStack()
                }
            }
        } else {
            // Any other state shows a confirmation dialog: cancel only closes it, while OK hands
            // this fragment to DialogClickListener.
            val builder = AlertDialog.Builder(requireActivity(), R.style.Dialog_Export_Cancel)
            builder.setTitle(R.string.fenvaro_warning)
            builder.setMessage(R.string.video_editor_cancel_save_video_context)
            dialog = builder.setNegativeButton(
                android.R.string.cancel,
                DismissClickListener.CLOSE_ON_CLICK
            )
                .setPositiveButton(android.R.string.ok, DialogClickListener(this)).show()
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.iv_back) {
            handleBackPressed()
            return
        }
        if (id == R.id.iv_home) {
            val activity = activity
            if (activity != null) {
                // The action is the package name plus ".MAIN", so for package a.b the intent's
                // action is a.b.MAIN.
                val actionMain: String = "${activity.packageName}.MAIN"
                val intent = Intent(actionMain)
                activity.startActivity(intent)
            }
        } else if (id == R.id.ib_play) {
            // A null or empty path ends the click with nothing opened.
            if (videoPath == null || TextUtils.isEmpty(videoPath)) {
                return
            }
            val videoPath: String = this.videoPath ?: return
            var preview = PreviewFragment.newInstance(videoPath)
            var transaction = parentFragmentManager.beginTransaction()
            // The preview is added inside layout_video_content on top of the current content and
            // put on the back stack, so back removes it first.
            transaction.add(R.id.layout_video_content, preview, PreviewFragment.TAG)
            transaction.addToBackStack(PreviewFragment.TAG)
            transaction.commit()
        } else if (id == R.id.btn_share) {
            if (!TextUtils.isEmpty(videoPath)) {
                val context = requireContext()
                val file = File(videoPath ?: return)
                val title: String = getString(R.string.share_on)
                val share = Intent("android.intent.action.SEND")
                var uri: Uri? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val videoPath: String = file.absolutePath
                    val cursor = context.contentResolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf(
                            MediaStore.Video.Media._ID
                        ), MediaStore.Video.Media.DATA + "=?", arrayOf(videoPath), null
                    )
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // For a matching row with _ID 42, the URI becomes EXTERNAL_CONTENT_URI
                            // with /42 appended.
                            val id: Int =
                                cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
                            val number: Long = id.toLong()
                            uri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, number
                            )
                        }
                        cursor.close()
                    }
                    if (uri == null) {
                        val packageName = try {
                            context.packageName
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                        // The authority is the package name followed by ".fileProvider".
                        uri = FileProvider.getUriForFile(context, "$packageName.fileProvider", file)
                    }
                    if (uri == null) {
                        val values = ContentValues()
                        values.put(MediaStore.Video.Media.DATA, videoPath)
                        uri = context.contentResolver.insert(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values
                        )
                    }
                    // Lets the receiving app read the content URI through this intent.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    // Below API 24, a plain file URI is shared.
                    uri = Uri.fromFile(file)
                }
                share.putExtra(Intent.EXTRA_STREAM, uri)
                share.type = "video/*"
                val shareTitle: Intent = Intent.createChooser(share, title)
                // The check runs on the bare send intent, so the chooser opens only when some app
                // accepts video sends.
                if (share.resolveActivity(context.packageManager) != null) {
                    context.startActivity(shareTitle)
                }
            }
        }
    }

    companion object {
        @JvmField
        val TAG: String = ShareFragment::class.java.canonicalName

        /**
         * The flag travels in the arguments bundle under "is_reverse", which onCreate reads back,
         * so it survives the fragment being recreated.
         */
        @JvmStatic
        fun newInstance(isReverse: Boolean): Fragment {
            val fragment = ShareFragment()
            val args = Bundle()
            args.putBoolean("is_reverse", isReverse)
            fragment.arguments = args
            return fragment
        }
    }
}
