/*
 * Saves a photo editor's canvas as JSON and builds it again for rendering. serialize writes the
 * mode, the canvas size and each layer in turn. createProcess reads the "Layers" array back in the
 * same order and hands each entry to the Restorer registered under its LAYER name in the static
 * table. Each restorer builds its layer and adds the loads it needs to one shared ProcessGroup,
 * which createProcess returns. After all layers are built, the canvas is resized to the saved
 * width and height, and collage layers are marked to resize their borders.
 */
package editor;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.JsonWriter;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imageprocs.ProcessType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import android.app.Application;
import androidx.collection.SparseArrayCompat;
import app.editor.layer.CollageLayer;
import app.editor.layer.FreeSplicingLayer;
import app.editor.sticker.ImageElement;
import app.editor.sticker.ImageLayer;
import collage.CollageLoader;
import collage.CollageViewModel;
import element.EditableLayer;
import i8.ExtendTask;
import layout.LayoutPage;
import app.editor.layer.ImageOverlay;
import app.editor.layer.SplicingCoverLayer;
import app.editor.sticker.ImageLayer2;
import collage.SplicingLoader;
import template.LayoutTemplate;
import app.editor.layer.CropOverlay;
import app.editor.layer.PosterLayer;
import app.editor.sticker.ImageSticker;
import collage.PosterLoader;
import poster.PosterLayout;
import app.editor.clip.ClipShape;
import template.ImageLoadRequest;

import app.cutout.CutoutEditor;
import app.editor.EditorCallback;
import app.editor.base.EditorItem;
import app.editor.layer.CanvasLayer;
import app.editor.layer.CutoutTool;
import app.editor.layer.FreeBackgroundLayer;
import app.editor.layer.SingleImageView;
import app.editor.layer.TextItem;
import app.editor.sticker.TextLayerView;
import app.media.TrimItem;
import element.StickerElement;
import layer.StickerLayer;
import stickerop.StickerImage;
import torbelia.TorbeLia;
import i8.FilterResult;
import i8.ProcessGroup;
import layer.SplicingLayer;
import n8.RenderRequest;

/**
 * A photo editor's canvas that a project is saved from and rendered again for the final picture.
 * serialize writes the mode, the canvas size and every layer (its LAYER name and PARAMS);
 * createProcess builds the layers again from that JSON, each by the restorer registered for its
 * LAYER name, and returns the group of the loads that they need before they can be drawn.
 */
public class ProjectSerializer extends CropEditorView implements ProcessFactory {

    /** Builds a layer of the canvas from its saved PARAMS; the loads it needs go into group. */
    public interface Restorer {
        /**
         * Returns the rebuilt layer, or null to leave it out of the picture; createProcess adds
         * only non-null results. Loads are added to group in the order they are to run.
         */
        EditorItem restore(ProjectSerializer editor, JSONObject params, ProcessGroup<RenderRequest> group);
    }

    /**
     * Maps a LAYER name to its restorer, filled by the static block below when the class loads and
     * shared by every instance.
     */
    private static final Map<String, Restorer> RESTORERS = new HashMap<>();

    /** A layer type (its LAYER name) that a saved project can be rendered again with. */
    public static void register(String layerName, Restorer restorer) {
        // A second registration under the same name replaces the first, since HashMap.put
        // overwrites.
        RESTORERS.put(layerName, restorer);
    }

