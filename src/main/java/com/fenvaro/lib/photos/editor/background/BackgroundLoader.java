package com.fenvaro.lib.photos.editor.background;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads the bundled backgrounds once: each folder under assets/editor_backgrounds is a group, each
 * picture in it a background of that group. Runs on its own thread and hands the groups to the
 * callback, which stores them.
 */
public class BackgroundLoader implements Runnable {
    public static final String ASSET_FOLDER = "editor_backgrounds";

    public interface BackgroundLoadCallback {
        void onLoadStart();

        void onBackgroundsLoaded(List<BackgroundGroup> groups);
    }

    public final Context context;
    public final BackgroundLoadCallback callback;
    public boolean started;

    public BackgroundLoader(Context context, BackgroundLoadCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onLoadStart();
        callback.onBackgroundsLoaded(load(context.getAssets()));
    }

    public static List<BackgroundGroup> load(AssetManager assets) {
        List<BackgroundGroup> groups = new ArrayList<>();
        int itemId = 0;
        try {
            String[] folders = names(assets.list(ASSET_FOLDER));
            if (folders == null) {
                return groups;
            }
            Arrays.sort(folders);
            for (String folder : folders) {
                String[] files = names(assets.list(ASSET_FOLDER + "/" + folder));
                if (files == null || files.length == 0) {
                    continue;
                }
                Arrays.sort(files);
                BackgroundGroup group = new BackgroundGroup();
                group.id = groups.size() + 1;
                group.name = folder;
                group.icon = assetUri(folder, files[0]);
                for (String file : files) {
                    BackgroundItem item = new BackgroundItem();
                    item.id = ++itemId;
                    int dot = file.lastIndexOf('.');
                    item.name = dot > 0 ? file.substring(0, dot) : file;
                    item.icon = assetUri(folder, file);
                    item.highRes = file;
                    item.groupName = folder;
                    item.type = "texture";
                    group.items.add(item);
                }
                groups.add(group);
            }
        } catch (IOException e) {
            // An unreadable asset folder leaves the groups read so far.
        }
        return groups;
    }

    /**
     * The names right under a folder. Some asset managers (the JVM test host's) list a folder's
     * whole tree as paths under it: each path stands for its first name.
     */
    static String[] names(String[] listed) {
        if (listed == null) {
            return null;
        }
        java.util.Set<String> names = new java.util.LinkedHashSet<>();
        for (String path : listed) {
            names.add(path.contains("/") ? path.substring(0, path.indexOf('/')) : path);
        }
        return names.toArray(new String[0]);
    }

    public static String assetUri(String folder, String file) {
        return "file:///android_asset/" + ASSET_FOLDER + "/" + folder + "/" + file;
    }
}
