package app.player;

import androidx.appcompat.widget.AppCompatImageButton;

import com.lansosdk.videoeditor.LSOEditPlayer;

import app.preview.PreviewFragment;

/**
 * Restarts the preview from where it was rewound: plays again and shows the play button as
 * playing.
 */
public final class DelayedPlayerTask implements Runnable {
    public final PreviewFragment fragment;

    public DelayedPlayerTask(PreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((LSOEditPlayer) fragment.binding.pivot).start();
        ((AppCompatImageButton) fragment.binding.alpha).setSelected(true);
        fragment.wasPlaying = true;
    }
}
