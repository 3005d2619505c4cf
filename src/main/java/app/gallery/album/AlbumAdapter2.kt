/*
 * Feeds a RecyclerView grid from a fixed list of AlbumItem, where each item's albumType picks one
 * of three row layouts: a create-album header for type 7, a bottom row with two counts for type 9,
 * and an album tile for anything else. getItemViewType also records where the header sits, and the
 * selection logic in PhotoHolder and countSelectableItems compares positions against it. A long
 * press on an eligible tile enters selection mode. After that, taps toggle positions in
 * selectedList, rows are rebound to show checkboxes or dimmed states, and an EventBus event
 * reports the selected and selectable counts. Every holder gets the night-mode flag from the
 * shared NightModeChecker singleton, creating it on first use, to choose its colors and drawables.
 */
package app.gallery.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.display.NightModeChecker
import app.events.SelectSizeChangeEvent
import app.listener.BottomClickListener
import app.listener.CreateAlbumListener
import app.listener.ItemClickListener
import app.listener.ItemLongClickListener
import app.prefs.PrefsManager
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference
import videoeditor.trimmer.videoeffects.glitch.R

/**
 * dataList is typed as a read-only List, so the adapter never changes it, and every row type,
 * including the header and bottom rows, is an element of it. isLongPressEnable is checked at each
 * long press, so changing it takes effect on the next press without a rebind.
 */
