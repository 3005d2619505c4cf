// Stand-in for the video SDK's second EGL context holder (the segment and AE players' one): EglCore's EGL14 context.
package com.lansosdk.box;

public class EglCore2 extends EglCore {
    public EglCore2(int flags) {
        super(flags);
    }

    public void releaseEgl() {
        release();
    }
}
