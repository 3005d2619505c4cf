/*
 * Keeps a list of track items, draws each as a coloured bar in a row of fixed height, and turns
 * touches into selection, moves and resizes. Drawing and every hit test map an item to a row
 * through rowOf, from its start and the current item count, and to view pixels through rectOf,
 * which adds half the display width. A touch-down on the active item picks a mode, and the
 * following moves apply it to that item's own bounds. On up or cancel the result goes to the
 * listener, and a short tap toggles the selection.
 */
package com.fenvaro.videoeditor.widget.view.track;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import track.TrackItem;

/**
 * The tracks of a panel (text and sticker layers, or music): one row ("column") per track, each
 * item drawn over its bounds (pixels along the time line, shifted right by half the screen so
 * that time 0 can reach the screen centre). An item's start holds its layer index, counted from
 * the bottom row, and its end its fill colour. A tap makes an item active (or inactive again); the
 * active item can be dragged along and across rows, or resized by its edges.
 */
public class TrackView extends View {

    /** What the panels hear from their tracks (also under the name OnTrackListener). */
    public interface Listener {
        /**
         * Called after a tap: isSelected is true when the tapped item became active, and false
         * when the already active item was tapped again and deselected.
         */
        void onTrackItemSelected(TrackItem trackItem, boolean isSelected);

        /**
         * Called when a move ends, on up or cancel; columnId is the drop row counted from the top,
         * and left is bounds.left plus half the display width.
         */
        void onTrackItemDrag(TrackItem trackItem, int columnId, float left);

        /** Audio tracks keep their length, so their panel need not listen to resizing. */
        default void onTrackItemResized(TrackItem trackItem, float left, float right, float originalWidth) {
        }
    }

    /**
     * setOnTrackListener takes this type, so a panel implements this rather than Listener.
     */
    public interface OnTrackListener extends Listener {
    }

    /**
     * Touch modes chosen on ACTION_DOWN and kept until up or cancel; with NONE the gesture can
     * only end as a tap.
     */
    private static final int NONE = 0, MOVE = 1, RESIZE_LEFT = 2, RESIZE_RIGHT = 3;

