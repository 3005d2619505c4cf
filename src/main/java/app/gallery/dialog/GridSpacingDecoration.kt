/*
 * Sets item offsets, and for media cells (view type 0) also their heights, in a grid whose
 * MediaGridAdapter is either the list's adapter or the first child of a ConcatAdapter. With more
 * than two spans, media cells get a fixed height and an even split of spacing between columns.
 * With fewer spans, cells form pairs whose shared height follows both images' aspect ratios so
 * that the pair fills twice halfMinSize. A cell with no partner is widened to the full row, or
 * kept at half width if that would be too tall.
 */
package app.gallery.dialog

import android.content.res.Resources
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import device.DeviceChecker

import com.fenvaro.photos.gallery.data.bean.MediaItem

/**
 * 网格间距
 */
class GridSpacingDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {
    /**
     * Height given to media cells when there are more than two spans; this class only reads it.
     */
    var fixedHeight: Int = 0
    /**
     * Half the smaller screen dimension, e.g. 540 on a 1080×2340 screen; the pair formulas fill a
     * row of twice this width.
     */
    val halfMinSize: Int = minOf(
        Resources.getSystem().displayMetrics.widthPixels,
        Resources.getSystem().displayMetrics.heightPixels
    ) / 2

    /**
     * Kept between calls. It holds the header found by the latest backward scan, and is -1 when
     * that scan finds none.
     */
    var headerPosition: Int = -1

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        view.layoutParams as RecyclerView.LayoutParams

        // Every call starts from zero offsets, so any side a branch below leaves unset stays 0.
        outRect.set(0, 0, 0, 0)

        // Layout direction decides which neighbour a two-column cell pairs with and which side
        // gets the offset.
        val isRtl = DeviceChecker.isRtl(view.context)