class AlbumAdapter2(
    private val dataList: List<AlbumItem>,
    private val itemClickListener: ItemClickListener,
    private val itemLongClickListener: ItemLongClickListener,
    private val createAlbumListener: CreateAlbumListener,
    private val bottomClickListener: BottomClickListener,
    var isLongPressEnable: Boolean
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Only albums after this position can be selected
    private var headerPosition = 0
    /**
     * Rows read this flag only while binding, so a change shows only after the affected rows are
     * rebound, as onLongClick does with notifyDataSetChanged.
     */
    var isSelectionMode: Boolean = false
    /**
     * Stores adapter positions, not items, in the order they were picked; the values stay
     * meaningful only while dataList keeps the same order and size.
     */
    val selectedList: MutableList<Int> = mutableListOf()

    /**
     * Album tiles take one span and every other row type takes three, so the header and bottom
     * rows fill a whole row when the GridLayoutManager uses a span count of 3.
     */
    inner class SpanSizeLookup: GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return when(getItemViewType(position)){
                ViewHolderType.TYPE_ITEM -> {
                    1
                }
                else -> 3
            }
        }
    }

    /**
     * Any view type other than the three constants falls back to the album tile layout, so every
     * holder created here is an AlbumHolder subclass.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType){
            ViewHolderType.TYPE_CREATE_ALBUM -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.adapter_create_album_layout, parent, false)
                CreateAlbumHolder(view)
            }
            ViewHolderType.TYPE_ITEM -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.cgallery_item_album, parent, false)
                PhotoHolder(view)
            }
            ViewHolderType.TYPE_BOTTOM -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.layout_gallery1_album_bottom, parent, false)
                BottomHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.cgallery_item_album, parent, false)
                PhotoHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var item = getItem(position)
        // The cast relies on onCreateViewHolder only ever producing AlbumHolder subclasses;
        // binding is skipped when getItem returns null for an out-of-range position.
        var createHolder = holder as AlbumHolder
        item?.let {
            createHolder.bind(it, position)
        }
    }

    /**
     * Counts the rows that onClick and onLongClick would accept: rows after headerPosition whose
     * albumType is neither 5 nor 8. For example, with headerPosition 2, six rows and albumType 8
     * at position 5, only positions 3 and 4 are counted, giving 2. The result is the second value
     * in each SelectSizeChangeEvent.
     */
    fun countSelectableItems(): Int {
        var count = 0
        for (position in 0 until itemCount) {
            if (position > headerPosition) {
                val item = getItem(position)
                if (item != null && item.albumType != 5 && item.albumType != 8) {
                    count++
                }
            }
        }
        return count
    }

    /**
     * Returns null instead of throwing for negative or too-large positions, such as
     * RecyclerView.NO_POSITION, which is -1.
     */
    fun getItem(position: Int): AlbumItem? {
        return if (dataList.isNullOrEmpty() || position<0 || position>=dataList.size) null else dataList[position]
    }

    /**
     * Resolves the stored positions in selection order and silently drops any that no longer fall
     * inside dataList.
     */
    fun getSelectedItems(): List<AlbumItem> {
        val list = ArrayList<AlbumItem>()
        for (index in 0 until selectedList.size) {
            val item = getItem(selectedList[index])
            if (item != null) {
                list.add(item)
            }
        }
        return list
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * A null item can only come from an out-of-range position here, and it is treated as a header
     * row.
     */
    override fun getItemViewType(position: Int): Int {
        var item = getItem(position)
        if (item==null){
            return ViewHolderType.TYPE_CREATE_ALBUM
        }else{
            var albumType = item.albumType
            when(albumType){
                7 -> {
                    // Recording the header position as a side effect means headerPosition stays 0
                    // until the type-7 row has had its type queried. Before then, every row after
                    // position 0 passes the position > headerPosition checks.
                    headerPosition = position
                    return ViewHolderType.TYPE_CREATE_ALBUM
                }
                9 -> {
                    return ViewHolderType.TYPE_BOTTOM
                }
                else -> {
                    return ViewHolderType.TYPE_ITEM
                }
            }
        }
    }
    /**
     * Gives onBindViewHolder a single bind call to make, whichever of the three row layouts the
     * holder uses.
     */
    abstract inner class AlbumHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        abstract fun bind(item: AlbumItem, position: Int)
    }
    /**
     * Handles one album tile. Its checkbox is display-only (made non-clickable in bind), and all
     * selection toggling goes through the whole item's click and long-click handlers.
     */
    inner class PhotoHolder(itemView: View): AlbumHolder(itemView),
        View.OnClickListener, View.OnLongClickListener{
        private val ivThumbnail: ImageView = itemView.findViewById(R.id.cgallery_album_item_thumbnail)!!
        private val ivVideoIndicator: AppCompatImageView = itemView.findViewById(R.id.cgallery_album_video_indicator)!!
        private val ivFavoriteIcon: AppCompatImageView = itemView.findViewById(R.id.cgallery_album_favorite)!!
        private val tvTitle: TextView = itemView.findViewById(R.id.cgallery_album_item_title)!!
        private val tvCount: TextView = itemView.findViewById(R.id.cgallery_album_item_count)!!
        private val selectOverlay: View = itemView.findViewById(R.id.select_overlay)!!
        private val ivCheckBox: AppCompatCheckBox = itemView.findViewById(R.id.cgallery_album_checkbox)!!
        /**
         * Read once in init, so a theme change does not reach this holder's colors or drawables
         * until new holders are created.
         */
        private var isDarkMode: Boolean

        /**
         * Makes sure the NightModeChecker singleton exists, wired to PrefsManager's theme and
         * listener, and points its weak context reference at this view's context before the
         * night-mode flag is read.
         */
        init {
            val context = ivThumbnail.context
            val checker = NightModeChecker.instance
            if (checker == null) {
                val newChecker = NightModeChecker()
                val prefs = PrefsManager.getInstance(context)
                newChecker.listener = prefs
                newChecker.mode = prefs.theme
                newChecker.contextRef = WeakReference(context)
                NightModeChecker.instance = newChecker
            } else {
                checker.contextRef = WeakReference(context)
            }
            isDarkMode = NightModeChecker.instance!!.isNightMode
            tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context,
                if(isDarkMode)
                    R.color.dark_cgallery_album_adapter_title_color
                else
                    R.color.cgallery_album_adapter_title_color
                ))
            tvCount.setTextColor(ContextCompat.getColor(tvCount.context,
                if(isDarkMode)
                    R.color.dark_cgallery_album_adapter_count_color
                else
                    R.color.cgallery_album_adapter_count_color
                ))
            ivThumbnail.setBackgroundResource(
                if(isDarkMode)
                    R.color.dark_fragment_home_album_thumb_bg
                else
                    R.color.fragment_home_album_thumb_bg
                )
        }

        /**
         * Binds the tile in layers. The title, count and listeners come first, then the selection
         * state from position and isSelectionMode, then albumType-specific overrides that can undo
         * the selection state (types 5 and 8 hide the checkbox).
         */
        override fun bind(albumItem: AlbumItem, position: Int) {
            // For albumType 0 only the tag is refreshed, so the title, thumbnail and listeners
            // keep whatever an earlier binding of this recycled holder left.
            if (albumItem.albumType!=0){
                itemView.setOnClickListener(this)
                itemView.setOnLongClickListener(this)
                ivCheckBox.isClickable=false
                tvTitle.text = albumItem.getDisplayName(tvTitle.context)
                tvCount.text = "${albumItem.totalCount}"
                when(albumItem.albumType){
                    2 -> ivVideoIndicator.visibility = View.VISIBLE
                    else -> ivVideoIndicator.visibility = View.GONE
                }
                val glide = Glide.with(ivThumbnail)

                //收藏icon
                ivFavoriteIcon.visibility = View.GONE
                // Example: with headerPosition 2 in selection mode, position 4 gets a visible
                // checkbox and overlay matching selectedList, while position 1 is disabled and
                // drawn at 40% opacity.
                if (position>headerPosition && isSelectionMode){
                    itemView.isEnabled = true
                    itemView.alpha = 1f
                    ivCheckBox.visibility = View.VISIBLE
                    ivCheckBox.isChecked = selectedList.contains(position)
                    if (ivCheckBox.isChecked){
                        selectOverlay.visibility = View.VISIBLE
                    }else{
                        selectOverlay.visibility = View.GONE
                    }
                }else{
                    // Outside selection mode nothing is dimmed, and the checkbox is hidden for
                    // every row.
                    if (isSelectionMode){
                        itemView.isEnabled = false
                        itemView.alpha = 0.4f
                    }else{
                        itemView.isEnabled = true
                        itemView.alpha = 1f
                    }
                    ivCheckBox.visibility = View.GONE
                }
                tvCount.visibility = View.VISIBLE
                // Bundled drawables are loaded with DiskCacheStrategy.NONE so Glide writes nothing
                // to its disk cache for them.
                when(albumItem.albumType) {
                    4 -> {
                        glide.load(if(isDarkMode) R.drawable.album_ic_deleted_dark else R.drawable.album_ic_deleted).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivThumbnail)
                    }
                    3 -> {
                        // With no items, albumType 3 shows a fixed icon instead of a media
                        // thumbnail, and the favorite badge stays hidden.
                        if (albumItem.totalCount==0){
                            glide.load(if(isDarkMode) R.drawable.album_ic_favourite_dark else R.drawable.album_ic_favourite).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivThumbnail)
                        }else{
                            val mediaItem: MediaItem? = albumItem.mediaItem
                            if (mediaItem != null) {
                                val signature = mediaItem.getCacheKey()
                                // The Glide signature ties the cached thumbnail to the media's
                                // cache key, so a new key forces a reload. When the key is null,
                                // no thumbnail load is started.
                                if (signature != null) {
                                    glide.load(mediaItem.getUri())
                                        .placeholder(if(isDarkMode) R.mipmap.icon_photo6_dark else R.mipmap.icon_photo6)
                                        .signature(signature)
                                        .into(ivThumbnail)
                                }
                            }
                            ivFavoriteIcon.visibility = View.VISIBLE
                        }
                    }
                    // Rows of albumType 5 are never selectable, so in selection mode they are
                    // disabled like rows before the header, whatever their position.
                    5 -> {
                        ivCheckBox.visibility = View.GONE
                        if (isSelectionMode){
                            itemView.isEnabled = false
                            itemView.alpha = 0.4f
                        }else{
                            itemView.isEnabled = true
                            itemView.alpha = 1f
                        }
                        // Overwrites the numeric count set above with the album's display name
                        // followed by an ellipsis.
                        tvCount.text = "${albumItem.displayName}..."
                        glide.load(if(isDarkMode) R.drawable.album_ic_else_dark else R.drawable.album_ic_else).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivThumbnail)
                    }
                    8 -> {
                        ivCheckBox.visibility = View.GONE
                        glide.load(if(isDarkMode) R.mipmap.album_ic_privacy_dark else R.mipmap.album_ic_privacy).diskCacheStrategy(DiskCacheStrategy.NONE).into(ivThumbnail)
                        // INVISIBLE rather than GONE keeps the count's space in the layout, so
                        // this tile lines up with its neighbours.
                        tvCount.visibility = View.INVISIBLE
                    }
                    else -> {
                        val mediaItem: MediaItem? = albumItem.mediaItem
                        if (mediaItem != null) {
                            glide.load(mediaItem.getUri())
                                .placeholder(if(isDarkMode) R.mipmap.icon_photo6_dark else R.mipmap.icon_photo6)
                                .signature(mediaItem.getCacheKey())
                                .into(ivThumbnail)
                        }
                    }
                }
            }
            // onClick passes this tag to itemClickListener, so the listener receives the position
            // as of the last bind.
            itemView.tag = position
        }

        /**
         * The item is looked up at the current bindingAdapterPosition, which can differ from the
         * tagged position if rows moved since binding.
         */
        override fun onClick(view: View?) {
            var item = getItem(bindingAdapterPosition)
            // A tap toggles selection only in selection mode, for a row after the header whose
            // type is neither 5 nor 8, the same rule countSelectableItems counts by.
            if (isSelectionMode && bindingAdapterPosition!=RecyclerView.NO_POSITION && bindingAdapterPosition>headerPosition
                && item!=null && !(item.albumType==5 || item.albumType==8)){
                if (selectedList.contains(bindingAdapterPosition)){
                    selectedList.remove(bindingAdapterPosition)
                }else{
                    selectedList.add(bindingAdapterPosition)
                }
                // Rebinding just this row updates its checkbox and overlay; the other rows do not
                // depend on this change.
                this@AlbumAdapter2.notifyItemChanged(bindingAdapterPosition)
                // Posted after every toggle with the new selected count and the current selectable
                // count.
                EventBus.getDefault().post(SelectSizeChangeEvent(selectedList.size, countSelectableItems()))
            }
            // This runs even in selection mode, so a tap both toggles the selection and reaches
            // itemClickListener. The position comes from the tag written in bind, not from bindingAdapterPosition.
            if (item!=null && item.albumType!=0 && view!=null) {
                itemClickListener.onItemClick(
                    view,
                    view.tag as Int
                )
            }
        }
        /**
         * Returning false leaves the long press unconsumed. Returning true consumes it, so the
         * same gesture does not also produce a click.
         */
        override fun onLongClick(view: View?): Boolean {
            if (!isLongPressEnable){
                return false
            }
            // A long press starts selection mode only once; during selection mode, taps do the
            // toggling and long presses do nothing.
            if (!isSelectionMode && bindingAdapterPosition!=RecyclerView.NO_POSITION && bindingAdapterPosition>headerPosition){
                var item = getItem(bindingAdapterPosition)
                if (item!=null && !(item.albumType==5 || item.albumType==8)){
                    selectedList.add(bindingAdapterPosition)
                    // The flag is set before the listener call and before notifyDataSetChanged, so
                    // both see selection mode already active, and all rows rebind into their
                    // selection look.
                    isSelectionMode = true
                    itemLongClickListener.onItemLongClick(view!!, bindingAdapterPosition)
                    notifyDataSetChanged()
                    EventBus.getDefault().post(SelectSizeChangeEvent(selectedList.size, countSelectableItems()))
                    return true
                }
            }
            return false
        }
    }
    /**
     * Shows the create-album action. Its click listener sits only on the action text, not on the
     * whole row.
     */
    inner class CreateAlbumHolder(itemView: View): AlbumHolder(itemView), View.OnClickListener{
        private val tvCreateAlbum: AppCompatTextView = itemView.findViewById(R.id.cgallery_action_create_album)!!
        private val tvTitle: AppCompatTextView = itemView.findViewById(R.id.more_album_title)!!
        init {
            val context = tvTitle.context
            val checker = NightModeChecker.instance
            if (checker == null) {
                val newChecker = NightModeChecker()
                val prefs = PrefsManager.getInstance(context)
                newChecker.listener = prefs
                newChecker.mode = prefs.theme
                newChecker.contextRef = WeakReference(context)
                NightModeChecker.instance = newChecker
            } else {
                checker.contextRef = WeakReference(context)
            }
            // These colors are set once at creation; bind sets the action text's color again each
            // time.
            var isDarkMode = NightModeChecker.instance!!.isNightMode
            tvTitle.setTextColor(ContextCompat.getColor(tvTitle.context,
                if(isDarkMode)
                    R.color.dark_fragment_home_album_more
                else
                    R.color.fragment_home_album_more
                ))
            tvCreateAlbum.setTextColor(ContextCompat.getColor(tvCreateAlbum.context, if(isDarkMode) R.color.dark_cgallery_album_create_album_text_color else R.color.cgallery_album_create_album_text_color))
        }
        /**
         * Unlike PhotoHolder, this reads the night-mode flag on every bind, so the action text's
         * color follows the current theme after a rebind.
         */
        override fun bind(albumItem: AlbumItem, position: Int) {
            tvCreateAlbum.setOnClickListener(this)
            val context = tvTitle.context
            val checker = NightModeChecker.instance
            if (checker == null) {
                val newChecker = NightModeChecker()
                val prefs = PrefsManager.getInstance(context)
                newChecker.listener = prefs
                newChecker.mode = prefs.theme
                newChecker.contextRef = WeakReference(context)
                NightModeChecker.instance = newChecker
            } else {
                checker.contextRef = WeakReference(context)
            }
            val isDarkMode: Boolean = NightModeChecker.instance!!.isNightMode
            // The action is disabled and greyed in selection mode. onClick checks the flag as
            // well, so a click that still arrives does nothing.
            tvCreateAlbum.setEnabled(!isSelectionMode)
            tvCreateAlbum.setTextColor(
                if(isSelectionMode)
                    ContextCompat.getColor(tvCreateAlbum.context, R.color.cgallery_colorGrey) else ContextCompat.getColor(tvCreateAlbum.context, if(isDarkMode) R.color.dark_cgallery_album_create_album_text_color else R.color.cgallery_album_create_album_text_color))
        }

        override fun onClick(view: View?) {
            if (!isSelectionMode) {
                createAlbumListener.onCreateAlbumClick()
            }
        }
    }
    /**
     * Shows the bottom row with two tappable sections, each with its own count, and reports taps
     * to bottomClickListener.
     */
    inner class BottomHolder(itemView: View): AlbumHolder(itemView), View.OnClickListener{
        private val tvPrivateCount: AppCompatTextView = itemView.findViewById(R.id.cgallery_album_privacy_count)!!
        private val tvDeleteCount: AppCompatTextView = itemView.findViewById(R.id.cgallery_album_delete_count)!!
        private val layoutPrivate: ConstraintLayout = itemView.findViewById(R.id.cgallery_album_privacy_layout)!!
        private val layoutDelete: ConstraintLayout = itemView.findViewById(R.id.cgallery_album_delete_layout)!!
        private val viewLeft: View = itemView.findViewById(R.id.cgallery_album_view)!!
        private val viewRight: View = itemView.findViewById(R.id.cgallery_album_privacy_view)!!
        /**
         * Click listeners and theme colors are set once here, because bind changes only the
         * enabled state, opacity and counts.
         */
        init {
            val tvElseTitle: TextView =itemView.findViewById(R.id.cgallery_album_else_title)!!
            layoutPrivate.setOnClickListener(this)
            layoutDelete.setOnClickListener(this)
            val context = tvPrivateCount.context
            val checker = NightModeChecker.instance
            if (checker == null) {
                val newChecker = NightModeChecker()
                val prefs = PrefsManager.getInstance(context)
                newChecker.listener = prefs
                newChecker.mode = prefs.theme
                newChecker.contextRef = WeakReference(context)
                NightModeChecker.instance = newChecker
            } else {
                checker.contextRef = WeakReference(context)
            }
            var isDarkMode: Boolean = NightModeChecker.instance!!.isNightMode
            (itemView.findViewById<AppCompatImageView>(R.id.cgallery_album_privacy_img)!!).setImageResource(
                if(isDarkMode) R.mipmap.album_ic_privacy_dark else R.mipmap.album_ic_privacy)
            (itemView.findViewById<AppCompatImageView>(R.id.cgallery_album_delete_img)!!).setImageResource(
                if(isDarkMode) R.mipmap.album_ic_recently_dark else R.mipmap.album_ic_recently)
            tvElseTitle.setTextColor(ContextCompat.getColor(tvElseTitle.context,
                if(isDarkMode)
                    R.color.dark_gallery1_album_bottom_else_album
                else
                    R.color.gallery1_album_bottom_else_album
                ))
            tvPrivateCount.setTextColor(ContextCompat.getColor(tvPrivateCount.context,
                if(isDarkMode)
                    R.color.dark_gallery1_album_bottom_else_album_count
                else
                    R.color.gallery1_album_bottom_else_album_count
                ))
            tvDeleteCount.setTextColor(ContextCompat.getColor(tvDeleteCount.context,
                if(isDarkMode)
                    R.color.dark_gallery1_album_bottom_else_album_count
                else
                    R.color.gallery1_album_bottom_else_album_count
                ))
            viewLeft.setBackgroundResource(if(isDarkMode) R.color.dark_gallery1_album_bottom_else_album_view else R.color.gallery1_album_bottom_else_album_view)
            viewRight.setBackgroundResource(if(isDarkMode) R.color.dark_gallery1_album_bottom_else_album_view else R.color.gallery1_album_bottom_else_album_view)
        }

        /**
         * In selection mode both sections are disabled and drawn at 40% opacity, matching the
         * dimmed tiles.
         */
        override fun bind(albumItem: AlbumItem, position: Int) {
            layoutPrivate.setEnabled(!isSelectionMode)
            layoutDelete.setEnabled(!isSelectionMode)
            if(isSelectionMode){
                layoutPrivate.alpha = 0.4f
                layoutDelete.alpha = 0.4f
            }else{
                layoutPrivate.alpha = 1f
                layoutDelete.alpha = 1f
            }
            // The privacy section shows secondaryCount and the delete section shows primaryCount.
            tvPrivateCount.text = "${albumItem.secondaryCount}"
            tvDeleteCount.text = "${albumItem.primaryCount}"
        }
        /**
         * Dispatches on the clicked view's id; a null view or any other id does nothing.
         */
        override fun onClick(view: View?) {
            when(view?.id){
                R.id.cgallery_album_privacy_layout -> {
                    bottomClickListener.onPrivacyClick()
                }
                R.id.cgallery_album_delete_layout -> {
                    bottomClickListener.onDeleteClick()
                }
            }
        }
    }
    /**
     * These values are what getItemViewType returns and what onCreateViewHolder and SpanSizeLookup
     * branch on.
     */
    object ViewHolderType {
        const val TYPE_CREATE_ALBUM = 0
        const val TYPE_ITEM = 1
        const val TYPE_BOTTOM = 2
    }
}
