/*
 * Closes out the current segment when one exists: it records the segment's file and duration on
 * the owner, resets the segment and recorder, then reports progress and the segment change, in
 * that order.
 */
package com.lansosdk.box;

final class SegmentAddTask implements Runnable {

    private LSOGreenSegmentRecordRunnable owner;
    public SegmentAddTask(LSOGreenSegmentRecordRunnable obj) {
        owner = obj;
    }

    @Override
    public final void run() {
        // Does nothing when there is no current segment.
        if (owner.currentSegment!=null) {
            String imagePath=owner.currentSegment.getPath();

            LSOGreenSegmentRecordRunnable.getRecordFiles(owner).add( new LSORecordFile(owner.currentSegment.getDurationUs(),imagePath));
            LSOGreenSegmentRecordRunnable.addRecordDuration(owner, owner.currentSegment.getDurationUs());

            LSOGreenSegmentRecordRunnable.resetSegment(owner);
            LSOGreenSegmentRecordRunnable.resetRecorder(owner);

            LSOGreenSegmentRecordRunnable.notifyProgress(owner);

            LSOGreenSegmentRecordRunnable.notifySegmentChanged(owner);
        }
    }
}
