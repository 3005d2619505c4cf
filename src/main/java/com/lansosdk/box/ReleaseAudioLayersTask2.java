/*
 * Releases every audio layer the owning recorder holds and then empties its list, all while
 * holding the owner's lock so the list is not changed during the loop.
 */
package com.lansosdk.box;

final class ReleaseAudioLayersTask2 implements Runnable{
    private LSOGreenSegmentRecordRunnable owner;
    public ReleaseAudioLayersTask2(LSOGreenSegmentRecordRunnable obj) {
        owner = obj;
    }

    @Override
    public final void run() {
        synchronized (LSOGreenSegmentRecordRunnable.getLock(owner)) {
            for(LSOCamAudioLayer aradioLayer:LSOGreenSegmentRecordRunnable.getAudioLayers(owner))
                aradioLayer.release();

            LSOGreenSegmentRecordRunnable.getAudioLayers(owner).clear();

        }
    }

}
