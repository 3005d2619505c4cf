package app.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import loader.AsyncLoader;

/**
 * Loads a background picture for the background layer (an asset background or the user's photo)
 * and hands it over as a drawable; the user's own photo is blurred by blurRadius (1..25).
 */
public class CutoutEditor extends AsyncLoader {
    /** The longest side a background is loaded at. */
    static final int MAX_SIZE = 1920;

    public final Context context;
    public final String imageType;
    public final String uri;
    public final int blurRadius;
    /** The picture is the user's own photo rather than one of the app's backgrounds. */
    public final boolean customImage;

    public CutoutEditor(Context context, String imageType, String uri, int blurRadius, boolean customImage) {
        this.context = context;
        this.imageType = imageType;
        this.uri = uri;
        this.blurRadius = blurRadius;
        this.customImage = customImage;
    }

    @Override
    public Object load() {
        Bitmap bitmap;
        try {
            bitmap = Glide.with(context).asBitmap().load(uri)
                    .apply(new RequestOptions().override(MAX_SIZE, MAX_SIZE).centerInside())
                    .submit().get();
        } catch (Exception e) {
            Log.e("CutoutEditor", "load " + uri + ": " + e);
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        if (customImage && blurRadius > 0) {
            bitmap = blur(bitmap);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    private Bitmap blur(Bitmap source) {
        Bitmap out = source.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rs = RenderScript.create(context);
        Allocation input = Allocation.createFromBitmap(rs, out);
        Allocation output = Allocation.createFromBitmap(rs, out);
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(Math.min(25, blurRadius));
        script.setInput(input);
        script.forEach(output);
        output.copyTo(out);
        script.destroy();
        input.destroy();
        output.destroy();
        rs.destroy();
        return out;
    }
}
