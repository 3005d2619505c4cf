/*
 * Shows the private album as a media list. Its views are themed for dark or light mode, and it
 * asks the view model to load private media only when the repository has none. While items are
 * selected, a bottom bar offers decrypt and delete actions, and selection count events turn those
 * actions on or off. On scoped storage, a tips dialog that cannot be cancelled appears on resume
 * while a stored flag is false.
 */
package app.gallery.secret

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.viewModelScope
import compat.ColorUtils
import app.detail.ActionClickListener
import app.detail.DialogConfirmListener
import app.detail.DismissClickListener
import device.DeviceChecker
import app.events.SelectSizeChangeEvent
import app.gallery.dialog.MediaListFragment
import app.gallery.dialog.TaggedObserver
import gift.GiftUtils
import app.prefs.PrefsManager
import app.ui.widgets.CenteredDialog
import app.util3.StorageHelper
import com.fenvaro.photos.gallery.data.bean.MediaItem
import app.gallery.viewmodel.privateDataCoroutine
import kotlinx.coroutines.launch
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import videoeditor.trimmer.videoeffects.glitch.R

class PrivateAlbumFragment : MediaListFragment<MediaItem>() {

    companion object {
        /**
         * Passed to privateDataCoroutine when refreshData starts the first load.
         */
        const val INITIAL_VALUE = 0
    }

    lateinit var bottomView: LinearLayout
    lateinit var deleteLayout: LinearLayout
    lateinit var decryptionLayout: LinearLayout
    lateinit var deleteButton: View
    lateinit var decryptionButton: View

    var subTitleCallback: SubTitleCallback? = null
    lateinit var privacyHint: AppCompatTextView
    /**
     * Kept so that resuming while the tips dialog is still open does not stack a second dialog on
     * top of it.
     */
    private var privacyTipsDialog: CenteredDialog? = null
    /**
     * Held so its lifecycle observer can be removed before a new one is added, and again when the
     * view is destroyed.
     */
    private var giftView: GiftSwitchView? = null

