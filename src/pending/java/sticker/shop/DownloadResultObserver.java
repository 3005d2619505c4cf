package sticker.shop;

import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.WorkInfo;

/**
 * Drives the progress view from one work request. The label text is the percentage followed by
 * "%", for example "42%".
 */
public class DownloadResultObserver implements Observer<WorkInfo> {
    public final ShopDetailFragment fragment;

    public DownloadResultObserver(ShopDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(WorkInfo info) {
        Data data = info.getProgress();
        // Nothing happens when the output data is null. States other than the three below leave
        // the view as it is.
        if (data != null) {
            WorkInfo.State state = info.getState();
            if (state == WorkInfo.State.SUCCEEDED) {
                // Success forces 100 regardless of the last reported progress.
                fragment.downloadPercent = 100;
                fragment.progressView.setProgress(100);
                fragment.progressView.setText(fragment.downloadPercent+"%");
                ShopDetailFragment.updateDownloadState(fragment, true);
            } else if (state == WorkInfo.State.RUNNING) {
                fragment.downloadPercent = data.getInt("key-download-progress", 0);
                fragment.progressView.setProgress(fragment.downloadPercent);
                fragment.progressView.setText(fragment.downloadPercent+"%");
            } else if (state == WorkInfo.State.FAILED) {
                // 下载失败
                // 将下载进度设置为0
                fragment.downloadPercent = 0;
                fragment.progressView.setProgress(0);
                fragment.progressView.setText(fragment.downloadPercent+"%");
                // 将图片状态设置为未下载
                ShopDetailFragment.updateDownloadState(fragment, false);
                Toast.makeText(fragment.getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
