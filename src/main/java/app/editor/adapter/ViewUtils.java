/*
 * Inflates a layout with the LayoutInflater of the parent's context, passing container and
 * attachToRoot through unchanged.
 */
package app.editor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {

    public static View inflate2(ViewGroup parent, int layoutResId, ViewGroup container, boolean attachToRoot) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return inflater.inflate(layoutResId, container, attachToRoot);
    }
}
