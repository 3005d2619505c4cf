package app.editor.clip;

import layout.ShapePath;

/** The outline of a poster's image slot: path data in the poster's size. */
public class ClipShape extends ShapePath {

    public ClipShape(int id, String pathData, float posterWidth, float posterHeight) {
        super(id, pathData, posterWidth, posterHeight);
    }
}
