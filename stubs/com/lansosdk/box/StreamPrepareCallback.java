// Stand-in for the video SDK's callback of LSOAexModule's template load from a stream (as from a file).
package com.lansosdk.box;

public final class StreamPrepareCallback extends FilePrepareCallback {
    public StreamPrepareCallback(LSOAexModule module) {
        super(module);
    }
}
