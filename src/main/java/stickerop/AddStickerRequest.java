package stickerop;

import android.content.Context;

import com.fenvaro.photos.imageprocs.ProcessType;

import i8.FilterResult;

/** Loads a sticker's picture, as it is, for the element that shows it on the canvas. */
public class AddStickerRequest extends FilterResult {
    public final Context context;
    public final StickerImage image;

    public AddStickerRequest(Context context, StickerImage image) {
        super(ProcessType.Preview, 1);
        this.context = context;
        this.image = image;
        this.uri = image.uri;
    }
}