        val layoutParams = view.layoutParams as GridLayoutManager.LayoutParams
        val gridLayoutManager = parent.layoutManager as GridLayoutManager
        val spanSize = layoutParams.spanSize
        val spanIndex = layoutParams.spanIndex
        val spanCount = gridLayoutManager.spanCount
        val adapterPosition = parent.getChildAdapterPosition(view)
        val adapter: RecyclerView.Adapter<*>? = parent.getAdapter()
        // Stays null for any other adapter, and then every offset stays zero.
        var mediaAdapter: MediaGridAdapter? = null
        if (adapter != null) {
            if (adapter is MediaGridAdapter) {
                mediaAdapter = adapter
            } else if (adapter is ConcatAdapter) {
                val concatAdapter = adapter as ConcatAdapter
                if (concatAdapter.adapters.isNotEmpty()) {
                    val mAdapter = concatAdapter.adapters[0]
                    if (mAdapter is MediaGridAdapter) {
                        mediaAdapter = mAdapter
                    }
                }
            }
        }
        if (null != mediaAdapter) {
            // Positions beyond the media adapter, such as items of later ConcatAdapter children,
            // keep zero offsets.
            if (adapterPosition >= mediaAdapter.itemCount) {
                return
            }
            val itemViewType = mediaAdapter.getItemViewType(adapterPosition)
            if (spanCount > 2) {
                if (itemViewType == 0) {
                    view.layoutParams.height = fixedHeight
                }
                if (spanSize != gridLayoutManager.spanCount) {
                    // Even split of spacing: with spacing 12 and 3 spans the columns get
                    // left/right 0/8, 4/4 and 8/0, so each inner gap is 12 and the outer edges get
                    // 0.
                    outRect.left = spacing * spanIndex / spanCount
                    outRect.right = spacing - ((spanIndex + 1) * spacing / spanCount)
                    outRect.bottom = spacing
                } else if (adapterPosition > 1) {
                    // Full-width items after position 1 get a top offset of minus one spacing,
                    // which pulls them up over the bottom spacing of the previous row.
                    outRect.top = -spacing
                }
            } else {
                if (itemViewType == 0) {

                    // 向前查找当前分组的header位置
                    if (adapterPosition >= 0) {
                        // Resets to -1, then scans back from the current position itself to the
                        // nearest item of type 1, 2 or 3; for example, a header at 4 and a cell at
                        // 7 give 4.
                        headerPosition = -1
                        var j = adapterPosition - 1
                        var k = adapterPosition
                        while (true) {
                            val itemType = mediaAdapter.getItemViewType(k)
                            if (itemType == 1 || itemType == 2 || itemType == 3) {
                                headerPosition = k
                                break
                            }
                            if (j < 0) break
                            k = j
                            j--
                        }
                    }

                    // 两列布局：按相邻图片的宽高比计算高度和左右间距
                    val curMediaItem = mediaAdapter.getItem(adapterPosition) as MediaItem
                    // Width over height, e.g. 4000×3000 gives 1.33; it falls back to 1 when the
                    // height is 0 or less.
                    val curRatio =
                        if (curMediaItem.height > 0) curMediaItem.width * 1f / curMediaItem.height else 1f
                    // Odd distance from the header marks the first cell of a pair: header 4 makes
                    // 5 first and 6 second; with no header, -1 makes position 0 first.
                    var isImgLeft = ((adapterPosition - headerPosition) % 2 == 1)
                    // After this flip in RTL, true marks the second cell of a pair, which the RTL
                    // branch sizes against the previous item.
                    if (isRtl) isImgLeft = !isImgLeft
                    if (!isRtl) {
                        if (adapterPosition + 1 < mediaAdapter.itemCount) {
                            if (mediaAdapter.getItemViewType(adapterPosition + 1) == 1 && isImgLeft) {
                                val height = (halfMinSize * 2 / curRatio).toInt()
                                // Full width would take 2·halfMinSize/ratio; for ratio 0.5 and
                                // halfMinSize 540 that is 2160, over 1333 in a 2000 px list, so
                                // the cell keeps half width at 1080 instead.
                                if (height > (parent.height * 2 / 3)) {
                                    view.layoutParams.height =
                                        (halfMinSize / curRatio).toInt()
                                } else {
                                    // A negative offset adds halfMinSize to the width the grid
                                    // measures the cell with, so the cell spans the row.
                                    outRect.right = -halfMinSize
                                    view.layoutParams.height = height
                                }
                            } else if (isImgLeft) {
                                val nextMediaItem =
                                    mediaAdapter.getItem(adapterPosition + 1) as MediaItem
                                val nextRatio =
                                    if (nextMediaItem.height > 0) nextMediaItem.width * 1f / nextMediaItem.height else 1f

                                // Shared height h solves h·(r1 + r2) = 2·halfMinSize − spacing;
                                // with 540, spacing 8 and ratios 1.5 and 0.5, h = 1072 / 2 = 536.
                                val height =
                                    (halfMinSize * 2 - spacing) / (nextRatio + curRatio)
                                view.layoutParams.height = height.toInt()
                                // The offset is the slot width (halfMinSize + spacing/4) minus the
                                // image width h·ratio; for 536·1.5 it is 542 − 804 = −262,
                                // widening a column of about 540 to fit the image.
                                outRect.right =
                                    (halfMinSize + spacing / 4 - height * curRatio).toInt()

                            } else {
                                // The second cell applies the same formula with the previous item,
                                // so both cells get the same height; the offset goes on the left,
                                // and the cell is skipped if the previous item is not a MediaItem.
                                val preMediaItem =
                                    mediaAdapter.getItem(adapterPosition - 1)
                                if (preMediaItem is MediaItem) {
                                    val preRatio =
                                        if (preMediaItem.height > 0) preMediaItem.width * 1f / preMediaItem.height else 1f

                                    val height =
                                        (halfMinSize * 2 - spacing) / (preRatio + curRatio)
                                    view.layoutParams.height =
                                        height.toInt()
                                    outRect.left =
                                        (halfMinSize + spacing / 4 - height * curRatio).toInt()
                                }
                            }
                        } else if (isImgLeft) {
                            // A final first cell has no partner and uses the same choice between
                            // full and half width.
                            val height = (halfMinSize * 2 / curRatio).toInt()
                            if (height < parent.height * 2 / 3) {
                                outRect.right = -halfMinSize
                                view.layoutParams.height = height
                            } else {
                                view.layoutParams.height =
                                    (halfMinSize / curRatio).toInt()
                            }
                        } else {
                            val preMediaItem =
                                mediaAdapter.getItem(adapterPosition - 1)
                            if (preMediaItem is MediaItem) {
                                val preRatio =
                                    if (preMediaItem.height > 0) preMediaItem.width * 1f / preMediaItem.height else 1f

                                val height =
                                    (halfMinSize * 2 - spacing) / (preRatio + curRatio)
                                view.layoutParams.height =
                                    height.toInt()
                                outRect.left =
                                    (halfMinSize + spacing / 4 - height * curRatio).toInt()
                            }
                        }
                    } else {
                        if (adapterPosition + 1 < mediaAdapter.itemCount && adapterPosition - 1 >= 0) {
                            val preItemType = mediaAdapter.getItemViewType(adapterPosition - 1)
                            val nextItemType = mediaAdapter.getItemViewType(adapterPosition + 1)
                            // A cell right after a header opens a group: it pairs with a following
                            // media cell, or stands alone with the widening offset on the left.
                            if (preItemType == 3 || preItemType == 1 || preItemType == 2) {
                                if (nextItemType == 0) {
                                    val nextMediaItem =
                                        mediaAdapter.getItem(adapterPosition + 1) as MediaItem
                                    val nextRatio =
                                        if (nextMediaItem.height > 0) nextMediaItem.width * 1f / nextMediaItem.height else 1f
                                    val height =
                                        (halfMinSize * 2 - spacing) / (nextRatio + curRatio)
                                    view.layoutParams.height =
                                        height.toInt()
                                    outRect.left =
                                        (halfMinSize + spacing / 4 - height * curRatio).toInt()

                                } else {
                                    val height = (halfMinSize * 2 / curRatio).toInt()
                                    if (height < parent.height * 2 / 3) {
                                        outRect.left = -halfMinSize
                                        view.layoutParams.height = height
                                    } else {
                                        view.layoutParams.height =
                                            (halfMinSize / curRatio).toInt()

                                    }
                                }
                            } else {
                                // In RTL, the second cell sizes against the previous item; the
                                // first sizes against the next, unless the next item has type 1.
                                if (isImgLeft) {
                                    val preMediaItem =
                                        mediaAdapter.getItem(adapterPosition - 1) as MediaItem
                                    val preRatio =
                                        if (preMediaItem.height > 0) (preMediaItem.width * 1f / preMediaItem.height).toFloat() else 1f

                                    val height =
                                        (halfMinSize * 2 - spacing) / (preRatio + curRatio)
                                    view.layoutParams.height =
                                        height.toInt()
                                    outRect.right =
                                        (halfMinSize + spacing / 4 - height * curRatio).toInt()
                                } else {
                                    if (nextItemType == 1) {
                                        val height = (halfMinSize * 2 / curRatio).toInt()
                                        if (height < parent.height * 2 / 3) {
                                            outRect.left = -halfMinSize
                                            view.layoutParams.height = height
                                        } else {
                                            view.layoutParams.height =
                                                (halfMinSize / curRatio).toInt()

                                        }
                                    } else {
                                        val nextMediaItem =
                                            mediaAdapter.getItem(adapterPosition + 1) as MediaItem
                                        val nextRatio =
                                            if (nextMediaItem.height > 0) nextMediaItem.width * 1f / nextMediaItem.height else 1f

                                        val height =
                                            (halfMinSize * 2 - spacing) / (nextRatio + curRatio)
                                        view.layoutParams.height =
                                            height.toInt()
                                        outRect.left =
                                            (halfMinSize + spacing / 4 - height * curRatio).toInt()
                                    }
                                }
                            }
                        } else {
                            // At the list ends in RTL, position 0 pairs with the next item when
                            // one exists; a last item pairs with the previous one if it is a
                            // second cell, otherwise it stands alone.
                            if (adapterPosition == 0) {
                                // 判断下一个元素
                                if (adapterPosition + 1 < mediaAdapter.itemCount) {
                                    val nextMediaItem =
                                        mediaAdapter.getItem(adapterPosition + 1) as MediaItem
                                    val nextRatio =
                                        if (nextMediaItem.height > 0) nextMediaItem.width * 1f / nextMediaItem.height else 1f

                                    val height =
                                        (halfMinSize * 2 - spacing) / (nextRatio + curRatio)
                                    view.layoutParams.height =
                                        height.toInt()
                                    outRect.left =
                                        (halfMinSize + spacing / 4 - height * curRatio).toInt()
                                } else {
                                    val height = (halfMinSize * 2 / curRatio).toInt()
                                    if (height < parent.height * 2 / 3) {
                                        outRect.left = -halfMinSize
                                        view.layoutParams.height = height
                                    } else {
                                        view.layoutParams.height =
                                            (halfMinSize / curRatio).toInt()

                                    }
                                }
                            } else {
                                if (isImgLeft) {
                                    val preMediaItem =
                                        mediaAdapter.getItem(adapterPosition - 1) as MediaItem
                                    val preRatio =
                                        if (preMediaItem.height > 0) preMediaItem.width * 1f / preMediaItem.height else 1f

                                    val height =
                                        (halfMinSize * 2 - spacing) / (preRatio + curRatio)
                                    view.layoutParams.height =
                                        height.toInt()
                                    outRect.right =
                                        (halfMinSize + spacing / 4 - height * curRatio).toInt()
                                } else {
                                    val height = (halfMinSize * 2 / curRatio).toInt()
                                    if (height < parent.height * 2 / 3) {
                                        outRect.left = -halfMinSize
                                        view.layoutParams.height = height
                                    } else {
                                        view.layoutParams.height =
                                            (halfMinSize / curRatio).toInt()

                                    }
                                }
                            }
                        }
                    }

                }
                // Applies to every item in this layout, headers included, which gives a full
                // spacing between rows.
                outRect.bottom = spacing / 2
                outRect.top = spacing / 2
            }
        }

    }
}
