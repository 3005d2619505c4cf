/*
 * Builds the titled export dialog from a single-choice list of labels. A tap stores the item index
 * in the shared AtomicInteger through SelectionClickListener. On OK, QualityClickListener variant
 * 1 looks the stored label up in qualityByLabel, falls back to TYPE_720P, calls back and
 * dismisses. Cancel only dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.lansosdk.box.LSOExportType;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import videoeditor.trimmer.videoeffects.glitch.R;

public final class ExportDialogFactory implements CustomDialogFragment.DialogFactory {
    public final int style;
    public final String[] items;
    public final AtomicInteger selection;
    public final Map<String, LSOExportType> qualityByLabel;
    public final ValueCallback<LSOExportType> callback;

    public ExportDialogFactory(int style, String[] items, AtomicInteger selection, Map<String, LSOExportType> qualityByLabel, ValueCallback<LSOExportType> callback) {
        this.style = style;
        this.items = items;
        this.selection = selection;
        this.qualityByLabel = qualityByLabel;
        this.callback = callback;
    }

    @Override
    public final Dialog create(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, this.style);
        builder.setTitle(R.string.fenvaro_export);
        // The list shows item 0 as checked, but selection keeps the caller's starting value until
        // a tap, and OK without a tap reads that value.
        builder.setSingleChoiceItems(this.items, 0, new SelectionClickListener(this.selection, 1));
        return builder.setPositiveButton(android.R.string.ok, new QualityClickListener(this.qualityByLabel, this.items, this.selection, this.callback, 1)).setNegativeButton(android.R.string.cancel, CancelListener.INSTANCE).create();
    }
}
