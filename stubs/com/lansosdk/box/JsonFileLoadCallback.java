// Stand-in for the video SDK's callback of LSOAexSegmentModule's template load: keeps the loaded template on the module and tells the module's listener.
package com.lansosdk.box;

import app.overlay.TimelineConsumer;
import app.overlay.TimelineView;

public class JsonFileLoadCallback implements TimelineConsumer {
    private final LSOAexSegmentModule module;

    public JsonFileLoadCallback(LSOAexSegmentModule module) {
        this.module = module;
    }

    @Override
    public void accept(TimelineView timelineView) {
        OnAexJsonPrepareListener listener = LSOAexSegmentModule.getPrepareListener(module);
        if (timelineView == null || timelineView.project == null) {
            if (listener != null) {
                listener.onPrepared(false, "parse json error.");
            }
            return;
        }
        synchronized (module) {
            module.aexDocument = timelineView;
        }
        if (listener != null) {
            listener.onPrepared(true, null);
        }
    }
}
