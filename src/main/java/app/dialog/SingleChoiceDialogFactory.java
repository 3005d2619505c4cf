package app.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.lansosdk.box.LSOExportType;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds a single-choice quality dialog with a title. OK resolves the checked label through
 * QualityClickListener variant 0, which falls back to TYPE_360P.
 */
public final class SingleChoiceDialogFactory implements CustomDialogFragment.DialogFactory {
    public final int style;
    public final String[] items;
    public final AtomicInteger selection;
    public final Map<String, LSOExportType> qualityByLabel;
    public final ValueCallback<LSOExportType> callback;
    public final int messageRes;

    public SingleChoiceDialogFactory(int style, int messageRes, String[] items, AtomicInteger selection, Map<String, LSOExportType> qualityByLabel, ValueCallback<LSOExportType> callback) {
        this.style = style;
        this.messageRes = messageRes;
        this.items = items;
        this.selection = selection;
        this.qualityByLabel = qualityByLabel;
        this.callback = callback;
    }

    @Override
    public final Dialog create(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, this.style);
        builder.setTitle(this.messageRes);
        SelectionClickListener selectionListener = new SelectionClickListener(this.selection, 0);
        // single-choice list with the first item checked. The shared selection should start at 0 to
        // match this pre-checked first item. Pressing OK without a tap reads selection as it is.
        builder.setSingleChoiceItems(this.items, 0, selectionListener);
        return builder.setPositiveButton(android.R.string.ok, new QualityClickListener(this.qualityByLabel, this.items, this.selection, this.callback, 0)).setNegativeButton(android.R.string.cancel, DismissListener.INSTANCE).create();
    }
}
