// Stand-in for the video SDK's callback of LSOAexSegmentModule's template load from a stream (as from a file).
package com.lansosdk.box;

public final class JsonStreamLoadCallback extends JsonFileLoadCallback {
    public JsonStreamLoadCallback(LSOAexSegmentModule module) {
        super(module);
    }
}
