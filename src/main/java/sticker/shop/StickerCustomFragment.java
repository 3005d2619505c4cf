/*
 * Shows the user's saved custom stickers in a four-column grid, with an add tile at index 0.
 * onViewCreated picks a pictures directory in app-specific external storage, falling back to
 * internal files, and starts CustomStickerLoadTask to list the image files in its stickerCustom
 * folder, sorted by FileNameComparator. An image picked and returned through onActivityResult with
 * request code 3 opens CutoutFragment, and the saved path is inserted just after the add tile.
 * StickerTouchListener also reads and changes the shared stickers list and the edit flags.
 */
package sticker.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import app.cutout.CutoutFragment;
import app.editor.callbacks.FragmentCallback;
import app.sticker.StickerCustomAdapter;
import kotlin.jvm.internal.Intrinsics;
import app.media.StickerCustomItem;
import utils.FileNameComparator;
import utils.StickerFileTypes;
import paths.PathBuilder;
import videoeditor.trimmer.videoeffects.glitch.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.stickershop.view.StickerRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 功  能  描  述：自定义分页
 */


public class StickerCustomFragment extends Fragment implements StickerCustomAdapter.StickerCustomListener {

    /**
     * One list shared by the load task, the cut-out callback and StickerTouchListener; once
     * loading finishes, index 0 holds the add tile.
     */
    public List<StickerCustomItem> stickers = new ArrayList<>();
    public StickerCustomAdapter adapter;

    public StickerRecyclerView recyclerView;

    public RequestManager glideRequestManager;

    /**
     * An edit state and a one-shot flag that StickerTouchListener checks on every finger release.
     */
    public boolean inEditMode = false;
    public boolean suppressTouch = false;
    public String styleType = "DEFAULT";
    public int darkColor = Color.BLACK;

    public FragmentCallback pickerListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result that carries data is handled, and only for request code 3.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 3:
                    List<String> paths = data.getStringArrayListExtra("key-select-paths");
                    if (paths != null) {
                        CutoutFragment cutoutFragment = new CutoutFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("SaveType", 3);
                        bundle.putString("SaveName", "stickerCustom");
                        cutoutFragment.setArguments(bundle);
                        cutoutFragment.show(getChildFragmentManager(), "CutoutDialogFragment");
                        // Only the first returned path is passed on to the cut-out dialog.
                        cutoutFragment.imagePath = paths.get(0);
                        cutoutFragment.callback = new CutoutFragment.CutoutCallback() {
                            @Override
                            public void onCutoutSaved(String path) {
                                // The saved cut-out becomes the first custom sticker, right after
                                // the add tile.
                                StickerCustomItem item = new StickerCustomItem(0L, "sticker", path);
                                item.type = 2;
                                item.path = path;
                                stickers.add(1, item);
                                adapter.setItems(stickers);
                            }
                        };
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            String groupName = mBundle.getString("groupName");
            // When a bundle is present, missing keys give a null styleType and a darkColor of 0,
            // which replace the field defaults.
            styleType = mBundle.getString("key_type_style");
            darkColor = mBundle.getInt("key_dark_color");
            int brightColor = mBundle.getInt("key_bright_color");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_fragment_custon_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (StickerRecyclerView) view.findViewById(R.id.sticker_custom_recycler);

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // pickerListener stays null unless the host activity implements FragmentCallback.
            if (activity instanceof FragmentCallback) {
                pickerListener = (FragmentCallback) activity;
            }
        }

        glideRequestManager = Glide.with(this);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new StickerCustomAdapter(getActivity(), glideRequestManager);
        recyclerView.setAdapter(adapter);
        adapter.listener = StickerCustomFragment.this;
        adapter.styleType = styleType;
        adapter.darkColor = darkColor;
        // On finger release, StickerTouchListener ends edit mode or consumes the suppressTouch
        // flag.
        recyclerView.setOnTouchListener(new StickerTouchListener(this));

