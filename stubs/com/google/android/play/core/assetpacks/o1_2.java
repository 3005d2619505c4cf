// Stand-in for an internal class of Play Core asset packs (not served here): an extraction task of one kind.
package com.google.android.play.core.assetpacks;

import extraction.ExtractionTask;


public class o1_2 extends ExtractionTask {
    public o1_2(int sessionId) {
        super(sessionId);
    }
}