    static {
        register("SINGLE", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                // With no "URI" the view comes back empty, and nothing is added to group for it.
                SingleImageView view = new SingleImageView(editor.context, editor);
                String uri = p.getString("URI");
                if (uri == null) {
                    return view;
                }
                view.imageUri = Uri.parse(uri);
                if (p.containsKey("VIGNETTE")) {
                    // The vignette is set only when the key is present, so an absent key leaves
                    // the view's own default rather than 0.
                    view.setVignetteProgress(p.getIntValue("VIGNETTE"));
                }
                // The picture as it is, then its edits in order; the last one rendered is shown.
                FilterResult base = new FilterResult(group.type, 1);
                base.uri = view.imageUri;
                base.target = view;
                group.add(base);
                // Each preset's own "ProcessType" picks its edit, and applyJson fills in the rest.
                // Every edit targets the same view and uri as the base load, added after it in
                // preset order.
                JSONArray presets = p.getJSONArray("PRESETS");
                for (int i = 0; presets != null && i < presets.size(); i++) {
                    JSONObject preset = presets.getJSONObject(i);
                    FilterResult edit = new FilterResult(group.type, preset.getIntValue("ProcessType"));
                    edit.applyJson(preset);
                    edit.uri = view.imageUri;
                    edit.target = view;
                    group.add(edit);
                }
                return view;
            }
        });
        register("TEXT", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                // Text needs no loads: each saved element becomes a TextLayerView that reads its
                // own params.
                TextItem item = new TextItem(editor.context, editor);
                JSONArray texts = p.getJSONArray("ELEMENTS");
                for (int i = 0; texts != null && i < texts.size(); i++) {
                    TextLayerView view = new TextLayerView(item);
                    view.loadParams(texts.getJSONObject(i), group.type);
                    item.targets.add(view);
                }
                return item;
            }
        });
        register("CanvasLayer", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                CanvasLayer layer = new CanvasLayer(editor.context, editor);
                JSONArray drawings = p.getJSONArray("ELEMENTS");
                for (int i = 0; drawings != null && i < drawings.size(); i++) {
                    // The drawing is given its position i in the saved array.
                    TorbeLia drawing = new TorbeLia(layer, i);
                    drawing.loadParams(drawings.getJSONObject(i), group.type);
                    layer.targets.add(drawing);
                }
                return layer;
            }
        });
        register("STICKER", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                StickerLayer layer = new StickerLayer(editor.context, editor);
                JSONArray stickers = p.getJSONArray("ELEMENTS");
                for (int i = 0; stickers != null && i < stickers.size(); i++) {
                    JSONObject node = stickers.getJSONObject(i);
                    // The sticker's picture path is read from the node's nested "Params" object,
                    // not from the layer's params.
                    String image = node.getJSONObject("Params").getString("IMAGE");
                    // A TrimItem carrying only that path is wrapped into the StickerImage the
                    // element is built from.
                    TrimItem picked = new TrimItem(0L, null, null);
                    picked.path = image;
                    StickerElement element = new StickerElement(layer, new StickerImage(picked));
                    element.loadParams(node, group.type);
                    layer.targets.add(element);
                    // the sticker's picture, loaded as the panel's pick was
                    FilterResult load = new FilterResult(group.type, 1);
                    load.uri = element.image.uri;
                    load.target = element;
                    group.add(load);
                }
                return layer;
            }
        });
        register("BACKGROUND", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                CutoutTool tool = new CutoutTool(editor.context, editor);
                // Missing int and boolean keys read as 0 and false through fastjson's getIntValue
                // and getBooleanValue. SCALE alone defaults to 1 when absent.
                tool.color = p.getIntValue("COLOR");
                tool.showColor = p.getBooleanValue("SHOW_COLOR");
                tool.imageType = p.getString("IMAGE_TYPE");
                tool.customImage = p.getBooleanValue("CUSTOM_IMAGE");
                tool.scale = p.containsKey("SCALE") ? p.getFloatValue("SCALE") : 1f;
                tool.blurRadius = p.getIntValue("BLUR_RADIUS");
                tool.transparent = p.getBooleanValue("isTransparent");
                tool.photoPath = p.getString("PATH");
                // Returning null drops the layer from the group and from the holder alike.
                if (tool.transparent) {
                    // Its checkerboard is the editor's backdrop, not part of the picture.
                    return null;
                }
                // An image load is queued only for a photo background: a saved path, with colour
                // mode off.
                if (tool.photoPath != null && !tool.showColor && !tool.transparent) {
                    CutoutEditor loader = new CutoutEditor(editor.context, tool.imageType, tool.photoPath,
                            tool.blurRadius, tool.customImage);
                    loader.element = tool;
                    group.add(loader);
                }
                return tool;
            }
        });
        register("FREE_BACKGROUND", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                FreeBackgroundLayer layer = new FreeBackgroundLayer(editor.context, editor);
                layer.color = p.getIntValue("COLOR");
                layer.showColor = p.getBooleanValue("SHOW_COLOR");
                layer.customImage = p.getBooleanValue("CUSTOM_IMAGE");
                layer.scale = p.containsKey("SCALE") ? p.getFloatValue("SCALE") : 1f;
                layer.radius = p.getIntValue("RADIUS");
                // "URI" wins whenever the key exists, even if its value is null; "PATH" is read
                // only when "URI" is absent.
                String source = p.containsKey("URI") ? p.getString("URI") : p.getString("PATH");
                if (source != null && !layer.showColor) {
                    layer.setPath(source);
                    // The path is set on the layer before its request is queued, and
                    // createPathRequest builds that request from the same source.
                    group.add(layer.createPathRequest(source));
                }
                return layer;
            }
        });
        register("SPLICING_BACKGROUND", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                SplicingLayer layer = new SplicingLayer(editor.context, editor);
                layer.color = p.getIntValue("COLOR");
                layer.colorMode = p.getBooleanValue("COLOR_MODE");
                layer.imageCount = p.getIntValue("IMAGE_COUNT");
                layer.layoutPath = p.getString("PATH");
                // In colour mode, or with no path, no bitmap is loaded and the layer is drawn from
                // its colour. updateBackground runs in both cases, and no load is queued, because
                // the bitmap is read from assets here and now.
                if (!layer.colorMode && layer.layoutPath != null) {
                    layer.layoutBitmap = app.editor.util.DimensionUtils.loadAssetBitmap(
                            editor.context.getAssets(), layer.layoutPath);
                }
                layer.updateBackground();
                return layer;
            }
        });
        register("COLLAGE", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                CollageLayer layer = new CollageLayer(editor.context, editor);
                JSONArray cells = p.getJSONArray("ShapeElement");
                for (int i = 0; cells != null && i < cells.size(); i++) {
                    // The cells' image uris are collected first, because their count picks which
                    // set of layouts to search.
                    layer.uris.add(Uri.parse(cells.getJSONObject(i).getString("IMAGE")));
                }
                // The grid of the saved id among the layouts for that many pictures.
                SparseArrayCompat<LayoutPage> pages = new CollageLoader(editor.layouts(), layer.uris.size()).call();
                JSONObject shape = p.getJSONObject("Shape");
                LayoutPage page = null;
                // The first page is kept as a fallback, and any page whose id equals the saved
                // "Id" replaces it. With several matches the last one wins, and with no "Shape"
                // the first page stays. For example, pages with ids 3, 7 and 9 and a saved Id of 7
                // give page 7; a saved Id of 5 gives page 3.
                for (int i = 0; i < pages.size(); i++) {
                    if (page == null || shape != null && pages.valueAt(i).id == shape.getIntValue("Id")) {
                        page = pages.valueAt(i);
                    }
                }
                if (page == null) {
                    // With no layouts for this picture count, the collage is dropped.
                    return null;
                }
                layer.setShape(page);
                // its borders as the editor's canvas had them (scaled to the save's canvas, see createProcess)
                layer.innerBorderSize = p.getIntValue("InnerBorderWidth");
                layer.outerBorderSize = p.getIntValue("OuterBorderWidth");
                layer.filletBorderSize = p.getIntValue("FilletBorderWidth");
                for (int i = 0; i < layer.elements.size(); i++) {
                    ImageLayer cell = layer.elements.get(i);
                    // Each cell created by setShape reads the saved cell at the same index, and
                    // the ExtendTask it returns becomes its edits after the base load.
                    addLoads(group, cell, cell.imageUri, cell.loadParams(cells.getJSONObject(i), group.type));
                }
                return layer;
            }
        });
        register("FreeEffectSplicingLayer", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                FreeSplicingLayer layer = new FreeSplicingLayer(editor.context, editor);
                JSONArray elements = p.getJSONArray("FreeElement");
                for (int i = 0; elements != null && i < elements.size(); i++) {
                    // each picture at its saved place (its PendingTransform, read by loadParams)
                    ImageElement element = new ImageElement(layer, null);
                    ExtendTask plan = element.loadParams(elements.getJSONObject(i), group.type);
                    // The element keeps its saved position in the array and is forced visible,
                    // whatever loadParams read.
                    element.index = i;
                    element.hidden = false;
                    layer.uris.add(element.imageUri);
                    // The same element goes into uris, layers and targets, so all three stay in
                    // step, index for index.
                    layer.layers.add(element);
                    layer.targets.add(element);
                    addLoads(group, element, element.imageUri, plan);
                }
                return layer;
            }
        });
        register("POSTER", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                CropOverlay overlay = new CropOverlay(editor.context, editor);
                JSONArray pictures = p.getJSONArray("ImageSticker");
                if (pictures == null) {
                    // Without an "ImageSticker" array there is no picture count to choose a poster
                    // by, so the layer is dropped.
                    return null;
                }
                // The poster of the saved id among the posters for that many pictures.
                SparseArrayCompat<PosterLayout> posters = new PosterLoader(editor.layouts(), pictures.size()).call();
                PosterLayout layout = null;
                // As in COLLAGE, the first poster is the fallback, replaced by any poster whose id
                // equals the saved "Layout". A missing "Layout" reads as 0.
                for (int i = 0; i < posters.size(); i++) {
                    if (layout == null || posters.valueAt(i).id == p.getIntValue("Layout")) {
                        layout = posters.valueAt(i);
                    }
                }
                if (layout == null) {
                    return null;
                }
                overlay.setLayout(layout);
                // Pictures and shapes are paired up to the smaller of the two counts. With 4 saved
                // pictures and a 3-shape poster, 3 stickers are built and the fourth picture is
                // ignored.
                for (int i = 0; i < pictures.size() && i < layout.shapes.size(); i++) {
                    ImageSticker picture = new ImageSticker(overlay, (ClipShape) layout.shapes.get(i));
                    ExtendTask plan = picture.loadParams(pictures.getJSONObject(i), group.type);
                    overlay.imageUris.add(picture.imageUri);
                    overlay.stickers.add(picture);
                    addLoads(group, picture, picture.imageUri, plan);
                }
                return overlay;
            }
        });
        register("POSTER_BACKGROUND", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                PosterLayer layer = new PosterLayer(editor.context, editor);
                layer.customImage = p.getBooleanValue("CUSTOM_IMAGE");
                layer.scale = p.containsKey("SCALE") ? p.getFloatValue("SCALE") : 1f;
                // The URI is held as a string and passed to the load request as it is.
                layer.imageUri = p.getString("URI");
                if (layer.imageUri != null) {
                    // the poster's picture over the photos, loaded as the editor loads it
                    ImageLoadRequest load = new ImageLoadRequest(editor.context, layer.imageUri, 0);
                    load.target = layer;
                    group.add(load);
                }
                return layer;
            }
        });
        register("SPLICING", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                ImageOverlay overlay = new ImageOverlay(editor.context, editor);
                JSONArray pictures = p.getJSONArray("ImageLayer");
                // When "ImageLayer" is absent, the template is sought among those for 0 pictures.
                LayoutTemplate template = editor.splicingTemplate(p.getIntValue("Template"), pictures == null ? 0 : pictures.size());
                if (template == null) {
                    return null;
                }
                overlay.setTemplate(template, false);
                overlay.innerBorderSize = p.getIntValue("InnerBorderWidth");
                overlay.outerBorderSize = p.getIntValue("OuterBorderWidth");
                overlay.filletBorderSize = p.getIntValue("FilletBorderWidth");
                for (int i = 0; i < pictures.size() && i < template.shapes.size(); i++) {
                    // each picture in its cell of the strip, as SplicingSelectObserver places it
                    ImageLayer2 picture = new ImageLayer2(overlay, template.shapes.get(i));
                    // Only cells that have a matching template image get its outline, offset,
                    // spacing and the template's width. Any later cells keep their defaults.
                    if (i < template.images.size()) {
                        picture.setOutline(template.images.get(i));
                        picture.offset = template.images.get(i).y;
                        picture.spacing = template.images.get(i).paddingTop;
                        picture.templateWidth = template.layoutWidth;
                    }
                    ExtendTask plan = picture.loadParams(pictures.getJSONObject(i), group.type);
                    picture.index = i;
                    // The picture's uri and the picture itself are appended together, keeping
                    // imageUris and layers aligned by index.
                    overlay.imageUris.add(picture.imageUri);
                    overlay.layers.add(picture);
                    addLoads(group, picture, picture.imageUri, plan);
                }
                return overlay;
            }
        });
        register("SPLICING_COVER", new Restorer() {
            @Override
            public EditorItem restore(ProjectSerializer editor, JSONObject p, ProcessGroup<RenderRequest> group) {
                SplicingCoverLayer cover = new SplicingCoverLayer(editor.context, editor);
                cover.customImage = p.getBooleanValue("CUSTOM_IMAGE");
                cover.scale = p.containsKey("SCALE") ? p.getFloatValue("SCALE") : 1f;
                cover.maxHeight = p.getIntValue("MaxHeight");
                cover.uri = p.getString("URI");
                // its template and the strip's pictures, as the editor hands them over (onImagesReady)
                for (EditorItem item : editor.items) {
                    if (item instanceof ImageOverlay && ((ImageOverlay) item).template != null) {
                        cover.bindLayout(((ImageOverlay) item).template);
                        // The cover shares the overlay's own list of layers, not a copy made here.
                        cover.elements = ((ImageOverlay) item).layers;
                    }
                }
                if (cover.uri != null) {
                    // The cover's image is queued only when a URI was saved.
                    group.add(cover.createTextItem(cover.uri));
                }
                return cover;
            }
        });
    }

    /** The layouts of the editor's modes, read from the app's assets as the editor reads them. */
    CollageViewModel layouts() {
        // A new view model is made on each call, from the application context that the constructor
        // requires.
        return new CollageViewModel((Application) context.getApplicationContext());
    }

    /** The splicing template of id among those for count pictures (the first when none has it). */
    LayoutTemplate splicingTemplate(int id, int count) {
        // The loader returns the templates for this picture count, keyed in a sparse array.
        SparseArrayCompat<LayoutTemplate> templates = new SplicingLoader(layouts(), count).call();
        LayoutTemplate template = null;
        // The first template is the fallback, replaced by any template whose layoutId equals id,
        // so the last match wins. For example, ids 1, 4 and 6 with id 4 give template 4; with id 2
        // they give template 1.
        for (int i = 0; i < templates.size(); i++) {
            if (template == null || templates.valueAt(i).layoutId == id) {
                template = templates.valueAt(i);
            }
        }
        return template;
    }

    /** The loads of one picture of a layer for the save: the picture as it is, then its saved edits (plan). */
    static void addLoads(ProcessGroup<RenderRequest> group, EditableLayer<l8.Adjustment> target, Uri uri, ExtendTask<?> plan) {
        // The picture unedited comes first, so the edits that follow are applied in saved order
        // after it.
        FilterResult base = new FilterResult(group.type, 1);
        base.uri = uri;
        base.target = target;
        group.add(base);
        // Each element of the plan is cast to RenderRequest as it is added.
        for (Object edit : plan) {
            group.add((RenderRequest) edit);
        }
    }

    /**
     * Builds the editor on the given context and callback, passed straight to CropEditorView.
     */
    public ProjectSerializer(Context context, EditorCallback callback) {
        super(context, callback);
    }

    @Override
    public void onRectsChanged(RectF rect, RectF baseRect, RectF targetRect, boolean animated) {
        // Each item gets the same three rects, with the last flag always true. The editor is
        // invalidated once, after all items.
        for (EditorItem item : items) {
            if (item instanceof CanvasLayer) {
                // Its drawings are placed again at each size of the canvas (the save's size follows
                // the saved one), from the canvas they were drawn on, as the collage layer is resized.
                for (TorbeLia drawing : ((CanvasLayer) item).targets) {
                    // Clearing transformReady before applyBounds makes each drawing work out its
                    // placement again for the new canvas size.
                    drawing.transformReady = false;
                }
            }
            item.applyBounds(rect, baseRect, targetRect, true);
        }
        invalidateEditor();
    }

    @Override
    public void applyTransform(float scaleX, float scaleY, float pivotX, float pivotY, boolean animated) {
        // One scale matrix about the pivot is shared by all items. For example, a scale of 2 about
        // (100, 100) maps the point (150, 100) to (200, 100).
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, pivotX, pivotY);
        for (EditorItem item : items) {
            // Items receive the inverse of animated, and zero offsets.
            item.applyTransform(false, 0, 0, scaleX, scaleY, matrix, !animated);
        }
        invalidateEditor();
    }

    /** The project: {"Mode", "Width", "Height", "Layers": [each layer's LAYER and PARAMS]}. */
    public void serialize(JsonWriter writer) throws IOException {
        // The canvas rect is the default size. Any SingleImageView with a positive outputWidth
        // overrides it, and the last such item wins. For example, a 1080×720 canvas holding one
        // picture with an output of 4000×3000 is saved as Width 4000, Height 3000.
        float width = rect.width();
        float height = rect.height();
        for (EditorItem item : items) {
            // A single picture is saved at the size that the save picked for it.
            if (item instanceof SingleImageView && ((SingleImageView) item).outputWidth > 0) {
                width = ((SingleImageView) item).outputWidth;
                height = ((SingleImageView) item).outputHeight;
            }
        }
        writer.beginObject();
        writer.name("Mode");
        // A null editorType writes a JSON null for Mode.
        writer.value(editorType == null ? null : editorType.name());
        writer.name("Width");
        writer.value(width);
        writer.name("Height");
        writer.value(height);
        writer.name("Layers");
        writer.beginArray();
        // Layers are written in item order, which createProcess reads back in the same order,
        // bottom first.
        for (EditorItem item : items) {
            item.serialize(writer);
        }
        writer.endArray();
        writer.endObject();
    }

    /**
     * Builds the saved layers again, bottom first, and returns the loads that they need. A layer
     * type that no restorer is registered for is left out of the picture (and logged).
     */
    @Override
    public RenderRequest createProcess(JSONObject project, ProcessType type) {
        // The group takes the requested type, which each restorer passes on to the requests it
        // creates.
        ProcessGroup<RenderRequest> group = new ProcessGroup<>(type);
        // The holder's list is emptied first, so the restored layers stand alone rather than being
        // added to earlier ones.
        holder.items.clear();
        // A null project, or one without "Layers", yields an empty group and no layers.
        JSONArray layers = project == null ? null : project.getJSONArray("Layers");
        for (int i = 0; layers != null && i < layers.size(); i++) {
            JSONObject layer = layers.getJSONObject(i);
            String name = layer.getString("LAYER");
            // A missing LAYER name is treated the same as an unknown one: logged and skipped.
            Restorer restorer = name == null ? null : RESTORERS.get(name);
            if (restorer == null) {
                Log.w("ProjectSerializer", "no restorer for layer " + name);
                continue;
            }
            // What a layer writes beside its PARAMS (its cells, its grid) is read with them.
            JSONObject params = layer.containsKey("PARAMS") ? layer.getJSONObject("PARAMS") : new JSONObject();
            // Every key of the layer entry that PARAMS lacks is copied into it, LAYER included, so
            // a key inside PARAMS wins on a clash. Without PARAMS, the restorer sees a copy of the
            // whole entry. For example, {"LAYER":"COLLAGE","PARAMS":{...},"ShapeElement":[...]}
            // gives the COLLAGE restorer its ShapeElement array.
            for (String key : layer.keySet()) {
                if (!params.containsKey(key)) {
                    params.put(key, layer.get(key));
                }
            }
            EditorItem item = restorer.restore(this, params, group);
            if (item != null) {
                holder.addItem(item);
            }
        }
        // Missing or non-positive sizes read as 0 and skip the resize, leaving the canvas rects as
        // they were.
        if (project != null && project.getFloatValue("Width") > 0 && project.getFloatValue("Height") > 0) {
            // The canvas takes the saved size (a single picture is rendered at it) and lays its
            // layers out in it.
            RectF saved = new RectF(0, 0, project.getFloatValue("Width"), project.getFloatValue("Height"));
            // One saved rect, copied, is used for all three rects, and the change is not animated.
            updateRects(saved, new RectF(saved), new RectF(saved), false);
            for (EditorItem item : holder.items) {
                if (item instanceof CollageLayer) {
                    // a collage's borders follow its canvas to the size that the save renders
                    ((CollageLayer) item).needsResize = true;
                }
            }
        }
        // The returned group holds every load the restorers queued, in the order the layers were
        // read.
        return group;
    }
}
