/*
 * Builds a popup showing a photo's details: file name, size, path, pixel dimensions, camera model
 * and the exposure values read from EXIF. The constructor first resolves a file path, either from
 * the argument or from the Uri, and reads EXIF from that path or, on newer SDKs when no path is
 * found, from a content stream. It then inflates popup_detail, binds the views, hands the bitmap
 * to the energy curve view and fills in the text fields. Dimensions come from DimensionUtils
 * first, then from EXIF, and last from an asynchronous Glide load that DetailImageTarget
 * completes.
 */
package app.editor.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.editor.widget.EnergyCurveView;

import geometry.ImageSize;

import java.io.File;
import java.io.InputStream;

import app.editor.util.DimensionUtils;

import videoeditor.trimmer.videoeffects.glitch.R;

public class DetailPopup extends PopupWindow {
    public View contentView;
    public Context context;
    public ExifInterface exif;
    /**
     * ISO string from EXIF. It is null when the tag is absent or EXIF could not be read, and it
     * decides both the popup height on old SDKs and whether the exposure rows are shown.
     */
    public String iso;
    public String filePath;
    public int popupWidth;
    public TextView flashText;
    public TextView focalText;
    public TextView titleText;
    public TextView pathText;
    public Uri uri;
    public Bitmap bitmap;

    public TextView shutterText;
    public TextView sizeText;
    public LinearLayout modelLayout;
    public TextView modelText;
    public EnergyCurveView energyCurve;
    /**
     * Pixel size from DimensionUtils.getImageSize. Both stay 0 when that call returns null, which
     * sends the dimension text to the EXIF or Glide fallback.
     */
    public int imageWidth;
    public int imageHeight;
    public TextView apertureText;
    public TextView evText;
    public LinearLayout evLayout;
    public LinearLayout isoLayout;
    public TextView isoText;
    public TextView dimensionText;
    public DetailPopup(Activity activity, Bitmap bitmap, Uri uri, String path) {
        super(activity);
        context = activity;
        this.bitmap = bitmap;
        this.uri = uri;
        // Any failure here, such as an unreadable Uri or path, is swallowed, leaving exif and iso
        // null for the code below.
        try {
            if (TextUtils.isEmpty(path)) {
                filePath = DimensionUtils.getPathFromUri(context, this.uri);
            } else {
                filePath = path;
            }
            // The stream form of ExifInterface is used only when there is no path and SDK_INT is
            // above 24. With an empty path on older SDKs the path constructor is still tried, and
            // any exception it throws lands in the catch.
            if (TextUtils.isEmpty(filePath) && Build.VERSION.SDK_INT > 24) {
                InputStream in = context.getContentResolver().openInputStream(this.uri);
                try {
                    exif = new ExifInterface(in);
                } finally {
                    // The stream is closed even when EXIF parsing throws.
                    if (in != null) {
                        in.close();
                    }
                }
            } else {
                exif = new ExifInterface(filePath);
            }
            iso = exif.getAttribute("ISOSpeedRatings");
        } catch (Exception e) {
        }
        // Width is 90% of the display width; for example, a 1080 px display gives (int) 972.0 =
        // 972 px.
        popupWidth = (int) (activity.getWindowManager()
                .getDefaultDisplay().getWidth() * 0.9f);
        contentView = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_detail, null);
        setContentView(contentView);
        // Below SDK 23 the height is fixed: 190 dp when iso is null or empty, 260 dp otherwise.
        // Newer SDKs set only the width.
        if (Build.VERSION.SDK_INT < 23) {
            setWidth(popupWidth);
            if (TextUtils.isEmpty(iso)) {
                setHeight(DimensionUtils.dpToPx(activity, 190.0F));
            } else {
                setHeight(DimensionUtils.dpToPx(activity, 260.0F));
            }

        } else {
            setWidth(popupWidth);
        }
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable());
        energyCurve = contentView.findViewById(R.id.editor_details_energy);
        titleText = contentView.findViewById(R.id.editor_details_title);
        dimensionText = contentView.findViewById(R.id.editor_details_dimension);
        sizeText = contentView.findViewById(R.id.editor_detail_size);
        pathText = contentView.findViewById(R.id.editor_detail_path);
        isoText = contentView.findViewById(R.id.editor_detail_iso);
        modelText = contentView.findViewById(R.id.editor_details_model);


        shutterText = contentView.findViewById(R.id.editor_detail_s);
        focalText = contentView.findViewById(R.id.editor_detail_focal_length);
        evText = contentView.findViewById(R.id.editor_detail_ev);
        apertureText = contentView.findViewById(R.id.editor_detail_f);
        flashText = contentView.findViewById(R.id.editor_detail_flash);

        isoLayout = contentView.findViewById(R.id.ll_detail_iso);
        evLayout = contentView.findViewById(R.id.ll_detail_ev);
        modelLayout = contentView.findViewById(R.id.ll_detail_model);

        energyCurve.setBitmap(bitmap);
        // Any exception here, such as a null exif, is logged. Fields not yet filled keep their
        // layout defaults; without a file path the title, size and path are left as they are.
        try {
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                titleText.setText("" + file.getName());
                sizeText.setText("" + DimensionUtils.getFileSize(file.getPath()));
                pathText.setText("" + filePath);
            }
            String exposureTime = exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            String exposureBiasValue = exif.getAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE);
            String flength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);

            String fNumber = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
            String flash = exif.getAttribute(ExifInterface.TAG_FLASH);

            String exifImageLength = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String exifImageWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            exif.getAttribute(ExifInterface.TAG_DATETIME);
            String model = exif.getAttribute(ExifInterface.TAG_MODEL);
            // This checks for null, unlike the isEmpty check used for the height, so an empty ISO
            // string still shows the rows. Missing tags appear as the text "null", because string
            // concatenation renders null that way.
            if (iso != null) {
                isoLayout.setVisibility(View.VISIBLE);
                evLayout.setVisibility(View.VISIBLE);
                isoText.setText("ISO: " + iso);
                shutterText.setText("S: " + exposureTime + " s");
                focalText.setText("FL: " + flength);
                evText.setText("EV: " + exposureBiasValue);
                apertureText.setText("F: " + fNumber);
                flashText.setText("FLASH: " + flash);
            } else {
                isoLayout.setVisibility(View.GONE);
                evLayout.setVisibility(View.GONE);
            }
            // The model row is hidden when the model is null or empty.
            if (TextUtils.isEmpty(model)) {
                modelLayout.setVisibility(View.GONE);
            } else {
                modelLayout.setVisibility(View.VISIBLE);
                modelText.setText(model);
            }
            ImageSize size = DimensionUtils.getImageSize(context, this.uri);
            if (size != null) {
                imageWidth = size.width;
                imageHeight = size.height;
            }
            // Falls back in order: the DimensionUtils size, then the EXIF width and length when
            // the width is non-empty and not "0", then a Glide load. For example, a null size with
            // an EXIF width of "4000" and a length of "3000" shows "4000 x 3000".
            if (imageWidth != 0 && imageHeight != 0) {
                dimensionText.setText(imageWidth + " x "
                        + imageHeight);
            } else if (!TextUtils.isEmpty(exifImageWidth)
                    && !exifImageWidth.equals("0")) {
                dimensionText.setText(exifImageWidth + " x " + exifImageLength);
            } else {
                // The dimension text is set asynchronously, after this constructor has returned.
                final RequestBuilder<Bitmap> gb = Glide.with(context).asBitmap().load(filePath);
                gb.into(new DetailImageTarget(this));
            }
        } catch (Exception e) {
            Log.e("DetailPopup", "initData e=" + e.getMessage());
        }
    }

}
