package core;

import android.content.Context;

import app.editor.EditorCallback;

import editor.ProjectSerializer;

/**
 * The photo editor's on-screen canvas: the project serializer that the editor view shows and lays
 * out. It hands the canvas's rects and zoom to every layer and redraws the view.
 */
public class ImageLoader extends ProjectSerializer {

    public ImageLoader(Context context, EditorCallback callback) {
        super(context, callback);
    }
}
