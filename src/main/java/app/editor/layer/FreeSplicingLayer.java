/*
 * Keeps an ordered list of freely placed image elements and turns it into preview render and
 * filter requests. createRenderTask, applyBounds and applyTransform share the enabled and
 * initialized flags, so only the first bounds or transform update after loading may report that
 * work is needed. onSingleTapUp links the canvas to the photo editor activity: it restacks the
 * tapped element in both layers and targets, keeps uris in the same order as layers, and opens or
 * closes the operation panel. serialize writes the splicer settings and then each element.
 */
package app.editor.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.View;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imageprocs.ProcessType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.editor.EditorCallback;
import app.editor.FilterData;
import l8.Adjustment;
import filterparams.FilterParam;
import n8.RenderRequest;
import splicing.EffectSplicer;
import app.editor.sticker.ImageElement;
import app.editor.sticker.StickerItem;
import i8.ExtendTask;
import i8.FilterResult;
import app.editor.base.LayerContext;
import i8.ProcessGroup;
import app.editor.ui2.FreeOperateFragment;
import app.editor.util.DimensionUtils;
import androidx.core.util.Pair;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * Freely placed image targets. Draw and filter tasks are built per element in layers order.
 */
public class FreeSplicingLayer extends EditorContext<ImageElement, List<ExtendTask>> implements FilterData {


    /**
     * Source URIs of the elements; a tap in free crop mode rebuilds it from layers, so both keep
     * one order.
     */
    public List<Uri> uris= new ArrayList<>();
    /**
     * Shared by applyBounds and applyTransform: whichever runs first sets it, and after that
     * neither can return true.
     */
    public boolean initialized = false;

    public FreeSplicingLayer(Context context, LayerContext layerComponent) {
        super(context, layerComponent);
        this.autoUpdate = true;
    }

    public EffectSplicer splicer;
    /**
     * createRenderTask sets it to false; once false, the first bounds or transform update also
     * returns false.
     */
    public boolean enabled = true;

    /**
     * Order matters: render and filter requests follow it, and a tap moves the chosen element to
     * the end.
     */
    public List<ImageElement> layers = new ArrayList<>();

    /**
     * Builds one Preview ProcessGroup with one request per element, carrying its URI and the
     * element as target; empty layers give an empty group. Building it clears enabled.
     */
    @Override
    public RenderRequest createRenderTask() {
        enabled = false;
        ProcessGroup<FilterResult> group = new ProcessGroup<>(ProcessType.Preview);
        for (ImageElement item : layers) {
            FilterResult request = new FilterResult(ProcessType.Preview, 1);
            request.uri = item.imageUri;
            request.target = item;
            group.add(request);
        }



        return group;
    }

    @Override
    public void drawForeground(Canvas canvas) {

    }



    /**
     * The base method always runs first. Example: after loading with two layers and enabled still
     * true, the first call returns true; every later call, or any call after applyBounds has
     * already run, returns false.
     */
    @Override
    public boolean applyTransform(boolean confirm, float dx, float dy, float d2, float e2, Matrix matrix, boolean over) {
        super.applyTransform(confirm, dx, dy, d2, e2, matrix, over);
        // Only the first update after loading requests a redraw of the targets
        if (!initialized) {
            initialized = true;
            if (enabled && layers.size() > 0)
                return true;
        }
        return false;
    }

    /**
     * Returns the field itself, so holders of this list see the reorder a tap makes.
     */
    @Override
    public List<Uri> getUris() {
        return uris;
    }
    /**
     * Each element gets its own request with the same filter list copied in after clearing, so all
     * pictures receive identical filters; empty layers give an empty list.
     */
    @Override
    public List<FilterResult> buildFilters(List<Pair<Class<? extends ImageFilter>, ? extends FilterParam>> filters, boolean compare) {
        List<FilterResult> task = new ArrayList<>();
        for (ImageElement item : layers) {
            FilterResult request = new FilterResult(ProcessType.Preview, 2);
            request.uri = item.imageUri;
            request.filters.clear();
            request.filters.addAll(filters);
            request.target = item;
            task.add(request);
        }
        return task;
    }

