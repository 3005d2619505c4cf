/*
 * Deletes every recorded segment file held by the owning recorder and then empties its list, all
 * under the owner's lock so other code locking on it never sees a half-cleared list.
 */
package com.lansosdk.box;

final class ClearRecordFilesTask implements Runnable {

    private LSOGreenSegmentRecordRunnable owner;
    public ClearRecordFilesTask(LSOGreenSegmentRecordRunnable obj) {
        owner = obj;
    }

    @Override
    public final void run() {
        synchronized (LSOGreenSegmentRecordRunnable.getLock(owner)) {
            for (int i = 0; i < LSOGreenSegmentRecordRunnable.getRecordFiles(owner).size(); ++i) {
                String tempStr= LSOGreenSegmentRecordRunnable.getRecordFiles(owner).get(i).path;
                FileUtils.deleteFile(tempStr);
            }
            LSOGreenSegmentRecordRunnable.getRecordFiles(owner).clear();
        }
    }
}
