/*
 * A two-thumb trim range control whose range runs from leftProgress to rightProgress within
 * 0..maxProgress. Progress maps to pixels as progress / maxProgress * moveWidth, where moveWidth
 * is the view width minus both thumb widths, and the right thumb's rect is also shifted right by
 * the left thumb's width. onDraw lazily builds the thumb rects from the measured size and current
 * progress, shades part of the track, strokes a bracket outline and draws the thumbs on top.
 * onTouchEvent drags a thumb, clamps it against the other, updates progress and notifies
 * OnRangeChangedListener. setMode animates both thumbs to new targets through
 * RangeSeekBarAnimatorListener.
 */
package com.fenvaro.videoeditor.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import animation.Interpolators;
import app.action.AttrIdGroups;
import compat.ColorUtils;
import videoeditor.trimmer.videoeffects.glitch.R;

public class RangeSeekBar extends View {

    public static final int DEFAULT_ZERO = 0;

    /**
     * 锚点View Id
     * Anchor View
     */
    public final int anchorViewId;

    /**
     * 遮罩画笔
     * Paint for the shaded area outside the range
     */
    public final Paint fillPaint;

    /**
     * 画笔=>画丝带的画笔
     * The brush draws the ribbon
     */
    public final Paint strokePaint;

    /**
     * 左侧游标 滑动
     * Left cursor sliding
     */
    public Rect leftThumbRect;

    /**
     * 右侧游标 滑动
     * Right cursor sliding
     */
    public Rect rightThumbRect;
    /**
     * 是否正在触摸左侧游标
     * Whether the left cursor is being touched
     */
    public boolean leftTouched = false;
    /**
     * 是否正在触摸右侧游标
     * Whether the right cursor is being touched
     */
    public boolean rightTouched = false;
    /**
     * 左侧图标
     * Left icon
     */
    public Drawable leftBarDrawable;
    /**
     * 右边图标
     */
    public Drawable rightBarDrawable;

    /**
     * 浮动的最小百分百
     * Minimum floating percentage
     */
    public long minRangeProgress;
    /**
     * 最大进度值
     * Maximum progress value
     */
    public long maxProgress;
    /**
     * 移动的左侧百分比
     * Percentage of left moved
     */
    public long leftProgress;

    /**
     * Created on the first setMode call and reused afterwards; its updates drive leftProgress
     * through listener index 0, while rightAnimator uses index 1.
     */
    public ValueAnimator leftAnimator;
    public ValueAnimator rightAnimator;

    /**
     * 移动的右侧百分比
     * Of the right percentage of moved
     */
    public long rightProgress;

    /**
     * Reset and rebuilt on every draw to outline the range or brackets with strokePaint.
     */
    public final Path bracketPath;
    /**
     * Reused for the rounded shaded areas; the even-odd fill type is set once in the constructor.
     */
    public Path fillPath;

    /**
     * Mode 101 shades the span between the thumbs and draws a separate bracket at each outer side;
     * any other value shades outside the thumbs and draws one frame around the range. The
     * attribute default is 100.
     */
    public int mode;
    public int rangeColor;
    /**
     * 按下时的X坐标
     * X coordinate at touch down
     */
    public int downX;
    /**
     * 用户是否正在拖动
     * Whether the user is dragging
     */
    public boolean isDragging;
    /**
     * Pointer x from the previous move event, so each move applies only the delta since then.
     */
    public int lastX;

    /**
     * A value of 0 switches the shaded areas to plain rectangles.
     */
    public final float cornerRadius;

    /**
     * Distance in pixels a finger must travel from downX before a move counts as a drag.
     */
    public final int touchSlop;

