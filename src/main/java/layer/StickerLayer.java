package layer;

import android.content.Context;
import android.util.JsonWriter;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.editor.EditorActions;
import app.editor.layer.EditorContext;
import callbacks.Collapsible;
import editor.CropEditorView;
import element.StickerElement;
import stickerop.StickerImage;
import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The layer of the stickers added from the sticker panel. A touch on a sticker folds the panel
 * away, so that the sticker can be moved over the whole canvas.
 */
public class StickerLayer extends EditorContext<StickerElement, Void> {
    /** New stickers go in the middle of the canvas, or at positionX, positionY when false. */
    public boolean centerPlacement = true;
    public float positionX;
    public float positionY;
    /** Each added sticker is an undoable step. */
    public boolean recordHistory = true;
    public final List<StickerImage> images = new ArrayList<>();
    public Collapsible stickerEventListener;
    public EditorActions editorActions;

    public StickerLayer(Context context, CropEditorView parent) {
        super(context, parent);
    }

    public void setStickerEventListener(Collapsible listener) {
        stickerEventListener = listener;
    }

    public void setEditorActions(EditorActions actions) {
        editorActions = actions;
    }

    @Override
    public int getTitleRes() {
        return R.string.fenvaro_stickers;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean touched = super.onDown(e);
        if (touched && stickerEventListener != null) {
            stickerEventListener.collapsePanel();
        }
        return touched;
    }

    /** The finger lifts: the dragged sticker's centre guides go. */
    @Override
    public void dispatchTouch(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_UP && selected != null) {
            selected.resetGesture(e);
        }
    }

    @Override
    public void release() {
        for (StickerElement element : targets) {
            element.onDetach();
        }
        targets.clear();
        images.clear();
        selected = null;
    }

    @Override
    public void serialize(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("LAYER");
        writer.value("STICKER");
        writer.name("PARAMS").beginObject();
        writer.name("ELEMENTS");
        writer.beginArray();
        for (StickerElement element : targets) {
            writer.beginObject();
            element.serialize(writer);
            writer.endObject();
        }
        writer.endArray();
        writer.endObject();
        writer.endObject();
    }
}
