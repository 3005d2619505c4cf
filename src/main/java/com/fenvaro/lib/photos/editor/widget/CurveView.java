package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.util.Pair;

import java.util.Collections;
import java.util.List;

import app.editor.CheckedState;
import app.editor.EditorCallback;
import app.editor.FilterData;
import com.fenvaro.photos.imagefilters.ImageFilterCurves;
import com.fenvaro.photos.imagefilters.ToneCurve;
import i8.FilterResult;

/** The tone-curve editor: draws the curve of the chosen channel and lets a drag move its control points. */
public class CurveView extends View implements CheckedState {
    private static final int POINTS = 5;
    private static final int[] CHANNEL_COLORS = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE};

    /** The curve being edited; the host resets it when new adjustments are loaded. */
    public ToneCurve.Spline spline = new ToneCurve.Spline(POINTS);
    /** RGB 0, R 1, G 2, B 3. */
    public int channel;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int checkedId;
    private int dragged = -1;
    /** The RGB curve is drawn in black on the white theme, in white on the dark one. */
    private int mainColor = Color.WHITE;
    /** The editor that renders the curve on the pictures when a drag ends. */
    private EditorCallback controller;

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
    }

    public void setController(EditorCallback controller) {
        this.controller = controller;
    }

    /** The curve as it stands goes to the pictures of the editor's filter data, for the current channel. */
    public void applyCurve() {
        FilterData filterData = controller == null ? null : controller.getFilterData();
        if (filterData == null) {
            return;
        }
        float[][] points = spline.sample(POINTS);
        float[] levels = new float[POINTS];
        for (int i = 0; i < POINTS; i++) {
            levels[i] = points[i][1];
        }
        List<FilterResult> results = filterData.buildFilters(Collections.singletonList(
                new Pair<>(ImageFilterCurves.class, new ImageFilterCurves.CurvesParams(channel, levels))), false);
        if (results.size() == 1) {
            controller.setOutputListener(results.get(0));
        } else if (results.size() > 1) {
            controller.setEffects(results);
        }
    }

    public void setTypeStyle(EditorCallback.BackgroundColor style) {
        mainColor = style == EditorCallback.BackgroundColor.WHITE ? Color.BLACK : Color.WHITE;
        invalidate();
    }

    @Override
    public void setCheckedId(int id) {
        checkedId = id;
    }

    @Override
    public int getCheckedId() {
        return checkedId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        paint.setColor(channel <= 0 ? mainColor : CHANNEL_COLORS[Math.min(3, channel)]);
        float[][] rows = spline.sample(64);
        path.reset();
        for (int i = 0; i < rows.length; i++) {
            float x = rows[i][0] * w;
            float y = (1 - rows[i][1]) * h;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
        // The control points sit at evenly spaced x, so sampling at POINTS gives them back.
        for (float[] point : spline.sample(POINTS)) {
            canvas.drawCircle(point[0] * w, (1 - point[1]) * h, 8f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = Math.round(event.getX() / w * (POINTS - 1));
                dragged = Math.max(0, Math.min(POINTS - 1, dragged));
                // fall through: the touched point follows the finger at once
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    double y = 1 - Math.max(0, Math.min(h, event.getY())) / h;
                    spline.setPoint(dragged, (double) dragged / (POINTS - 1), y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged >= 0) {
                    applyCurve();
                }
                dragged = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragged = -1;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
