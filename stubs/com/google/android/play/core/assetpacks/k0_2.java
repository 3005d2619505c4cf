// Stand-in for an internal class of Play Core asset packs (not served here): an extraction task of one kind.
package com.google.android.play.core.assetpacks;

import extraction.ExtractionTask;


public class k0_2 extends ExtractionTask {
    public k0_2(int sessionId) {
        super(sessionId);
    }
}
