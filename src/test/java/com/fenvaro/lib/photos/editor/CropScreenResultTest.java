package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvaro.photos.imageprocs.crop.CropActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The crop screen (request 3): the ratio picked there comes back in its CropPreset, and the editor
 * keeps that crop, so the saved picture has the picked ratio.
 */
@RunWith(RobolectricTestRunner.class)
public class CropScreenResultTest {

    @Before
    public void setUp() throws Exception {
        new PhotoEditorActivityTest().setUp();
    }

    /** 800x600: a blue band on the left, red in the middle, a green band on the right, each 100 wide. */
    private static Uri bands() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 0, 100, 600, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(700, 0, 800, 600, paint);
        return PhotoEditorActivityTest.jpeg("bands.jpg", bitmap);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void squarePickedOnTheCropScreenIsTheSavedPicturesShape() throws Exception {
        PhotoEditorActivity editor = PhotoEditorActivityTest.open(null, bands());

        Intent intent = new Intent(editor, CropActivity.class).setData(editor.cropTool.imageUri);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && crop.cropView.image == null; i++) {
            PhotoEditorActivityTest.settle(1);
        }
        crop.findViewById(R.id.imgprocs_cropPreset).performClick();
        PhotoEditorActivityTest.settle(2);
        // the first item that reads 1:1, as the user finds it
        ViewGroup menu = crop.findViewById(R.id.imgprocs_cropMenuFragment);
        ViewGroup row = (ViewGroup) ((ViewGroup) menu.getChildAt(0)).getChildAt(0);
        TextView square = null;
        for (int i = row.getChildCount() - 1; i >= 0; i--) {
            TextView item = (TextView) row.getChildAt(i);
            if ("1:1".contentEquals(item.getText())) {
                square = item;
            }
        }
        assertNotNull(square);
        square.performClick();
        crop.findViewById(R.id.imgprocs_cropOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        editor.onActivityResult(3, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        PhotoEditorActivityTest.settle(40);
        Bitmap saved = PhotoEditorActivityTest.savedPicture(editor);

        assertEquals(saved.getWidth(), saved.getHeight());
        // the middle square of the photo: both bands are cut off
        for (int x = 4; x < saved.getWidth(); x += saved.getWidth() / 8) {
            PhotoEditorActivityTest.assertColor(Color.RED, saved.getPixel(x, saved.getHeight() / 2));
        }
        PhotoEditorActivityTest.assertColor(Color.RED, saved.getPixel(saved.getWidth() - 4, 4));
    }
}
