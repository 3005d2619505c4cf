package template;

import android.content.Context;
import android.net.Uri;

import com.fenvaro.photos.imageprocs.ProcessType;

import i8.FilterResult;

/** Loads a template's picture (a poster or splicing image) for the layer that shows it. */
public class ImageLoadRequest extends FilterResult {
    public final Context context;

    public ImageLoadRequest(Context context, String uri, int level) {
        super(ProcessType.Preview, level);
        this.context = context;
        this.uri = uri == null ? null : Uri.parse(uri);
    }

    /** The width of the template the picture is laid out in, and the tallest it is shown (set by the splicing cover layer). */
    public int layoutWidth;
    public int maxHeight;
}
