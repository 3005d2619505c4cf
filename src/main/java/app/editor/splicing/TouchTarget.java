package app.editor.splicing;

import android.graphics.RectF;

import template.SplicingLabel;
import template.SplicingText;

/** A tappable place of a splicing cover: a cell's label or a text of the template, with where it is drawn. */
public class TouchTarget {
    public SplicingLabel label;
    public RectF labelRect;
    public SplicingText text;
    public RectF textRect;
}
