/*
 * Robolectric test of the crop screen, run on a real 40x30 PNG written to the cache directory. The
 * processing service is created by Robolectric, and its binder is registered with the shadow
 * application so that the activity's bind reaches it. The test then runs the main looper until the
 * crop view holds the picture. It presses mirror and OK, and reads the crop back from the JSON in
 * the result intent.
 */
package com.fenvaro.photos.imageprocs.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.photos.imageprocs.ProcessingService;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import videoeditor.trimmer.videoeffects.glitch.R;

/**
 * The crop screen loads its picture through the processing service, and OK hands back the crop
 * (here mirrored once: vertical) as the CropPreset JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    @Test
    public void pictureArrivesFromTheServiceAndOkReturnsTheMirroredCrop() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", source);
        ServiceController<ProcessingService> service = Robolectric.buildService(ProcessingService.class).create();
        // A bindService call for ProcessingService's component name is answered with the binder of
        // this created instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ProcessingService.class),
                service.get().onBind(null));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).setData(Uri.fromFile(source));
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, intent).setup();
        CropActivity activity = controller.get();
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
        // all, give the load time to post the picture; the assert below reports it if it never
        // arrives.
        for (int i = 0; i < 500 && activity.cropView.image == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("the picture never reached the crop view", activity.cropView.image);
        assertEquals(40, activity.cropView.image.bitmap.getWidth());

        activity.findViewById(R.id.imgprocs_cropMirror).performClick();
        activity.findViewById(R.id.imgprocs_cropOk).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the crop as a JSON string under CropPreset; one mirror press
        // is expected to read as VERTICAL.
        JSONObject crop = JSON.parseObject(shadowOf(activity).getResultIntent().getStringExtra("CropPreset"));
        assertEquals("VERTICAL", crop.getString("Mirror"));
        assertEquals(1f, crop.getFloatValue("Right"), 0f);
        // The activity is destroyed before the service it bound to.
        controller.destroy();
        service.destroy();
    }
}
