// Stand-in for the video SDK's cached frame entry (not in the tree): a frame file and its time.
package com.lansosdk.box;

public class CachedResource {
    public final String path;
    public final long ptsUs;

    public CachedResource(String path, long ptsUs) {
        this.path = path;
        this.ptsUs = ptsUs;
    }
}
