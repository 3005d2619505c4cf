package i8;

import com.fenvaro.photos.imageprocs.ImageSaveHelper;
import com.fenvaro.photos.imageprocs.ProcessType;

import n8.RenderRequest;

/**
 * A save of the whole project: json is the serialized project, context rebuilds its layers,
 * provider renders them and helper says where and how the image is written.
 */
public class SyncCallback extends RenderRequest {

    public final String json;
    public final EditorFactory context;
    public final BitmapProvider provider;
    public final ImageSaveHelper helper;

    public SyncCallback(String json, EditorFactory context, BitmapProvider provider, ImageSaveHelper helper) {
        super(ProcessType.Final);
        this.json = json;
        this.context = context;
        this.provider = provider;
        this.helper = helper;
    }
}
