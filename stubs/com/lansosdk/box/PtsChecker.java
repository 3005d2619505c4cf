// Stand-in for the video SDK's frame time check (not in the tree): frame times must rise; a repeated or earlier one
// is refused.
package com.lansosdk.box;

final class PtsChecker {
    private final String tag;
    private long lastPtsUs = Long.MIN_VALUE;

    PtsChecker(String tag) {
        this.tag = tag;
    }

    boolean check(long ptsUs) {
        if (ptsUs <= lastPtsUs) {
            LSOLog.w(tag + "pts " + ptsUs + " not after " + lastPtsUs);
            return false;
        }
        lastPtsUs = ptsUs;
        return true;
    }
}
