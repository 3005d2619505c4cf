package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import devicemedia.MediaStoreProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The README's start command (profile "start"): starts an activity under Robolectric as a device would,
 * the application first, follows the activities that it starts, and saves a screenshot and the view tree
 * of each under target/start/. Properties: start.activity (a class name; the manifest's launcher when
 * absent), start.action, start.data, start.type, start.extras ("key=value;i:key=1;b:key=true;l:key=2"),
 * start.seconds (time given to each screen, 5 by default), start.hops (screens followed, 4 by default),
 * start.media (a folder whose images, videos and audio the device's MediaStore stand-in serves).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (System.getProperty("start.media") != null) {
            // A device whose user has let the app read and write the shared storage that holds the media.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            System.setProperty("mediastore.folder", System.getProperty("start.media"));
            // The folder is the device's shared storage: what the app saves to Movies or Pictures lands in it, and
            // the public folders (DCIM, Pictures, Movies, Download) are its subfolders, as on a device.
            ShadowEnvironment.setExternalStorageDirectory(new File(System.getProperty("start.media")).toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(new File(System.getProperty("start.media")).toPath());
            Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
            app.getContentResolver().notifyChange(MediaStore.Files.getContentUri("external"), null);
        }
        // A device creates the manifest's content providers as the app starts (androidx.startup's among them), its
        // storage and granted permissions already there (the FileProvider takes its roots from the storage).
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        for (ProviderInfo provider : info.providers == null ? new ProviderInfo[0] : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        String name = System.getProperty("start.activity");
        Intent intent = name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        if (System.getProperty("start.action") != null) intent.setAction(System.getProperty("start.action"));
        String data = System.getProperty("start.data"), type = System.getProperty("start.type");
        if (data != null || type != null) intent.setDataAndType(data == null ? null : Uri.parse(data), type);
        String extras = System.getProperty("start.extras");
        if (extras != null && !extras.isEmpty()) intent.putExtras(parseExtras(extras));
        File out = new File("target/start");
        out.mkdirs();
        long seconds = Long.getLong("start.seconds", 5);
        int hops = Integer.getInteger("start.hops", 4);
        for (int i = 1; intent != null && i <= hops; i++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // The screen's time passes in steps, each also giving the background work (loads, Glide) real time; the
            // screen is drawn once a second, as a device draws its frames (views that load on their first draw start).
            View root = activity.getWindow().getDecorView();
            for (long step = 0; step < seconds * 10; step++) {
                if (step % 10 == 0 && root.getWidth() > 0 && root.getHeight() > 0) {
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            String base = i + "-" + cls.getSimpleName();
            save(activity, new File(out, base + ".png"), new File(out, base + ".txt"));
            System.out.println("start: " + cls.getName() + (activity.isFinishing() ? " (finished)" : "") + " -> " + out + "/" + base + ".png");
            intent = next(app, shadowOf(activity).getNextStartedActivity());
        }
    }

    private static Intent next(Context app, Intent intent) {
        if (intent == null || intent.getComponent() != null) return intent;
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            System.out.println("start: leaves the app with " + intent);
            return null;
        }
        return new Intent(intent).setClassName(app, info.activityInfo.name);
    }

    private static Bundle parseExtras(String extras) {
        Bundle bundle = new Bundle();
        for (String pair : extras.split(";")) {
            String[] kv = pair.split("=", 2);
            String key = kv[0], value = kv.length > 1 ? kv[1] : "";
            if (key.startsWith("i:")) bundle.putInt(key.substring(2), Integer.parseInt(value));
            else if (key.startsWith("l:")) bundle.putLong(key.substring(2), Long.parseLong(value));
            else if (key.startsWith("b:")) bundle.putBoolean(key.substring(2), Boolean.parseBoolean(value));
            else bundle.putString(key, value);
        }
        return bundle;
    }

    private static void save(Activity activity, File png, File tree) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream stream = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        }
        try (PrintWriter writer = new PrintWriter(tree, "UTF-8")) {
            dump(root, "", writer);
        }
    }

    private static void dump(View view, String indent, PrintWriter writer) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String shown = view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " gone" : " invisible";
        writer.println(indent + view.getClass().getName() + id + shown + " [" + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + "]" + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", writer);
        }
    }
}
