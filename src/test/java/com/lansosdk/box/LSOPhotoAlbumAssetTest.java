/*
 * Builds photo albums from blank bitmaps and a Lottie template written to a temporary folder. The
 * tests check the album's size, frame rate and duration, frame reads before and after release, the
 * refusal of 31 pictures, and a layer's setup wait. The template has three picture slots, so the
 * number of pictures decides how many passes of it are played.
 */
package com.lansosdk.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A photo album repeats its template until every picture has a place, and refuses more than 30 pictures. */
@RunWith(RobolectricTestRunner.class)
public class LSOPhotoAlbumAssetTest {
    /**
     * The folder is deleted after each test, so every template file is written fresh.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 30-frame, 25 fps template of three pictures shown 10 frames each. */
    private String template() throws IOException {
        // Each loop pass adds one asset and one image layer; layer i runs from frame i*10 to
        // i*10+10, e.g. layer 2 covers frames 20 to 30. The separator is empty only for the first
        // item, which keeps both arrays valid JSON.
        StringBuilder assets = new StringBuilder();
        StringBuilder layers = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            String sep = i == 0 ? "" : ",";
            assets.append(sep).append("{\"id\":\"image_").append(i)
                    .append("\",\"w\":100,\"h\":100,\"u\":\"images/\",\"p\":\"img_").append(i).append(".png\"}");
            layers.append(sep).append("{\"ind\":").append(i + 1).append(",\"ty\":2,\"nm\":\"p").append(i)
                    .append("\",\"refId\":\"image_").append(i).append("\",\"ip\":").append(i * 10)
                    .append(",\"op\":").append(i * 10 + 10).append(",\"st\":0,\"ks\":{}}");
        }
        File json = folder.newFile("album.json");
        try (FileWriter out = new FileWriter(json)) {
            out.write("{\"v\":\"5.5.2\",\"fr\":25,\"ip\":0,\"op\":30,\"w\":200,\"h\":200,\"assets\":[" + assets
                    + "],\"layers\":[" + layers + "]}");
        }
        return json.getAbsolutePath();
    }

    /**
     * The bitmaps are blank 160x120 images; only their count matters.
     */
    private static List<Bitmap> pictures(int count) {
        List<Bitmap> pictures = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            pictures.add(Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        }
        return pictures;
    }

    @Test
    public void sevenPicturesFillTwoWholePassesAndOnePictureOfAThird() throws Exception {
        LSOPhotoAlbumAsset album = new LSOPhotoAlbumAsset(pictures(7), template(), false);
        assertEquals(200, album.getWidth());
        assertEquals(25, album.getFrameRate());
        // 30 + 30 + 10 frames of 40 ms
        assertEquals(2800000L, album.getDurationUs());

        // The frame reader is prepared before the first readFrame.
        album.prepareFrameReader();
        // A buffer for 200x200 pixels at 4 bytes each, 160,000 bytes.
        byte[] pixels = new byte[200 * 200 * 4];
        // 2.7 s lies in the last 10 frames, 2.4 s to 2.8 s, which is the third pass showing only
        // the seventh picture.
        assertTrue(album.readFrame(pixels, 2700000L));
        album.release();
        // After release, a read returns false.
        assertFalse(album.readFrame(pixels, 0L));
    }

    @Test
    public void moreThanThirtyPicturesAreRefused() throws Exception {
        String json = template();
        try {
            // The limit is checked when the asset is built; fail() is reached only if no exception
            // was thrown.
            new LSOPhotoAlbumAsset(pictures(31), json, false);
            fail();
        } catch (LSOFileNotSupportException expected) {
        }
    }

    @Test
    public void anAlbumLayerSetUpBeforeTheWaitIsReady() throws Exception {
        LSOPhotoAlbumLayer layer = new LSOPhotoAlbumLayer(new LSOPhotoAlbumAsset(pictures(3), template(), false), 200, 200);
        // setup runs before waitForSetup, so the wait returns true.
        layer.setup();
        assertTrue(layer.waitForSetup());
    }
}