    /**
     * Only elements with a current adjustment contribute, in layers order, so the result can be
     * shorter than layers.
     */
    @Override
    public List<Adjustment> getFilterItems() {

        ArrayList<Adjustment> items = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            Adjustment resource = layers.get(i).currentResource;
            if (resource != null)
                items.add(resource);
        }
        return items;
    }

    @Override
    public int getTitleRes() {
        return R.string.fenvaro_stickers;
    }

    /**
     * Does nothing while targets is null.
     */
    public void refreshElements() {

        if (targets != null) {
            for (ImageElement item : targets) {
                // Only targets in state 8 are moved to 32 and refreshed. A second call skips them
                // until their state is 8 again.
                if (item.state == 8) {
                    item.setState(32);
                    item.refresh();
                }

            }
        }
    }

    @Override
    public boolean onTouchStart(MotionEvent ev) {

        return false;
    }

    @Override
    public void onTouchEnd(MotionEvent ev) {

    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A touch off the pictures is taken too while a picture's panel is open: its tap closes
        // the panel (onSingleTapUp).
        return super.onDown(e) || touchListener != null && ((PhotoEditorActivity.LayerTapCallback) touchListener).activity.adapterHolder != null;
    }

    /**
     * tapped is set first and dirty comes from the base handler; selected is read before any
     * activity work and later drives the restack. touchListener, when set, must be a
     * LayerTapCallback or the casts throw ClassCastException.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        tapped = true;

        boolean dirty = super.onSingleTapUp(e);

        StickerItem selected = this.selected;
        if (touchListener != null) {
            ((PhotoEditorActivity.LayerTapCallback)touchListener).activity.selectedItem = null;
            final PhotoEditorActivity activity = ((PhotoEditorActivity.LayerTapCallback)touchListener).activity;
            // Editing reacts only when checkClickInterval(200) passes in free crop mode. Otherwise
            // the adapter's targets are refreshed, but only if no fragment is held.
            if (DimensionUtils.checkClickInterval(200) && activity.editMode == EditorCallback.CropMode.Free) {
                // flagN is consumed: the tap only refreshes targets and clears it.
                if (activity.flagN) {
                    activity.flagN = false;
                    if (activity.freeSplicingLayer != null) {
                        activity.freeSplicingLayer.refreshElements();
                    }
                } else {
                    // The cast throws if selected is some other StickerItem; a null selection
                    // simply finds no match below.
                    activity.currentImageItem = (ImageElement) selected;
                    // Same identity search and move-to-end as for targets, applied to the layer
                    // list of the layer the activity holds.
                    if (activity.freeSplicingLayer != null && activity.freeSplicingLayer.layers != null && activity.freeSplicingLayer.layers.size() > 0) {
                        ImageElement item = null;
                        int index = 0;
                        for (int i = 0; i < activity.freeSplicingLayer.layers.size(); i++) {
                            if (activity.currentImageItem == activity.freeSplicingLayer.layers.get(i)) {
                                item = activity.freeSplicingLayer.layers.get(i);
                                index = i;
                                break;
                            }
                        }

                        if (item != null) {
                            activity.freeSplicingLayer.layers.remove(index);
                            activity.freeSplicingLayer.layers.add(item);
                        }
                        // uris is rebuilt rather than reordered so it matches layers exactly:
                        // layers A, B, C with B tapped become A, C, B, and uris follow.
                        if (activity.freeSplicingLayer.uris != null) {
                            activity.freeSplicingLayer.uris.clear();
                            for (ImageElement given : activity.freeSplicingLayer.layers) {
                                activity.freeSplicingLayer.uris.add(given.imageUri);
                            }
                        }

                    }

                    // Without flagC and flagJ a dirty tap opens the panel and a clean tap closes
                    // it; with either flag set only the closing case applies.
                    if (!activity.flagC && !activity.flagJ) {
                        if (dirty) {
                            // Opening cancels any cache work, releases the current tools and
                            // resets the category selection before a new FreeOperateFragment is
                            // shown and held in adapterHolder; if one is already held it only
                            // becomes currentFragment2. In both cases the apply button is hidden.
                            if (activity.adapterHolder == null) {
                                if (activity.cacheManager != null)
                                    activity.cacheManager.canceled = true;
                                PhotoEditorActivity.releaseTools(activity);

                                if (activity.categoryFragment != null)
                                    activity.categoryFragment.resetSelection();
                                activity.adapterHolder = new FreeOperateFragment();
                                activity.showCategoryFragment(activity.adapterHolder);
                                
                            } else {
                                activity.currentFragment2 = activity.adapterHolder;
                            }
                            ((PhotoEditorActivity.LayerTapCallback)touchListener).activity.applyButton.setVisibility(View.GONE);
                        } else {
                            // The held panel goes to showFragment2 and adapterHolder is cleared,
                            // so onDown stops taking touches off the pictures.
                            if (activity.adapterHolder != null) {
                                activity.showFragment2(activity.adapterHolder);
                                activity.adapterHolder = null;
                            }
                        }
                    } else {
                        if (!dirty) {
                            if (activity.adapterHolder != null) {
                                activity.showFragment2(activity.adapterHolder);
                                activity.adapterHolder = null;
                            }
                        }
                    }
                }

            } else {
                if (activity.freeSplicingLayer != null && activity.adapterHolder == null) {
                    activity.freeSplicingLayer.refreshElements();
                }
            }

        }


        // Bring the tapped element to the top of the stack
        if (selected != null && targets != null && targets.size() > 0) {
            ImageElement item = null;
            int index = 0;
            // Identity search. Remove-then-append keeps the other targets in order, and leaves
            // the list unchanged if the element is not found.
            for (int i = 0; i < targets.size(); i++) {
                if (selected == targets.get(i)) {
                    item = targets.get(i);
                    index = i;
                    break;
                }
            }
            if (item != null) {
                targets.remove(index);
                targets.add(item);
            }

        }
        // The base handler's result, unchanged by the activity work above.
        return dirty;
    }

    /**
     * splicer must be set before this runs; its output goes into the open object between LAYER and
     * the FreeElement array, which lists each element in layers order.
     */
    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER");
        writer.value("FreeEffectSplicingLayer");
        splicer.serialize(writer);
        writer.name("FreeElement");
        writer.beginArray();
        for (ImageElement item : layers) {
            item.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }

    /**
     * The base method always runs first; the one-time true result follows the same rule as
     * applyTransform.
     */
    @Override
    public boolean applyBounds(RectF bounds, RectF client, RectF clipBounds, boolean broadcast) {
        super.applyBounds(bounds, client, clipBounds, broadcast);
        if(!initialized) {
            initialized = true;
            if (enabled && layers.size() > 0)
                return true;
        }
        return false;
    }

    /** The layer follows the canvas's changes by itself (set from the start). */
    public boolean autoUpdate;
    /** A tap reached the layer since it was made. */
    public boolean tapped;
    /** The pictures show their preview renders only. */
    public boolean previewMode;

}
