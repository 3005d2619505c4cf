/*
 * Posted UI step that shows a download percentage and stores it in lastProgress, which the
 * observer compares against to skip smaller reports.
 */
package sticker.shop;

public class ProgressUpdateTask implements Runnable {
    private final StickerDetailFragment owner;
    private final int progress;

    ProgressUpdateTask(StickerDetailFragment owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public void run() {
        owner.progressView.setProgress(progress);
        owner.progressView.setText(progress + "%");
        owner.lastProgress = progress;
    }
}
