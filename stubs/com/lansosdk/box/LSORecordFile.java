// Stand-in for the video SDK's recorded-segment entry (not in the tree): one segment file and its length.
package com.lansosdk.box;

public class LSORecordFile {
    public final long durationUs;
    public final String path;

    public LSORecordFile(long durationUs, String path) {
        this.durationUs = durationUs;
        this.path = path;
    }
}