    public OnRangeChangedListener rangeChangedListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The styled attributes are read by index: 0 anchor id, 1 corner radius, 2 left drawable,
        // 3 max progress, 4 mode, 5 range color, 6 right drawable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIdGroups.chipAttrs, defStyleAttr, 0);
        this.anchorViewId = typedArray.getResourceId(0, -1);
        rangeColor = typedArray.getColor(5, ColorUtils.getColor(context, R.color.colorAccent));
        mode = typedArray.getInt(4, 100);
        maxProgress = typedArray.getInt(3, 100);
        leftBarDrawable = typedArray.getDrawable(2);
        rightBarDrawable = typedArray.getDrawable(6);
        // Both drawables must be non-null, because measuring, drawing and every progress-to-pixel
        // conversion read their intrinsic widths.
        if (leftBarDrawable == null) {
            leftBarDrawable = ColorUtils.DrawableLoader.getDrawable(context, R.drawable.drawable_left_trim_seekbar);
        }
        if (rightBarDrawable == null) {
            rightBarDrawable = ColorUtils.DrawableLoader.getDrawable(context, R.drawable.drawable_right_trim_seekbar);
        }
        cornerRadius = typedArray.getDimensionPixelOffset(1, getResources().getDimensionPixelOffset(R.dimen.video_frame_thumbnail_layout_corner));
        typedArray.recycle();
        setFocusable(true);
        setFocusableInTouchMode(true);

