package splicing;

import layout.ShapePath;
import template.SplicingPath;

/** The outline of a splicing template's image cell: the template's path, in the template's size. */
public class SplicingShape extends ShapePath {

    public SplicingShape(SplicingPath path) {
        super(path.id, path.pathData, path.parentWidth, path.parentHeight);
    }
}