    /**
     * Kept in insertion order: later items are drawn over earlier ones and win the hit tests in
     * itemAt.
     */
    private final List<TrackItem> items = new ArrayList<>();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private final float handleWidth;
    /**
     * Shared by every rectOf call, so a rect it returns is overwritten by the next call and must
     * be used before that.
     */
    private final RectF drawRect = new RectF();
    /**
     * May be null; only this item can be moved or resized, and only it gets the yellow frame.
     */
    private TrackItem activeTrackItem;
    private OnTrackListener onTrackListener;
    /** True while the active item is being moved or resized by a finger. */
    public boolean dragging;
    /** Whether the rows' separators are drawn. */
    public boolean showDecoration = true;
    private int mode = NONE;
    /**
     * Content coordinates with the scroll added: downX and downY decide whether the gesture was a
     * tap, and lastX gives the step of each move.
     */
    private float downX, downY, lastX;
    /**
     * Width of the active item's bounds at touch-down, passed on with the new edges when a resize
     * ends.
     */
    private float originalWidth;
    /**
     * The row the moved item is drawn in while mode is MOVE; it becomes the item's start on
     * release.
     */
    private int dragRow;

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 36dp in pixels; the handle, text size and frame stroke are fractions of it, e.g. at
        // density 3: row 108px, handle 54px, text 36px, stroke 9px.
        rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, getResources().getDisplayMetrics());
        handleWidth = rowHeight / 2f;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(rowHeight / 3f);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(rowHeight / 12f);
        framePaint.setColor(Color.YELLOW);
    }

    public void setOnTrackListener(OnTrackListener listener) {
        onTrackListener = listener;
    }

    /**
     * The item is appended, so it draws on top; requestLayout is needed because one more item
     * means one more row of height.
     */
    public void addTrackItem(TrackItem item, boolean active) {
        items.add(item);
        if (active) {
            activeTrackItem = item;
        }
        requestLayout();
        invalidate();
    }

    public void clearItems() {
        items.clear();
        activeTrackItem = null;
        requestLayout();
        invalidate();
    }

    public TrackItem getActiveTrackItem() {
        return activeTrackItem;
    }

    public void setActiveTrackItem(TrackItem item) {
        // Only a redraw, since changing the active item moves the frame but not the row count.
        activeTrackItem = item;
        invalidate();
    }

    public void removeActiveTrackItem() {
        // Does nothing when no item is active.
        if (activeTrackItem != null) {
            items.remove(activeTrackItem);
            activeTrackItem = null;
            requestLayout();
            invalidate();
        }
    }

    /** One row for each item, so that every layer can have a row of its own. */
    public int getColumnCount() {
        // At least one row, so an empty view still keeps one row of height.
        return Math.max(items.size(), 1);
    }

    private int rowOf(TrackItem item) {
        // Rows count from the top while start counts from the bottom, clamped into range; e.g.
        // with 3 items start 0 gives row 2, and start 5 gives -3, clamped to row 0.
        return Math.max(0, Math.min(getColumnCount() - 1, getColumnCount() - 1 - item.start));
    }

    private RectF rectOf(TrackItem item, int row) {
        // The same half-display-width offset is added back when edges are reported to the
        // listener.
        float offset = getResources().getDisplayMetrics().widthPixels / 2f;
        drawRect.set(item.bounds.left + offset, row * rowHeight, item.bounds.right + offset, (row + 1) * rowHeight);
        return drawRect;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is what the parent offers, or the minimum; height is one row per item, e.g. 3
        // items ask for 108dp before resolveSize applies the parent's spec.
        int width = Math.max(getSuggestedMinimumWidth(), MeasureSpec.getSize(widthMeasureSpec));
        setMeasuredDimension(width, resolveSize((int) (getColumnCount() * rowHeight), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showDecoration) {
            // Lines go only between rows, drawn with the white text paint.
            for (int row = 1; row < getColumnCount(); row++) {
                canvas.drawLine(0, row * rowHeight, getWidth(), row * rowHeight, textPaint);
            }
        }
        for (TrackItem item : items) {
            if (item.bounds == null) {
                continue;
            }
            // While the active item is being moved, it is drawn in the row under the finger rather
            // than the row its start gives.
            int row = item == activeTrackItem && mode == MOVE ? dragRow : rowOf(item);
            RectF rect = rectOf(item, row);
            fillPaint.setColor(item.end);
            canvas.drawRect(rect, fillPaint);
            if (item.icon != null) {
                // A square icon of 80% of the row height, centred vertically and 4px in from the
                // bar's left.
                int size = (int) (rowHeight * 0.8f);
                int top = (int) (rect.top + (rowHeight - size) / 2);
                item.icon.setBounds((int) rect.left + 4, top, (int) rect.left + 4 + size, top + size);
                item.icon.draw(canvas);
            } else if (item.label != null) {
                // The clip keeps long labels inside the bar; save and restore undo it before the
                // next item is drawn.
                canvas.save();
                canvas.clipRect(rect);
                canvas.drawText(item.label, rect.left + 8, rect.centerY() + textPaint.getTextSize() / 3f, textPaint);
                canvas.restore();
            }
            if (item == activeTrackItem) {
                canvas.drawRect(rect, framePaint);
            }
        }
    }

    private TrackItem itemAt(float x, float y) {
        // Searches from the end, so where bars overlap the topmost one wins; returns null when
        // nothing is hit.
        for (int i = items.size() - 1; i >= 0; i--) {
            TrackItem item = items.get(i);
            if (item.bounds != null && rectOf(item, rowOf(item)).contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() + getScrollX();
        float y = event.getY() + getScrollY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                mode = NONE;
                // Only the active item, with bounds and not locked, can be grabbed; any other down
                // leaves mode NONE.
                if (activeTrackItem != null && activeTrackItem.bounds != null && !activeTrackItem.locked) {
                    RectF rect = rectOf(activeTrackItem, rowOf(activeTrackItem));
                    // Within the row's band the edge tests accept x up to handleWidth on either
                    // side of an edge, so a grab just outside the bar still resizes it; the left
                    // edge is tested first.
                    if (y >= rect.top && y <= rect.bottom) {
                        if (Math.abs(x - rect.left) <= handleWidth) {
                            mode = RESIZE_LEFT;
                        } else if (Math.abs(x - rect.right) <= handleWidth) {
                            mode = RESIZE_RIGHT;
                        } else if (rect.contains(x, y)) {
                            mode = MOVE;
                            dragRow = rowOf(activeTrackItem);
                        }
                    }
                }
                if (mode != NONE) {
                    originalWidth = activeTrackItem.bounds.width();
                    dragging = true;
                    // Stops the parent from intercepting the gesture while the item is dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == NONE) {
                    return true;
                }
                // The step since the previous event, so each event moves the bounds by its own
                // distance only.
                float dx = x - lastX;
                lastX = x;
                RectF bounds = activeTrackItem.bounds;
                if (mode == MOVE) {
                    // The bounds change in place, so the item itself moves; dragRow follows the
                    // finger, clamped, e.g. y = 250 with 108px rows gives row 2.
                    bounds.offset(dx, 0f);
                    dragRow = Math.max(0, Math.min(getColumnCount() - 1, (int) (y / rowHeight)));
                } else if (mode == RESIZE_LEFT) {
                    // Keeps at least handleWidth of width: left 100, right 300, handle 54 and dx
                    // 200 give min(300, 246) = 246.
                    bounds.left = Math.min(bounds.left + dx, bounds.right - handleWidth);
                } else {
                    bounds.right = Math.max(bounds.right + dx, bounds.left + handleWidth);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offset = getResources().getDisplayMetrics().widthPixels / 2f;
                if (mode == MOVE) {
                    // The inverse of rowOf: with 3 rows, dragRow 0 gives start 2. This also runs
                    // on cancel.
                    activeTrackItem.start = getColumnCount() - 1 - dragRow;
                    if (onTrackListener != null) {
                        onTrackListener.onTrackItemDrag(activeTrackItem, dragRow, activeTrackItem.bounds.left + offset);
                    }
                } else if (mode == RESIZE_LEFT || mode == RESIZE_RIGHT) {
                    if (onTrackListener != null) {
                        onTrackListener.onTrackItemResized(activeTrackItem, activeTrackItem.bounds.left + offset,
                                activeTrackItem.bounds.right + offset, originalWidth);
                    }
                }
                // A tap moved less than handleWidth both across and down since the touch-down.
                boolean tap = Math.abs(x - downX) < handleWidth && Math.abs(y - downY) < handleWidth;
                // Only a real up, and never after a resize; a short move grab still counts as a
                // tap.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && tap && (mode == NONE || mode == MOVE)) {
                    TrackItem tapped = itemAt(x, y);
                    if (tapped != null) {
                        // Tapping the active item deselects it, and tapping another item activates
                        // that one; a tap on empty space changes nothing and calls no listener.
                        boolean select = tapped != activeTrackItem;
                        activeTrackItem = select ? tapped : null;
                        if (onTrackListener != null) {
                            onTrackListener.onTrackItemSelected(tapped, select);
                        }
                    }
                }
                // The next gesture starts from NONE, and the active item is drawn in its own row
                // again.
                mode = NONE;
                dragging = false;
                invalidate();
                return true;
            default:
                // Every other action, such as a second pointer, is consumed without effect.
                return true;
        }
    }

    /** A posted scroll ({@code track.TrackViewRunnable}): the tracks shown from x = position on. */
    public static void runPostedScroll(TrackView view, int position) {
        view.scrollTo(position, view.getScrollY());
    }

    /** A posted selection: the item at that index becomes active (none for an index out of range). */
    public static void runPostedSelect(TrackView view, int position) {
        view.setActiveTrackItem(position >= 0 && position < view.items.size() ? view.items.get(position) : null);
    }

    /** A posted layout pass, after the items changed. */
    public static void runPostedLayout(TrackView view, int position) {
        // position is not used here or in runPostedRefresh.
        view.requestLayout();
    }

    /** A posted redraw. */
    public static void runPostedRefresh(TrackView view, int position) {
        view.invalidate();
    }
}
