/*
 * OK handler for the quality dialogs. It reads the index stored in selection, looks that label up
 * in qualityByLabel, passes the export type to the callback and dismisses. variant only picks the
 * fallback used when the lookup gives null: 0 gives TYPE_360P, as in SingleChoiceDialogFactory,
 * and any other value gives TYPE_720P, as in ExportDialogFactory.
 */
package app.dialog;

import android.content.DialogInterface;

import com.lansosdk.box.LSOExportType;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class QualityClickListener implements DialogInterface.OnClickListener {
    public final Map<String, LSOExportType> qualityByLabel;
    public final String[] labels;
    public final AtomicInteger selection;
    public final ValueCallback<LSOExportType> callback;
    public final int variant;

    public QualityClickListener(Map<String, LSOExportType> qualityByLabel, String[] labels, AtomicInteger selection, ValueCallback<LSOExportType> callback, int variant) {
        this.variant = variant;
        this.qualityByLabel = qualityByLabel;
        this.labels = labels;
        this.selection = selection;
        this.callback = callback;
    }

    /**
     * The button index i is ignored, because the list's listener has already copied the tapped
     * item into selection.
     */
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.variant) {
            case 0:
                Map map = this.qualityByLabel;
                String[] strArr = this.labels;
                AtomicInteger atomicInteger = this.selection;
                ValueCallback valueCallback = this.callback;
                // The index must lie within labels, or this throws ArrayIndexOutOfBoundsException.
                // For example, selection 2 with labels {"480p","720p","1080p"} looks up "1080p".
                LSOExportType lSOExportType = (LSOExportType) map.get(strArr[atomicInteger.get()]);
                // A label missing from the map, or mapped to null, falls back to the default.
                if (lSOExportType == null) {
                    lSOExportType = LSOExportType.TYPE_360P;
                }
                valueCallback.accept(lSOExportType);
                dialogInterface.dismiss();
                return;
            default:
                Map map2 = this.qualityByLabel;
                String[] strArr2 = this.labels;
                AtomicInteger atomicInteger2 = this.selection;
                ValueCallback valueCallback2 = this.callback;
                LSOExportType lSOExportType2 = (LSOExportType) map2.get(strArr2[atomicInteger2.get()]);
                // Same lookup as variant 0, with TYPE_720P as the fallback.
                if (lSOExportType2 == null) {
                    lSOExportType2 = LSOExportType.TYPE_720P;
                }
                valueCallback2.accept(lSOExportType2);
                dialogInterface.dismiss();
                return;
        }
    }
}
