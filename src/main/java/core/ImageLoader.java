package core;

import android.content.Context;
import android.graphics.RectF;

import app.editor.EditorCallback;
import app.editor.base.EditorItem;
import app.editor.layer.SingleImageView;

import editor.FinalBitmapProvider;
import editor.ProjectSerializer;

/**
 * The photo editor's on-screen canvas: the project serializer that the editor view shows and lays
 * out. It hands the canvas's rects and zoom to every layer and redraws the view.
 */
public class ImageLoader extends ProjectSerializer {

    public ImageLoader(Context context, EditorCallback callback) {
        super(context, callback);
        // Lays the picture out again where a panel puts it (the crop panel's OK), then has the single
        // picture render the crop that the panel stores right after.
        FinalBitmapProvider layout = new FinalBitmapProvider(null) {
            @Override
            public void updateBounds(RectF rect, RectF baseRect, boolean animated) {
                super.updateBounds(rect, baseRect, animated);
                for (EditorItem item : items) {
                    if (item instanceof SingleImageView) {
                        ((SingleImageView) item).handler.post(((SingleImageView) item).renderCrop);
                    }
                }
            }
        };
        layout.editorView = this;
        provider = layout;
    }
}