        StringBuilder stickerCustomPath = new StringBuilder();
        Context context = getActivity();
        String mainPath = null;
        if (context != null) {
            try {
                // External storage is used when it is mounted or not removable, and the pictures
                // directory is created if it is missing. Any failure leaves mainPath null, so the
                // internal files directory is used instead.
                if ("mounted".equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                    File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    if (externalFilesDir != null) {
                        if (externalFilesDir.exists()) {
                            mainPath = externalFilesDir.getPath();
                        } else {
                            try {
                                if (externalFilesDir.getCanonicalFile().mkdirs()) {
                                    mainPath = externalFilesDir.getPath();
                                }
                            } catch (IOException e) {
                                Log.e("ShopUtils", "IOException  " + e.getMessage());
                            }
                        }
                    }
                }
            } catch (NullPointerException e) {
                Log.e("ShopUtils",
                        new StringBuilder("NullPointerException ").append(e.getMessage()).toString());
            }
            // 外部存储不可用时使用内部存储目录
            if (mainPath == null) {
                mainPath = context.getFilesDir().getPath();
            }
        }
        // mainPath is still null here when there is no activity context.
        String stickerCustomDir = PathBuilder.build(stickerCustomPath, mainPath, "/stickerCustom");
        // Because stringPlus joins with String.valueOf, a null directory becomes the text "null"
        // instead of a null argument.
        new CustomStickerLoadTask().execute(new String[]{Intrinsics.stringPlus(stickerCustomDir, "")});

        // Any style other than DEFAULT, including null, gives the list the default white
        // background color.
        if (!"DEFAULT".equals(styleType)) {
            int pageBgColor = getResources().getColor(R.color.sticker_default_white_bg);
            recyclerView.setBackgroundColor(pageBgColor);
        }
    }

    /**
     * Sets the same checked flag on every item; the adapter is not refreshed here, so callers must
     * do that.
     */
    public final void setAllChecked(boolean checked) {
        if (stickers != null) {
            for (StickerCustomItem sticker : stickers) {
                sticker.checked = checked;
            }
        }
    }


    public class CustomStickerLoadTask extends AsyncTask<String, Void, List<StickerCustomItem>> {

        @Override
        public List<StickerCustomItem> doInBackground(String... strings) {

            // The shared list is cleared on the background thread, then filled and returned as the
            // task result, so the result is the same object as stickers.
            stickers.clear();

            if (!TextUtils.isEmpty(strings[0])) {
                File stickerDir = new File(strings[0]);
                List<File> files = new ArrayList<>();

                // A missing directory, a failed listing or an empty folder leaves only the add
                // tile.
                if (stickerDir.exists()) {
                    File[] subFiles = stickerDir.listFiles();
                    if (subFiles != null && subFiles.length > 0) {
                        for (File file : subFiles) {
                            files.add(file);
                        }
                        Collections.sort(files, new FileNameComparator());
                        for (File file : files) {
                            // Empty files and files without an extension are skipped. The
                            // extension is upper-cased before the type lookup, so a.png looks up
                            // "PNG".
                            if (file != null && file.exists() && file.length() > 0) {
                                String path = file.getPath();
                                int lastIndexOf = path.lastIndexOf(".");
                                StickerFileTypes.FileType fileType;
                                if (lastIndexOf < 0) {
                                    fileType = null;
                                } else {
                                    fileType = StickerFileTypes.fileTypeMap.get(path.substring(lastIndexOf + 1).toUpperCase());
                                }
                                // 只保留图片类型的文件
                                if (fileType != null && fileType.fileType >= 31 && fileType.fileType <= 35) {
                                    StickerCustomItem stickerCustomItem = new StickerCustomItem();
                                    stickerCustomItem.path = file.getPath();
                                    stickerCustomItem.checked = false;
                                    stickers.add(stickerCustomItem);
                                }
                            }
                        }
                    }
                }
            }

            // The add tile is added last but at index 0, so it comes before every file.
            StickerCustomItem addItem = new StickerCustomItem();
            addItem.resId = R.mipmap.sticker_add;
            addItem.checked = false;
            stickers.add(0, addItem);

            return stickers;
        }

        @Override
        public void onPostExecute(List<StickerCustomItem> stickerCustomItems) {
            super.onPostExecute(stickerCustomItems);
            // Runs on the main thread and hands the filled list to the adapter.
            if (stickerCustomItems != null) {
                adapter.setItems(stickerCustomItems);
            }
        }
    }


}