        int rangeStrokeWidth = getResources().getDimensionPixelOffset(R.dimen.range_seek_bar_range_stroke_width);
        // Keeps the thumbs at least one progress unit apart unless changed through
        // setMinRangeProgress.
        minRangeProgress = 1L;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.parseColor("#80000000"));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(rangeColor);
        strokePaint.setStrokeWidth(rangeStrokeWidth);

        bracketPath = new Path();
        fillPath = new Path();
        fillPath.setFillType(Path.FillType.EVEN_ODD);

        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();

        // Without this the view would skip onDraw, since a plain View defaults to not drawing.
        setWillNotDraw(false);
    }

    /**
     * 设置范围变化的监听器
     * Set the range change listener
     */
    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.rangeChangedListener = listener;
    }

    /**
     * 判断是不是点在的矩形内
     * Determine whether to click on the rectangle
     */
    public final boolean isPointInRect(Rect rect, int x, int y) {
        // Bounds are inclusive, so a point exactly on an edge counts as inside.
        return x >= rect.left && x <= rect.right && y >= rect.top && y <= rect.bottom;
    }

    /**
     * 设置左侧的图片
     * Set the left picture
     */
    public void setLeftBarDrawable(Drawable leftBarDrawable) {
        // The thumb rect keeps its current size; the new drawable is stretched to that rect at the
        // next draw.
        this.leftBarDrawable = leftBarDrawable;
    }

    /**
     * 获取设置左侧的图片
     * Get to set the left picture
     */
    public Drawable getLeftBarDrawable() {
        return leftBarDrawable;
    }

    /**
     * 设置右侧的图片
     * Set the picture on the right
     */
    public void setRightBarDrawable(Drawable rightBarDrawable) {
        this.rightBarDrawable = rightBarDrawable;
    }

    /**
     * 获取设置右侧的图片
     * Get the picture on the right
     */
    public Drawable getRightBarDrawable() {
        return rightBarDrawable;
    }

    /**
     * 设置最大进度
     * Set the maximum progress
     */
    public void setMaxProgress(long maxProgress) {
        // Also pushes rightProgress to the new maximum so the range ends at the end, but the thumb
        // rects are not moved here.
        this.maxProgress = maxProgress;
        this.rightProgress = maxProgress;
    }

    /**
     * 获取设置最大进度
     * Get the maximum progress
     */
    public long getMaxProgress() {
        return maxProgress;
    }

    /**
     * 设置移动的左侧百分比
     * Percentage of the left side of the setting movement
     */
    public void setLeftProgress(long leftProgress, boolean stopTrackingTouch) {
        // Before the first draw the rects are null and only the value is stored; onDraw then
        // places the thumb. Example: width 1000 with 40 px thumbs gives moveWidth 920, and
        // leftProgress 250 of 1000 puts the thumb at x = 230. The flag controls only whether a
        // redraw is requested.
        this.leftProgress = leftProgress;
        if (leftThumbRect != null) {
            int moveWidth = getMeasuredWidth() - leftBarDrawable.getIntrinsicWidth() - rightBarDrawable.getIntrinsicWidth();
            int left = (int) (this.leftProgress * 1.0f / this.maxProgress * moveWidth);
            leftThumbRect.offsetTo(left, 0);
            if (stopTrackingTouch) {
                this.invalidate();
            }
        }
    }

    /**
     * 获取移动的左侧百分比
     * Gets the percentage of movement on the left
     */
    public long getLeftProgress() {
        return leftProgress;
    }

    /**
     * 设置移动的右侧百分比
     * Set the percentage of the right side of the movement
     */
    public void setRightProgress(long rightProgress, boolean stopTrackingTouch) {
        // The pixel offset is shifted by the left thumb width. Example: width 1000, 40 px thumbs,
        // rightProgress 500 of 1000 gives 460 + 40 = 500 for the rect's left edge.
        this.rightProgress = rightProgress;
        if (rightThumbRect != null) {
            int moveWidth = getMeasuredWidth() - leftBarDrawable.getIntrinsicWidth() - rightBarDrawable.getIntrinsicWidth();
            int left = (int) (this.rightProgress * 1.0f / this.maxProgress * moveWidth);
            rightThumbRect.offsetTo(left + leftBarDrawable.getIntrinsicWidth(), 0);
            if (stopTrackingTouch) {
                this.invalidate();
            }
        }
    }

    /**
     * 获取移动的右侧百分比
     * Get the percentage of the right side of the movement
     */
    public long getRightProgress() {
        return rightProgress;
    }

    /**
     * 设置最小百分比
     * Set minimum percentage
     */
    public void setMinRangeProgress(long minRangeProgress) {
        // Used only by the drag clamps in onTouchEvent, both in progress units and as a pixel gap.
        this.minRangeProgress = minRangeProgress;
    }

    /**
     * 得到最小的百分比
     * Get the smallest percentage
     */
    public long getMinRangeProgress() {
        return minRangeProgress;
    }

    /**
     * 获取Mode模式
     * Get Mode mode
     */
    public int getMode() {
        return mode;
    }

    public int getRangeColor() {
        return rangeColor;
    }

    /**
     * 设置Mode模式
     * Set up the Mode model
     */
    public void setMode(int mode) {
        if (mode != this.mode) {
            this.mode = mode;
            // Mode 101 targets a third and two thirds of the maximum; any other mode targets the
            // full range. With maxProgress 900, mode 101 sends the left thumb to 300 and the right
            // to 600, while other modes send them to 0 and 900. Integer division truncates these
            // targets.
            int progressMax = mode == 101 ? (int) (maxProgress / 3L) : 0;
            int progressMin = mode == 101 ? (int) (maxProgress / 3L * 2L) : (int) maxProgress;
            // A running animation is cancelled before being retargeted, so the new animation
            // starts from the current progress instead of finishing the old one.
            if (leftAnimator == null) {
                leftAnimator = ValueAnimator.ofInt((int) leftProgress, progressMax);
                //设置播放时间长
                //Set to play length
                leftAnimator.setDuration(300L);
                leftAnimator.setInterpolator(Interpolators.DEFAULT_INTERPOLATOR);
                leftAnimator.addUpdateListener(new RangeSeekBarAnimatorListener(this, 0));
            } else {
                leftAnimator.cancel();
                leftAnimator.setIntValues((int) leftProgress, progressMax);
            }

            if (rightAnimator == null) {
                rightAnimator = ValueAnimator.ofInt((int) rightProgress, progressMin);
                //设置播放时间长
                //Set to play length
                rightAnimator.setDuration(300L);
                rightAnimator.setInterpolator(Interpolators.DEFAULT_INTERPOLATOR);
                rightAnimator.addUpdateListener(new RangeSeekBarAnimatorListener(this, 1));

            } else {
                rightAnimator.cancel();
                rightAnimator.setIntValues((int) rightProgress, progressMin);
            }

            // Both animators are started together, so the thumbs move over the same 300 ms.
            rightAnimator.start();
            leftAnimator.start();
        }
    }

    public void setRangeColor(int rangeColor) {
        this.rangeColor = rangeColor;
        strokePaint.setColor(rangeColor);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The rects are created on the first draw because they need the measured size; after that
        // only the progress setters and drags move them.
        if (leftThumbRect == null) {
            leftThumbRect = new Rect(0, 0, leftBarDrawable.getIntrinsicWidth(), getMeasuredHeight());
            // A leftProgress of 0 leaves the thumb at x = 0, which is where the rect already
            // starts.
            if (leftProgress != 0) {
                int moveWidth = getMeasuredWidth() - leftBarDrawable.getIntrinsicWidth() - rightBarDrawable.getIntrinsicWidth();
                int left = (int) (leftProgress * 1.0f / maxProgress * moveWidth);
                leftThumbRect.offsetTo(left, 0);
            }
        }

        if (rightThumbRect == null) {
            // The right thumb starts flush with the right edge, and a rightProgress of 0 keeps it
            // there, so 0 acts as the end of the range here.
            rightThumbRect = new Rect(this.getMeasuredWidth() - rightBarDrawable.getIntrinsicWidth(), 0, this.getMeasuredWidth(), getMeasuredHeight());
            if (this.rightProgress != 0) {
                int moveWidth = getMeasuredWidth() - leftBarDrawable.getIntrinsicWidth() - rightBarDrawable.getIntrinsicWidth();
                int left = (int) (this.rightProgress * 1.0f / maxProgress * moveWidth);
                rightThumbRect.offsetTo(left + leftBarDrawable.getIntrinsicWidth(), 0);
            }
        }

        // Mode 101 shades only the span between the two thumbs.
        if (this.mode == 101) {
            canvas.drawRect(leftThumbRect.right,
                    leftThumbRect.top,
                    rightThumbRect.left,
                    rightThumbRect.bottom,
                    fillPaint);
        } else {
            int moveWidth = getMeasuredWidth() - leftBarDrawable.getIntrinsicWidth() - rightBarDrawable.getIntrinsicWidth();
            // The left area is shaded only once leftProgress exceeds the progress worth one thumb
            // width. Example: thumb 40, moveWidth 920, max 1000 gives a threshold of about 43.5,
            // and below that the area from thumb width to leftThumbRect.left would be empty or
            // negative.
            if (leftProgress > leftBarDrawable.getIntrinsicWidth() / (float) moveWidth * maxProgress) {
                if (cornerRadius == 0) {
                    canvas.drawRect(leftBarDrawable.getIntrinsicWidth(),
                            0,
                            leftThumbRect.left,
                            getMeasuredHeight(),
                            fillPaint);
                } else {
                    // The radii are x/y pairs for the top-left, top-right, bottom-right and
                    // bottom-left corners, so only the outer left corners are rounded. The right
                    // edge extends cornerRadius under the thumb so that the square edge stays
                    // hidden.
                    float[] r = {cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
                    fillPath.reset();
                    fillPath.addRoundRect(leftBarDrawable.getIntrinsicWidth(),
                            0,
                            leftThumbRect.left + cornerRadius,
                            getMeasuredHeight(), r, Path.Direction.CW);
                    canvas.drawPath(fillPath, fillPaint);
                }
            }

            // A rightProgress of 0 is skipped because it means the thumb sits at the end.
            // Otherwise the area is shaded only below (1 - thumbWidth / moveWidth) * max, for
            // example about 956.5 with a 40 px thumb, 920 moveWidth and max 1000.
            if (rightProgress != 0 && rightProgress < (1 - rightBarDrawable.getIntrinsicWidth() / (float) moveWidth) * maxProgress) {
                if (cornerRadius == 0) {
                    Rect rightFillRect = new Rect(rightThumbRect.right, 0, this.getMeasuredWidth() - rightBarDrawable.getIntrinsicWidth(), getMeasuredHeight());
                    canvas.drawRect(rightFillRect, fillPaint);
                } else {
                    // This rounds only the outer right corners and starts cornerRadius inside the
                    // thumb, mirroring the left shade.
                    float[] r = {0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
                    fillPath.reset();
                    fillPath.addRoundRect(rightThumbRect.right - cornerRadius,
                            0,
                            this.getMeasuredWidth() - rightBarDrawable.getIntrinsicWidth(),
                            getMeasuredHeight(), r, Path.Direction.CW);
                    canvas.drawPath(fillPath, fillPaint);
                }
            }
        }

        // In mode 101 the left bracket spans from the left thumb width, less half the stroke, to
        // cornerRadius past leftThumbRect.left, with its rounded corners on the outer side. It is
        // drawn immediately because bracketPath is then reused for the right bracket.
        if (this.mode == 101) {
            float borderLeft = leftBarDrawable.getIntrinsicWidth() - strokePaint.getStrokeWidth() / 2f;
            float borderTop = (float) leftThumbRect.top;
            float borderRight = (float) leftThumbRect.left + cornerRadius;
            float borderBottom = (float) leftThumbRect.bottom;

            bracketPath.reset();
            bracketPath.moveTo(borderLeft + strokePaint.getStrokeWidth() + cornerRadius, borderTop);
            bracketPath.lineTo(borderRight, borderTop);
            bracketPath.lineTo(borderRight, borderBottom);
            bracketPath.lineTo(borderLeft + cornerRadius + strokePaint.getStrokeWidth(), borderBottom);
            bracketPath.quadTo(borderLeft, borderBottom, borderLeft, borderBottom - cornerRadius);
            bracketPath.lineTo(borderLeft, borderTop + cornerRadius);
            bracketPath.quadTo(borderLeft, borderTop, borderLeft + cornerRadius + cornerRadius, borderTop);
            canvas.drawPath(bracketPath, strokePaint);

            // The right bracket mirrors the left one. It is not drawn in this branch; the shared
            // drawPath after the if/else draws it.
            borderLeft = rightThumbRect.right - cornerRadius;
            borderTop = rightThumbRect.top;
            borderRight = getMeasuredWidth() - rightBarDrawable.getIntrinsicWidth();
            borderRight += strokePaint.getStrokeWidth() / 2f;
            borderBottom = rightThumbRect.bottom;

            bracketPath.reset();
            bracketPath.moveTo(borderLeft, borderTop);
            bracketPath.lineTo(borderRight - cornerRadius, borderTop);
            bracketPath.quadTo(borderRight, borderTop, borderRight, borderTop + cornerRadius);
            bracketPath.lineTo(borderRight, borderBottom - cornerRadius);
            bracketPath.quadTo(borderRight, borderBottom, borderRight - cornerRadius, borderBottom);
            bracketPath.lineTo(borderLeft, borderBottom);
            bracketPath.lineTo(borderLeft, borderTop);
        } else {
            // In other modes a single rounded frame runs from the left thumb's right edge to the
            // right thumb's left edge, offset by half the stroke width, and cornerRadius sets the
            // curve at all four corners.
            bracketPath.reset();
            float borderLeft = (float) leftThumbRect.right + cornerRadius - strokePaint.getStrokeWidth() / 2f;
            float borderTop = (float) leftThumbRect.top;
            float borderRight = (float) rightThumbRect.left - cornerRadius;
            borderRight += strokePaint.getStrokeWidth() / 2f;
            float borderBottom = (float) rightThumbRect.bottom;

            bracketPath.moveTo(borderLeft, borderTop);
            bracketPath.lineTo(borderRight, borderTop);
            bracketPath.quadTo(borderRight + cornerRadius, borderTop, borderRight + cornerRadius, cornerRadius);
            bracketPath.lineTo(borderRight + cornerRadius, borderBottom - cornerRadius);
            bracketPath.quadTo(borderRight + cornerRadius, borderBottom, borderRight, borderBottom);
            bracketPath.lineTo(borderLeft, borderBottom);
            bracketPath.quadTo(borderLeft - cornerRadius, borderBottom, borderLeft - cornerRadius, borderBottom - cornerRadius);
            bracketPath.lineTo(borderLeft - cornerRadius, borderTop + cornerRadius);
            bracketPath.quadTo(borderLeft - cornerRadius, borderTop, borderLeft, borderTop);
        }
        // Draws either the right bracket of mode 101 or the whole frame of other modes.
        canvas.drawPath(bracketPath, strokePaint);

        // The thumbs are drawn last so that they cover the ends of the shade and of the stroke.
        leftBarDrawable.setBounds(leftThumbRect);
        leftBarDrawable.draw(canvas);
        rightBarDrawable.setBounds(rightThumbRect);
        rightBarDrawable.draw(canvas);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int contentWidth;
        int contentHeight;
        // Without an anchor, default dimensions are resolved against both measure specs. With an
        // anchor, the width is the anchor's measured width plus both thumb widths, so the track
        // between the thumbs matches the anchor, and that width is not resolved against
        // widthMeasureSpec.
        if (anchorViewId == -1) {
            contentWidth = getResources().getDimensionPixelOffset(R.dimen.range_seek_bar_default_width);
            contentHeight = getResources().getDimensionPixelOffset(R.dimen.range_seek_bar_default_height);
            contentWidth = resolveSizeAndState(contentWidth, widthMeasureSpec, 1);
            contentHeight = resolveSizeAndState(contentHeight, heightMeasureSpec, 1);
        } else {
            // The anchor is looked up through the parent, so it must live in the same hierarchy;
            // if the parent has not measured it yet, its measured size reads as 0.
            ViewGroup layoutView = (ViewGroup) this.getParent();
            View anchorView = layoutView.findViewById(anchorViewId);
            contentWidth = anchorView.getMeasuredWidth();
            contentWidth = contentWidth + leftBarDrawable.getIntrinsicWidth();
            contentWidth = contentWidth + rightBarDrawable.getIntrinsicWidth();
            contentHeight = anchorView.getMeasuredHeight();
            contentHeight = resolveSizeAndState(contentHeight, heightMeasureSpec, 1);
        }
        setMeasuredDimension(contentWidth, contentHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view consumes no events, so the whole gesture goes to other views.
        if (!isEnabled())
            return false;
        boolean result = false;
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                int xDown = (int) event.getX();
                int yDown = (int) event.getY();
                downX = xDown;
                lastX = xDown;

                // The left thumb is tested first, so where the two rects overlap the left thumb
                // wins.
                if (isPointInRect(leftThumbRect, xDown, yDown)) {
                    leftTouched = true;
                    result = true;
                } else if (isPointInRect(rightThumbRect, xDown, yDown)) {
                    rightTouched = true;
                    result = true;
                } else {
                    // In mode 101 a press between the thumbs is consumed; in other modes a press
                    // left of the left thumb or right of the right thumb is. Any other press
                    // returns false and the view gets no further events for the gesture.
                    if (mode == 101) {
                        if (xDown >= leftThumbRect.right && xDown <= rightThumbRect.left &&
                                yDown >= leftThumbRect.top && yDown <= leftThumbRect.bottom)
                            result = true;
                    } else {
                        if ((xDown >= 0 && xDown <= leftThumbRect.left && yDown >= leftThumbRect.top && yDown <= leftThumbRect.bottom) ||
                                (xDown >= rightThumbRect.right && xDown <= getMeasuredWidth()) && yDown >= rightThumbRect.top && yDown <= rightThumbRect.bottom)
                            result = true;
                    }
                    if (!result) {
                        return false;
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE: {
                int xMove = (int) event.getX();
                // Dragging starts only once the finger has moved more than touchSlop from downX.
                // Because lastX is updated on every move, the distance covered before the slop is
                // crossed is never applied to a thumb.
                if (!isDragging && Math.abs(xMove - downX) > touchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    int mX = xMove - lastX;
                    int moveWidth = getMeasuredWidth() - leftBarDrawable.getIntrinsicWidth() - rightBarDrawable.getIntrinsicWidth();
                    // Converts the minimum range to pixels. Example: min 50, max 1000, moveWidth
                    // 920 gives 46 px. Math.max caps the ratio at 1 when min exceeds max.
                    int minRangeDistance = (int) (minRangeProgress * 1.0f / Math.max(maxProgress, minRangeProgress) * moveWidth);
                    if (leftTouched) {
                        int left = leftThumbRect.left + mX;
                        // A move that would put the thumb left of 0 is dropped, not clamped, so
                        // the thumb stays where it was.
                        if (left >= 0) {
                            // Progress is recomputed only when a listener is set; without one,
                            // only the thumb rect moves.
                            if (rangeChangedListener != null) {
                                this.leftProgress = (long) (left * 1.0f / moveWidth * maxProgress);
                                // The left progress may not pass rightProgress minus the minimum
                                // range, with a rightProgress of 0 treated as maxProgress.
                                // Example: max 1000, right 0, min 1 caps it at 999.
                                this.leftProgress = Math.min(this.leftProgress, (this.rightProgress == 0 ? this.maxProgress : this.rightProgress) - this.minRangeProgress);
                                rangeChangedListener.onLeftChanged(this, leftProgress);
                            }
                            getParent().requestDisallowInterceptTouchEvent(true);

                            // The right rect's left edge includes the left thumb width, so
                            // subtracting it gives the right thumb's track position, and the min
                            // gap is taken off that.
                            int maxLeft = rightThumbRect.left - leftBarDrawable.getIntrinsicWidth() - minRangeDistance;
                            leftThumbRect.offsetTo(Math.min(left, maxLeft), 0);
                            invalidate();
                            result = true;
                        }
                    } else if (rightTouched) {
                        int left = rightThumbRect.left + mX;
                        // A move that would push the right thumb past the right edge is dropped,
                        // not clamped.
                        if (left <= getMeasuredWidth() - rightBarDrawable.getIntrinsicWidth()) {
                            if (rangeChangedListener != null) {
                                // The left thumb width is removed to turn the rect position into a
                                // track offset, floored at 0.
                                int progressLeft = Math.max(left - leftBarDrawable.getIntrinsicWidth(), 0);
                                this.rightProgress = (long) (progressLeft * 1.0f / moveWidth * maxProgress);
                                // Keeps the right progress at least minRangeProgress above
                                // leftProgress.
                                this.rightProgress = Math.max(this.rightProgress, this.leftProgress + this.minRangeProgress);
                                rangeChangedListener.onRightChanged(this, rightProgress);
                            }
                            getParent().requestDisallowInterceptTouchEvent(true);

                            // The right rect may not come closer than minRangeDistance pixels to
                            // the left thumb's right edge.
                            int minLeft = leftThumbRect.right + minRangeDistance;
                            rightThumbRect.offsetTo(Math.max(left, minLeft), 0);
                            invalidate();
                            result = true;
                        }
                    }
                }
                lastX = xMove;
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Up and cancel both reset all drag state and release the parent's intercept lock.
                // onStopTrackingTouch fires even when no thumb was moved.
                performClick();
                leftTouched = false;
                rightTouched = false;
                isDragging = false;
                lastX = 0;
                downX = 0;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (rangeChangedListener != null) {
                    rangeChangedListener.onStopTrackingTouch(this);
                }
                break;
        }
        // True only for a consumed press or an applied drag step; up and cancel return false.
        return result;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }


    /**
     * Change callbacks fire during drags and animation frames. onStopTrackingTouch fires at the
     * end of each gesture and also after every animation frame that changed a value.
     */
    public interface OnRangeChangedListener {

        void onLeftChanged(RangeSeekBar rangeSeekBar, long leftProgress);

        void onRightChanged(RangeSeekBar rangeSeekBar, long rightProgress);

        void onStopTrackingTouch(RangeSeekBar rangeSeekBar);

    }
}
