/*
 * Lets the user browse folders under external storage and hand one back to the caller as the
 * "storagePath" result. rootPath holds the folder shown now. listSubDirectories reads its child
 * folders into subDirectories, and navigateTo copies them into the folder list's adapter.
 * pathHistory and historyIndex drive the horizontal path bar and the back steps. Once back reaches
 * the storage root, a TipDialog opens, and its confirm sets the result and finishes. The "WHITE"
 * style extra swaps in light colours for the bars, lists and dialog.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.ui.StorageListener;

import app.editor.adapter.StorageListAdapter;
import app.editor.adapter.PathAdapter;

import java.io.File;
import java.util.ArrayList;

import app.editor.ui2.TipDialog;

import app.editor.util.DimensionUtils;

import videoeditor.trimmer.videoeffects.glitch.R;

public class StorageActivity extends AppCompatActivity implements
        View.OnClickListener, StorageListAdapter.StorageCallback {
    public PathAdapter pathAdapter;
    public ImageView returnButton;
    public TextView currentPathView;
    public RecyclerView storageList;
    public RelativeLayout dialogLayout;

    /**
     * The folder listed now; it starts at the external storage root and is reassigned from
     * pathHistory when back is pressed.
     */
    public String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Child folders of rootPath; filled in onCreate before the folder adapter is built, and
     * refilled by navigateTo.
     */
    public ArrayList<String> subDirectories = new ArrayList<>();

    /**
     * Visited folders, oldest first; onCreate seeds index 0 with the storage root, and
     * historyIndex marks the entry that rootPath came from.
     */
    public ArrayList<String> pathHistory = new ArrayList<String>();
    public int historyIndex = 0;
    public RecyclerView pathList;
    public StorageListAdapter folderAdapter;
    /**
     * Read from the "key_style_type" extra in onCreate; "WHITE" loads the light palette, and any
     * value other than "DEFAULT", including null, restyles the bars.
     */
    public String styleType = "DEFAULT";
    /**
     * Both colours stay 0 unless styleType is "WHITE".
     */
    public int tintColor;
    public int backgroundColor;
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Returns the absolute paths of the immediate child folders of path and skips plain files. For
     * example, a folder holding Camera/ and a.jpg gives one entry ending in /Camera. A path that
     * is not a directory, including one that does not exist, comes back as a one-item list of
     * itself.
     */
    public final ArrayList<String> listSubDirectories(String path) {
        ArrayList<String> directories = new ArrayList<>();

        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null when the folder can't be read, which leaves the result empty.
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory() && f.exists()) {
                        directories.add(f.getAbsolutePath());
                    }
                }
            }
        } else {
            directories.add(file.getAbsolutePath());
        }

        return (directories);
    }

    public final void navigateTo(String path) {
        // A path that is null or shorter than the DCIM name (4 characters) is ignored and leaves
        // the list as it was.
        if (path != null && path.length() >= Environment.DIRECTORY_DCIM.length()) {
            "".equals(path.substring(Environment.DIRECTORY_DCIM.length()));

            // Clearing first drops the previous folder's entries before the new listing is added.
            subDirectories.clear();
            subDirectories.addAll(listSubDirectories(path));
            StorageListAdapter adapter = folderAdapter;
            ArrayList<String> list = subDirectories;
            if (list != null) {
                // The adapter keeps its own names list, which is refilled separately from
                // subDirectories.
                adapter.names.clear();
                adapter.names.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the confirmation dialog. It shows the checked row's folder when that is a directory
     * under rootPath, and otherwise rootPath itself. For example, rootPath /storage/emulated/0
     * with "DCIM" checked shows /storage/emulated/0/DCIM.
     */
    public final void showPathDialog() {
        final String selectedName = folderAdapter.selectedName;
        final String pathWithFolder = rootPath + "/" + selectedName;
        String path;
        if (new File(pathWithFolder).isDirectory()) {
            path = pathWithFolder;
        } else {
            path = rootPath;
        }
        int background, textColor;
        // The light style uses the colours loaded in onCreate; otherwise the dialog gets the
        // editor background with white text.
        if ("WHITE".equals(styleType)) {
            background = backgroundColor;
            textColor = tintColor;
        } else {
            background = getResources().getColor(R.color.editor_colorBackground);
            textColor = Color.WHITE;
        }
        // Skipped while the activity is finishing or destroyed, since a dialog can't attach to a
        // window that is going away.
        if (!isFinishing() && !isDestroyed()) {
            final TipDialog dialog = new TipDialog(this, background, textColor,
                    "", path, false, false, "", -1, true);
            dialog.listener = new TipDialog.TipListener() {
                @Override
                public void onConfirm() {
                    // Whenever a name is checked, the result is pathWithFolder, without the
                    // directory test that was applied to the displayed path above.
                    if (!TextUtils.isEmpty(selectedName)) {
                        StorageActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("storagePath", pathWithFolder));
                    } else {
                        StorageActivity.this.setResult(Activity.RESULT_OK, new Intent().putExtra("storagePath", rootPath));
                    }
                    dialog.dismiss();
                    finish();
                    // Called after finish, so the closing activity slides out to the right with no
                    // enter animation.
                    overridePendingTransition(0, R.anim.editor_slide_right_out);
                }

                @Override
                public void onCancel() {
                    // Finishing without setResult leaves the default RESULT_CANCELED for the
                    // caller.
                    finish();
                }
            };
            dialog.show();
        }
    }

    /**
     * Never calls super, so back does not close the activity by itself. Below the storage root it
     * pops the current entry off pathHistory and reloads the previous one; at the root it opens
     * the confirmation dialog. For example, history [root, root/DCIM] at index 1 drops DCIM, lands
     * on root and shows the dialog in the same press.
     */
    @Override
    public void onBackPressed() {
        if (rootPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
        } else {
            // historyIndex must name an existing entry here; the removed entry is the folder being
            // left.
            pathHistory.remove(historyIndex);

            historyIndex--;
            // Clamped at 0, the first entry.
            if (historyIndex < 0) {
                historyIndex = 0;
            }
            pathList.smoothScrollToPosition(historyIndex);
            rootPath = pathHistory.get(historyIndex);
            navigateTo(rootPath);
            // Shows the path with the storage root replaced by "/sdcard".
            currentPathView.setText(rootPath.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard"));
            pathAdapter.setPath(rootPath);
        }
        // Checked again after popping, so coming back to the root opens the dialog without another
        // press.
        if (rootPath.equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            showPathDialog();
        }
    }

    /**
     * A folder was checked: the list is drawn again so that the row checked before shows
     * unchecked. Posted, because a check can come while the list is binding its rows.
     */
    public void onStorageChecked() {
        storageList.post(new Runnable() {
            @Override
            public void run() {
                folderAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only the return button is handled; it finishes with no result set, so the caller gets
     * RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.storage_return) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DimensionUtils.setStatusBarColor(this, R.color.editor_colorBackground);
        setContentView(R.layout.editor_preference_storage_dialog);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves styleType null. That is not "WHITE", so the colours stay 0,
            // and not "DEFAULT", so the restyling at the end of onCreate still runs.
            styleType = intent.getStringExtra("key_style_type");
            if ("WHITE".equals(styleType)) {
                tintColor = getResources().getColor(R.color.editor_white_mode_color);
                backgroundColor = getResources().getColor(R.color.editor_white);
            }
        }

        returnButton = (ImageView) findViewById(R.id.storage_return);
        currentPathView = (TextView) findViewById(R.id.storage_current_path);
        // Replacing the whole of rootPath always yields "/sdcard" for the starting folder.
        currentPathView.setText(rootPath.replace(rootPath, "/sdcard"));
        ImageView ivStorageBackground = (ImageView) findViewById(R.id.storage_background);

        storageList = (RecyclerView) findViewById(R.id.storage_list);
        dialogLayout = (RelativeLayout) findViewById(R.id.rl_storage_dialog);
        // Seeds history index 0 with the root, matching historyIndex 0.
        pathHistory.add(rootPath);

        subDirectories.addAll(listSubDirectories(rootPath));
        storageList.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets the style and tint for its rows, and this activity is registered as its
        // StorageCallback.
        folderAdapter = new StorageListAdapter(this, subDirectories);
        folderAdapter.theme = styleType;
        folderAdapter.themeColor = tintColor;
        storageList.setAdapter(folderAdapter);
        folderAdapter.listener = this;
        returnButton.setOnClickListener(this);

        pathList = (RecyclerView) findViewById(R.id.scroll_path);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Orientation 0 is horizontal and overrides the vertical value from the constructor, so
        // the path bar scrolls sideways.
        linearLayoutManager.setOrientation(0);
        pathList.setLayoutManager(linearLayoutManager);

        pathAdapter = new PathAdapter();
        pathAdapter.listener = new StorageListener(this);
        pathAdapter.theme = styleType;
        pathAdapter.themeColor = tintColor;
        pathList.setAdapter(pathAdapter);
        // Starts the path bar at the storage root.
        pathAdapter.setPath(rootPath);

        // Any style but "DEFAULT" switches to a light status bar and tints the return button, the
        // path text and the background.
        if (!"DEFAULT".equals(styleType)) {
            DimensionUtils.setLightStatusBar(this,true);
            returnButton.setColorFilter(tintColor);
            currentPathView.setTextColor(tintColor);
            dialogLayout.setBackgroundColor(backgroundColor);
        }
    }
}
