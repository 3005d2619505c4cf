/*
 * Deletes every saved recording segment file of the landscape camera runnable and then empties its
 * record-file list. The whole loop and the clear happen while holding that runnable's lock.
 */
package com.lansosdk.box;

final class DeleteRecordFilesRunnable implements Runnable {
    private LSOCameraLandScapeRunnable runnable;

    public DeleteRecordFilesRunnable(LSOCameraLandScapeRunnable runnable) {
        this.runnable = runnable;
    }

    public final void run() {
        synchronized (LSOCameraLandScapeRunnable.getLock(runnable)) {
            for (int i = 0; i < LSOCameraLandScapeRunnable.getRecordFiles(runnable).size(); i++) {
                LSORecordFile f = LSOCameraLandScapeRunnable.getRecordFiles(runnable).get(i);
                FileUtils.deleteFile(f.path);
            }

            LSOCameraLandScapeRunnable.getRecordFiles(runnable).clear();
        }
    }
}
