/*
 * Shows a bottom sheet with the details of one media item passed in its arguments under
 * "media_item": name, date, resolution, duration, size, path, camera, location, focal length and
 * aperture. onCreateView inflates the layout, colors the background and title by night mode and
 * binds every lateinit view. onViewCreated then fills those views from the item and the file's
 * EXIF data and hides rows that have no value. A missing file or unreadable EXIF shows a toast and
 * dismisses the sheet. onStart expands the sheet in landscape.
 */
package app.detail

import android.content.res.Configuration
import android.media.ExifInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import compat.ColorUtils
import app.display.NightModeChecker
import app.prefs.PrefsManager
import app.util3.TimeFormatter
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import videoeditor.trimmer.videoeffects.glitch.R
import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class MediaDetailDialog : BottomSheetDialogFragment() {

    /**
     * Bound in onCreateView before onViewCreated runs; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nameText: AppCompatTextView
    lateinit var timeText: AppCompatTextView
    lateinit var locationText: AppCompatTextView
    lateinit var resolutionText: AppCompatTextView
    lateinit var sizeText: AppCompatTextView
    lateinit var pathText: AppCompatTextView
    lateinit var deviceText: AppCompatTextView
    lateinit var focalLengthText: AppCompatTextView
    lateinit var apertureText: AppCompatTextView
    lateinit var durationText: AppCompatTextView
    lateinit var resolutionLayout: LinearLayout
    lateinit var deviceLayout: LinearLayout
    lateinit var locationLayout: LinearLayout
    lateinit var focalLengthLayout: LinearLayout
    lateinit var apertureLayout: LinearLayout
    lateinit var durationLayout: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = View.inflate(requireContext(), R.layout.cgallery_media_detail_dialog, container)
        val context = view.context
        // Create the shared night mode checker, or refresh its context
        val checker = NightModeChecker.instance
        // On first use this creates the shared checker with the preferences as its listener and
        // their theme as its mode; a weak reference does not keep the context from being
        // collected.
        if (checker == null) {
            val created = NightModeChecker()
            val prefs = PrefsManager.getInstance(context)
            created.listener = prefs
            created.mode = prefs.theme
            created.contextRef = WeakReference(context)
            NightModeChecker.instance = created
        } else {
            checker.contextRef = ContextRefs.newWeakReference(checker, context)
        }
        // Both branches above leave instance set, so the non-null assertion holds here.
        val isNightMode = NightModeChecker.instance!!
            .isNightMode
        view.setBackgroundResource(
            if (isNightMode) R.drawable.cgallery_media_detail_bg_dark else R.drawable.cgallery_media_detail_bg
        )

        // Each lookup is asserted non-null, so a layout missing any of these ids fails at once
        // with a NullPointerException.
        nameText = view.findViewById(R.id.name)!!
        timeText = view.findViewById(R.id.time)!!
        locationText = view.findViewById(R.id.location)!!
        resolutionText = view.findViewById(R.id.resolution)!!
        durationText = view.findViewById(R.id.duration)!!
        sizeText = view.findViewById(R.id.size)!!
        pathText = view.findViewById(R.id.path)!!
        deviceText = view.findViewById(R.id.device)!!
        focalLengthText = view.findViewById(R.id.focal_length)!!
        apertureText = view.findViewById(R.id.aperture)!!
        resolutionLayout = view.findViewById(R.id.resolution_layout)!!
        deviceLayout = view.findViewById(R.id.device_layout)!!
        locationLayout = view.findViewById(R.id.location_layout)!!
        focalLengthLayout = view.findViewById(R.id.focal_length_layout)!!
        apertureLayout = view.findViewById(R.id.aperture_layout)!!
        durationLayout = view.findViewById(R.id.duration_layout)!!

        (view.findViewById<View>(R.id.detail_title)!! as AppCompatTextView).setTextColor(
            ColorUtils.getColor(
                view.context,
                if (isNightMode) R.color.dark_dialog_detail_title else R.color.dialog_detail_title
            )
        )
        return view
    }

    override fun onStart() {
        super.onStart()
        // In landscape the sheet is forced to the expanded state instead of its default collapsed
        // peek.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val dialog = this.dialog
            if (dialog is BottomSheetDialog) {
                dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = arguments
        if (arguments != null) {
            // Returns with the fields as inflated when the arguments hold no item or the item has
            // no file path.
            val mediaItem = arguments.getParcelable<MediaItem?>("media_item") ?: return
            val path = mediaItem.filePath ?: return
            val file = File(path)
            // A missing file toasts and dismisses; if the fragment is detached and has no context,
            // it just returns without dismissing.
            if (!file.exists()) {
                context?.let {
                    Toast.makeText(it, R.string.disk_io_error, Toast.LENGTH_SHORT).show()
                    dismiss()
                }
                return
            }
            nameText.text = file.name
            timeText.text = TimeFormatter.formatFullDateTime(mediaItem.dateAdded)
            // Opening EXIF throws if the file cannot be read, so any exception takes the same exit
            // as a missing file.
            val exifInterface = try {
                ExifInterface(path)
            } catch (e: Exception) {
                context?.let {
                    Toast.makeText(it, R.string.disk_io_error, Toast.LENGTH_SHORT).show()
                    dismiss()
                }
                return
            }
            if (mediaItem is ImageItem) {
                val width = mediaItem.width
                val height = mediaItem.height
                // Stored dimensions win when both are non-zero; otherwise the EXIF width and
                // length strings are used, and the row is hidden if either is absent.
                if (width != 0 && height != 0) {
                    resolutionText.text = width.toString() + " x " + height
                } else {
                    val exifWidth = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)
                    val exifLength = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)
                    if (exifWidth != null && exifLength != null) {
                        resolutionText.text = exifWidth + " x " + exifLength
                    } else {
                        resolutionLayout.visibility = View.GONE
                    }
                }
                durationLayout.visibility = View.GONE
            } else if (mediaItem is VideoItem) {
                val resolution = mediaItem.resolution
                if (resolution != null) {
                    resolutionText.text = resolution
                    resolutionLayout.visibility = View.VISIBLE
                } else {
                    val width = mediaItem.width
                    val height = mediaItem.height
                    // Unlike images, one non-zero side is enough here, so a width of 1920 and a
                    // height of 0 shows "1920 x 0".
                    if (width != 0 || height != 0) {
                        resolutionText.text = width.toString() + " x " + height
                        resolutionLayout.visibility = View.VISIBLE
                    } else {
                        resolutionLayout.visibility = View.GONE
                    }
                }
                durationLayout.visibility = View.VISIBLE
                durationText.text = TimeFormatter.formatDuration(mediaItem.duration)
            }
            var l = mediaItem.size.toLong()
            // A negative stored size falls back to the length of the file at path, which is 0 if
            // that file does not exist.
            if (l < 0 && mediaItem.path != null) {
                l = File(mediaItem.path!!).length()
            }
            // Size in kilobytes, shown as k, m or g
            val mb = l / 1024
            if (mb < 1024) {
                sizeText.text = "${mb}k"
            } else if ((mb / 1024).toFloat() > 1024) {
                val gFloat = (((mb / 1024) % 1024).toFloat() / 1024 * 100).roundToInt() / 100f
                sizeText.text = "${(mb / 1024 / 1024).toFloat() + gFloat}g"
            } else {
                val mFloat = ((mb % 1024).toFloat() / 1024 * 100).roundToInt() / 100f
                sizeText.text = "${(mb / 1024).toFloat() + mFloat}m"
            }
            // Private items show an encrypted label instead of their path.
            if (mediaItem.isPrivate) {
                pathText.setText(R.string.cgallery_encrypted)
            } else {
                pathText.text = mediaItem.path
            }
            val make = exifInterface.getAttribute(ExifInterface.TAG_MAKE)
            val model = exifInterface.getAttribute(ExifInterface.TAG_MODEL)
            // The camera row needs both make and model; the hidden text is still set to unknown.
            if (make != null && model != null) {
                deviceLayout.visibility = View.VISIBLE
                deviceText.text = "${make} $model"
            } else {
                deviceLayout.visibility = View.GONE
                deviceText.text = getString(R.string.cgallery_unknown)
            }
            // The row is shown whenever addressLine is set, but addressLine itself is not printed;
            // the text joins thoroughfare, locality, adminArea and countryName with ", " and skips
            // nulls, so it is empty if all four are null.
            if (mediaItem.addressLine != null) {
                val sb = StringBuilder()
                mediaItem.thoroughfare?.let { sb.append(it) }
                mediaItem.locality?.let { if (sb.isNotEmpty()) sb.append(", "); sb.append(it) }
                mediaItem.adminArea?.let { if (sb.isNotEmpty()) sb.append(", "); sb.append(it) }
                mediaItem.countryName?.let { if (sb.isNotEmpty()) sb.append(", "); sb.append(it) }
                locationLayout.visibility = View.VISIBLE
                locationText.text = sb.toString()
            } else {
                locationLayout.visibility = View.GONE
                locationText.text = getString(R.string.cgallery_unknown)
            }
            // getAttributeDouble returns the 0.0 default when the tag is missing or cannot be
            // parsed, so zero counts as no focal length; the value prints as a plain double
            // followed by "mm".
            if (exifInterface.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0) != 0.0) {
                focalLengthLayout.visibility = View.VISIBLE
                focalLengthText.text =
                    exifInterface.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0.0)
                        .toString() + "mm"
            } else {
                focalLengthLayout.visibility = View.GONE
                focalLengthText.text = getString(R.string.cgallery_unknown)
            }
            // The F-number tag is shown as its raw EXIF string after "f/".
            val aperture = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER)
            if (aperture != null) {
                apertureLayout.visibility = View.VISIBLE
                apertureText.text = "f/" + aperture
            } else {
                apertureLayout.visibility = View.GONE
                apertureText.text = getString(R.string.cgallery_unknown)
            }
        }
    }
}
