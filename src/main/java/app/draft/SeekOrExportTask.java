/*
 * Runnable that either seeks the host's player to the progress bar position (mode 0) or starts an
 * export at the original type (any other mode), reading the host's binding only when it runs.
 */
package app.draft;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.lansosdk.box.LSOExportType;
import com.lansosdk.videoeditor.LSOEditPlayer;

public final class SeekOrExportTask implements Runnable {
    public final int mode;
    public final TrimEditorFragment host;

    public SeekOrExportTask(TrimEditorFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        TrimEditorFragment host = this.host;

        switch (mode) {
            // The seek bar is kept in milliseconds, and seekToTimeUs takes microseconds.
            case 0:
                ((LSOEditPlayer) host.binding
                    .player)
                    .seekToTimeUs(
                        ((AppCompatSeekBar) host.binding
                            .sbProgress)
                            .getProgress() * 1000L
                    );
                return;
            // Every mode other than 0 exports, and no cut range or bit rate is set here before
            // startExport.
            default:
                ((LSOEditPlayer) host.binding
                    .player)
                    .startExport(LSOExportType.TYPE_ORIGINAL);
                return;
        }
    }

}
