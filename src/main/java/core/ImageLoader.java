package core;

import android.content.Context;
import android.graphics.RectF;

import app.editor.EditorCallback;
import app.editor.base.ImageRequestHolder;
import app.editor.base.EditorItem;
import app.editor.layer.SingleImageView;

import editor.FinalBitmapProvider;
import editor.ProjectSerializer;
import n8.RenderRequest;

/**
 * The photo editor's on-screen canvas: the project serializer that the editor view shows and lays
 * out. It hands the canvas's rects and zoom to every layer and redraws the view; a layer that is
 * added is laid out in them and gets its content rendered (its render task goes to the editor's processor).
 */
public class ImageLoader extends ProjectSerializer {

    public ImageLoader(Context context, EditorCallback callback) {
        super(context, callback);
        holder.listeners.add(new ImageRequestHolder.Listener() {
            @Override
            public void onItemInserted(int index) {
                // It is laid out in the canvas as the layers already there are (once the canvas has its rects).
                if (!rect.isEmpty()) {
                    items.get(index).applyBounds(rect, baseRect, targetRect, true);
                }
                RenderRequest task = items.get(index).createRenderTask();
                if (task != null && editorModel != null) {
                    editorModel.setOutputListener(task);
                }
            }

            @Override
            public void onItemMoved(int fromIndex, int toIndex) {
            }

            @Override
            public void onItemChanged(int index, int count) {
            }

            @Override
            public void onItemRemoved(int index, int count) {
            }
        });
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
