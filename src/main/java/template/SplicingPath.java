package template;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/** A shape of a splicing template, given as SVG path data in the template's parent size. */
public class SplicingPath {
    public final int id;
    public final String pathData;
    public final int parentWidth;
    public final int parentHeight;
    public final Path path;

    public SplicingPath(int id, String pathData, int parentWidth, int parentHeight) {
        this.id = id;
        this.pathData = pathData;
        this.parentWidth = parentWidth;
        this.parentHeight = parentHeight;
        this.path = pathData != null ? PathParser.createPathFromPathData(pathData) : new Path();
    }
}
