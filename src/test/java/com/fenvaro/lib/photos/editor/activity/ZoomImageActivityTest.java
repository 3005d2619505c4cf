/*
 * Writes a small red PNG to a temporary folder, then starts the zoom activity on that file with
 * the "WHITE" style extra. It checks that the activity keeps the path and paints both its main
 * layout background and the status bar with the editor's white colour. Pressing back is then
 * expected to hide the image, show the animation view and finish the activity.
 */
package com.fenvaro.lib.photos.editor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import videoeditor.trimmer.videoeffects.glitch.R;

/** The zoom view shows a saved image in the chosen style, and its back button closes it. */
@RunWith(RobolectricTestRunner.class)
public class ZoomImageActivityTest {

    @Test
    public void showsTheSavedImageInTheWhiteStyleAndClosesOnBack() throws Exception {
        // A fresh temporary directory per run keeps the file name from clashing with files left by
        // earlier runs.
        File file = new File(Files.createTempDirectory("saved").toFile(), "COLLAGE_1.png");
        // An 8 by 8 bitmap filled red and compressed as a PNG at quality 100 gives a real,
        // decodable file at savePath.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZoomImageActivity.class)
                .putExtra("savePath", file.getPath())
                .putExtra("key_style_type", "WHITE");

        // setup() drives create, start and resume, so the extras are read and the views are built
        // before any assertion runs.
        ZoomImageActivity activity = Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get();

        assertEquals(file.getPath(), activity.imagePath);
        int white = activity.getResources().getColor(R.color.editor_white);
        // The cast holds only if the style gives the layout a ColorDrawable background.
        assertEquals(white, ((ColorDrawable) activity.mainLayout.getBackground()).getColor());
        assertEquals(white, activity.getWindow().getStatusBarColor());

        // performClick runs the click listener on the spot, so the checks below see its effects.
        activity.findViewById(R.id.ll_zoom_back).performClick();

        assertEquals(View.INVISIBLE, activity.imageView.getVisibility());
        assertEquals(View.VISIBLE, activity.animView.getVisibility());
        assertTrue(activity.isFinishing());
    }
}