    interface SubTitleCallback{ }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set only when the parent fragment implements the interface; otherwise it stays null.
        if(parentFragment is SubTitleCallback) subTitleCallback = parentFragment as SubTitleCallback
    }

    override fun onResume() {
        super.onResume()
        val context = context ?: return
        // The tips dialog is only for scoped storage, and each guard below returns early, so
        // resuming with the flag true or with the dialog already open shows nothing.
        if (!StorageHelper.isScopedStorage()) return
        val isShowTips = PrefsManager.getInstance(context).defaultPrefs.getBoolean(
            "key_privacy_tips", false
        )

        if (isShowTips) return
        if (privacyTipsDialog?.isShowing == true) return
        val activity = activity ?: return
        val alertDialog =
            CenteredDialog(
                activity,
                if (isDarkTheme) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
            )
        privacyTipsDialog = alertDialog
        // Because the dialog is not cancelable, back presses and outside taps leave it open, and
        // only the confirm button wired below handles it.
        alertDialog.setCancelable(false)

        val rootView: View = LayoutInflater.from(activity)
            .inflate(R.layout.layout_uninstall_tips, null, false)

        rootView.setBackgroundResource(if (isDarkTheme) R.drawable.dark_dialog_private_tips else R.drawable.dialog_private_tips)
        val title = rootView.findViewById<AppCompatTextView>(R.id.tips_title)!!
        title.setTextColor(
            ColorUtils.getColor(
                rootView.context,
                if (isDarkTheme) R.color.dark_private_tips_layout_title else R.color.private_tips_layout_title
            )
        )
        val confirm = rootView.findViewById<AppCompatTextView>(R.id.tips_ok)!!
        confirm.setOnClickListener(DialogConfirmListener(alertDialog, this))
        alertDialog.show()
        // Content is set after show, and then the window's own decor background is cleared so that
        // only the inflated view's themed drawable shows.
        alertDialog.setContentView(rootView)
        alertDialog.window?.decorView?.setBackgroundResource(0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Relies on onSetupExtra having assigned these lateinit layouts by this point, since an
        // unassigned one throws on access; the fragment itself handles their taps in onClick.
        decryptionLayout.setOnClickListener(this)
        deleteLayout.setOnClickListener(this)
        setTitle(getString(R.string.cgallery_action_private))
    }

    override fun onSetupExtra(view: View) {
        view.setBackgroundResource(if (isDarkTheme) R.color.dark_fragment_private_bg else R.color.fragment_private_bg)
        bottomView = view.findViewById(R.id.cgallery_private_bottomBar)!!
        bottomView.setBackgroundResource(if (isDarkTheme) R.color.dark_toolbar_color else R.color.toolbar_color)
        // The buttons whose enabled state the select count sets are the tapped layouts (their words follow them)
        decryptionButton = view.findViewById(R.id.layout_cgallery_private_decryption)!!
        deleteButton = view.findViewById(R.id.layout_cgallery_private_delete)!!
        decryptionLayout = view.findViewById(R.id.layout_cgallery_private_decryption)!!
        deleteLayout = view.findViewById(R.id.layout_cgallery_private_delete)!!
        noPhotosLayout = view.findViewById(R.id.cgallery_no_photos_layout)!!
        privacyHint = view.findViewById(R.id.cgallery_privacy_hint)!!

        // The gift cover is set up only on supported devices while no gift is loaded; otherwise
        // the view keeps the visibility its layout gives it.
        if (DeviceChecker.isDeviceSupported() && !GiftUtils.isGiftLoaded()) {
            val giftView = view.findViewById<GiftSwitchView>(R.id.iv_gift_cover)!!
            // Drops the observer left by an earlier view, so a recreated view does not leave two
            // gift views registered on the fragment lifecycle.
            this.giftView?.let { lifecycle.removeObserver(it) }
            this.giftView = giftView
            lifecycle.addObserver(giftView)
            giftView.visibility = View.VISIBLE
            GiftUtils.showGift(activity, giftView)
        }
    }

    override fun onDestroyView() {
        // Unregisters and forgets the gift view so that the fragment lifecycle no longer holds a
        // destroyed view.
        giftView?.let { lifecycle.removeObserver(it) }
        giftView = null
        super.onDestroyView()
    }

    override fun getLayoutResId() = R.layout.fragment_private

    override fun observeData() {
        // Observing with the view lifecycle owner stops updates once the view is destroyed.
        actionViewModel.albumChildren.observe(viewLifecycleOwner, TaggedObserver(this))
    }

    override fun refreshData() {
        actionViewModel.apply {
            // Loading happens only when the repository has no media, so repeated refreshes keep
            // the items already loaded; the load runs in the view model scope rather than the
            // view's.
            if (!repository.hasMedia()) viewModelScope.launch { privateDataCoroutine(INITIAL_VALUE) }
        }
    }

    override fun hideSelectController() {
        super.hideSelectController()
        // The bottom action bar follows select mode: it is hidden here and shown again in
        // showSelectController.
        bottomView.visibility = View.GONE
    }

    override fun showSelectController() {
        super.showSelectController()
        bottomView.visibility = View.VISIBLE
    }

    override fun onClick(view: View?) {
        // The base handler runs first for every click, and the ids below then add the private
        // album actions.
        super.onClick(view)
        view?.apply {
            when(id){
                R.id.layout_cgallery_private_decryption -> {
                    // A detached fragment has no context, so the tap is ignored.
                    val context = this@PrivateAlbumFragment.context ?: return
                    val alertDialog =
                        CenteredDialog(
                            context,
                            if (isDarkTheme) R.style.cgallery_MaterialComponents_MaterialAlertDialogDark else R.style.cgallery_MaterialComponents_MaterialAlertDialog
                        )

                    val contentView = LayoutInflater.from(context)
                        .inflate(R.layout.dialog_decrypt_layout, null)

                    contentView.setBackgroundResource(if (isDarkTheme) R.drawable.dark_dialog_decrypt_bg else R.drawable.dialog_decrypt_bg)
                    val title = contentView.findViewById<TextView>(R.id.title)!!
                    title.setTextColor(ColorUtils.getColor(context, if (isDarkTheme) R.color.dark_dialog_decrypt_title else R.color.dialog_decrypt_title))
                    val content =
                        contentView.findViewById<AppCompatTextView>(R.id.content)!!
                    content.setTextColor(ColorUtils.getColor(context, if (isDarkTheme) R.color.dark_dialog_decrypt_content_text else R.color.dialog_decrypt_content_text))

                    // Confirm passes the dialog and this fragment to ActionClickListener, while
                    // cancel uses DismissClickListener with the same dialog.
                    contentView.findViewById<TextView>(R.id.confirm)!!.setOnClickListener(ActionClickListener(alertDialog,
                        this@PrivateAlbumFragment))

                    contentView.findViewById<View>(R.id.cancel)!!
                        .setOnClickListener(DismissClickListener(alertDialog,6))
                    // Unlike the tips dialog, this one has its content set before show; the decor
                    // background is then cleared so the themed drawable is the only background.
                    alertDialog.setContentView(contentView)
                    alertDialog.show()
                    alertDialog.window?.decorView?.setBackgroundResource(0)
                }
                R.id.layout_cgallery_private_delete -> {
                    // Delete acts on the current selection at once, with no confirm dialog shown
                    // in this method.
                    deleteSelectedItems()
                }
            }
        }
    }

    /**
     * Runs on the main thread because it changes view state. Both actions are enabled for any
     * non-zero count, so a size of 3 enables them and a size of 0 disables both, which means
     * nothing can run on an empty selection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCountChange(event: SelectSizeChangeEvent){

        deleteButton.isEnabled = event.size != 0

        decryptionButton.isEnabled = (event.size != 0)
    }

}
