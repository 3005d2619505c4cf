/*
 * Finishes a recording session. It stops recording if still active and merges the segment files
 * into one video. When an audio recorder exists, it muxes that audio into a new file. It then
 * reports the resulting path to the owner and releases the merge lists.
 */
package com.lansosdk.box;

final class SegmentFinishTask implements Runnable
{
    private LSOGreenSegmentRecordRunnable owner;
    public SegmentFinishTask(LSOGreenSegmentRecordRunnable obj) {
        owner = obj;
    }

    @Override
    public final void run() {

        if ( LSOGreenSegmentRecordRunnable.getVideoRecorder(owner) != null ||  LSOGreenSegmentRecordRunnable.isRecording(owner)){
            LSOGreenSegmentRecordRunnable.stopRecording(owner);
        }

        String  videoPath=null;

        // With no segments, the completion message carries null.
        if(LSOGreenSegmentRecordRunnable.getRecordFiles(owner).isEmpty()){
            LSOLog.w("stop record error.  no file.");
            owner.sendRecordCompletedMessage(null);
        }else{
            AudioRecorder tempRecord=LSOGreenSegmentRecordRunnable.getAudioRecorder(owner);
            videoPath=LSOGreenSegmentRecordRunnable.mergeRecordFiles(owner,tempRecord!=null); //生成最终的录像文件

            String mergetAudioPath;
            if (tempRecord!=null){
                String tempAudioPath=tempRecord.getAudioPath();

                mergetAudioPath= FileUtils.newMp4Path();

                // The audio offset is converted from microseconds to seconds, so 500,000 us
                // becomes 0.5.
                MediaMerger.merge(videoPath,
                        1.0f*LSOGreenSegmentRecordRunnable.getAudioOffsetUs(owner)/1000000.0f,  //以秒为单位.
                        tempAudioPath,mergetAudioPath);
            }else{
                mergetAudioPath=videoPath;
            }

             LSOGreenSegmentRecordRunnable.resetSegment(owner);
            // If the audio merge produced no file, the video-only path is reported instead.
            if(FileUtils.fileExist(mergetAudioPath)){
                owner.sendRecordCompletedMessage(mergetAudioPath);
            }else{
                owner.sendRecordCompletedMessage(videoPath);
            }
        }
        LSOGreenSegmentRecordRunnable.releaseMergeLists(owner);
    }
}
