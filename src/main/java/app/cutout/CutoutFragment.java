/*
 * Runs a full-screen dialog for cutting a region out of a picture. When the view is created it
 * rates the device by total RAM and top CPU clock into performanceLevel, then starts
 * LoadImageTask, which parses the shape outlines and, unless a bitmap was handed in, loads
 * imagePath at a size chosen from that level. Tool buttons, seek bars and shape taps set
 * operateMode and the control states, and forward the work to CutoutView, which draws, keeps the
 * undo history and runs SaveTask. screenWidth and performanceLevel must be set before the task
 * starts because its background thread reads them. The task's results reach shapes, the adapter
 * and the views only in onPostExecute on the main thread.
 */
package app.cutout;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.PathParser;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.cutout.view.CutoutBgView;
import com.fenvaro.cutout.view.CutoutGestureFrameLayout;
import com.fenvaro.cutout.view.CutoutView;
import com.fenvaro.cutout.view.DetailView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import adapter.CutoutShapeAdapter;
import model.CutoutShape;
import util.CpuInfo;
import util.CutoutMath;
import videoeditor.trimmer.videoeffects.glitch.R;

public class CutoutFragment extends DialogFragment implements View.OnClickListener, DetailView.OnCutoutViewListener,
        SeekBar.OnSeekBarChangeListener, CutoutShapeAdapter.OnShapeClickListener {
    /**
     * Picture being cut out. If it is set before onViewCreated it is shown at once and the task
     * loads nothing; otherwise onPostExecute fills it from imagePath.
     */
    public Bitmap bitmap;
    /**
     * File read by LoadImageTask only while bitmap is null; a null or empty path means no picture
     * is loaded.
     */
    public String imagePath;
    /**
     * Filled from the EXIF width and length tags; both stay 0 when a tag is missing or unparsable,
     * and the load size then falls back to 1080.
     */
    public int imageWidth;
    public int imageHeight;
    /**
     * Pixel width of the default display, set in onViewCreated just before the load task starts,
     * because the task uses it as its starting target width.
     */
    public int screenWidth;
    /**
     * Code returned by cutoutView.undo() and redo() that updateHistoryButtons maps to button
     * states; the start value 3 disables both undo and redo.
     */
    public int historyPosition = 3;
    public int saveType = 0;  //保存类型
    public String saveName;
    public boolean saving = false;
    /**
     * The starting value 3 holds only until onViewCreated runs; after that it is 0, 1 or 2,
     * because every RAM bucket from 0 to 4 reaches a branch that sets the level.
     */
    public int performanceLevel = 3;
    //调整弹窗
    public RecyclerView shapeRecycler;
    public CutoutShapeAdapter shapeAdapter;
    public LinearLayout adjustLayout;
    public LinearLayout offsetLayout;
    public AppCompatSeekBar sizeSeekBar;
    public AppCompatSeekBar offsetSeekBar;
    public CutoutCallback callback;
    // 撤销
    public AppCompatImageView lastImage;
    // 重做
    public AppCompatImageView nextImage;
    // 预览
    public AppCompatImageView previewImage;
    /**
     * Comes from the "SaveSticker" argument. When true the load may target 1920 pixels; when false
     * the target is capped at 1080.
     */
    public boolean saveSticker = true;
    /**
     * 0 move, 1 brush, 2 shape, 3 eraser, as set by the tool buttons and passed to
     * cutoutView.setOperateMode.
     */
    public int operateMode = 0;
    /**
     * Index into shapes of the last tapped shape. It is checked against shapes.size() before use
     * because shapes stays empty until the load task finishes.
     */
    public int shapeIndex = 0;
    /**
     * Filled only in onPostExecute, from the task's own list.
     */
    public List<CutoutShape> shapes = new ArrayList<>();
    // 取消，移动，画笔，橡皮，确定，底图预览
    public AppCompatImageButton cancelButton;
    public AppCompatImageView smearImage, shapeImage, rubberImage, resetImage, smearShutImage;
    public AppCompatImageButton okButton;
    public CutoutBgView cutoutBgView;
    public CutoutView cutoutView;
    public CutoutGestureFrameLayout cutoutGestureLayout;
    public ProgressBar loadingProgress;

    /**
     * Icon for each entry of R.array.cutout_shape, paired by index. doInBackground reads
     * shapeResIds[i] for every path string, so the string array may hold no more entries than this
     * array.
     */
    public int[] shapeResIds = {
            R.drawable.ic_cutout_shape1,
            R.drawable.ic_cutout_shape2,
            R.drawable.ic_cutout_shape3,
            R.drawable.ic_cutout_shape4,
            R.drawable.ic_cutout_shape5,
            R.drawable.ic_cutout_shape6,
            R.drawable.ic_cutout_shape7,
            R.drawable.ic_cutout_shape8,
            R.drawable.ic_cutout_shape9,
            R.drawable.ic_cutout_shape10,
            R.drawable.ic_cutout_shape11,
            R.drawable.ic_cutout_shape12,
    };

    /**
     * Receiver for the path of a saved cut-out PNG, held in the callback field.
     */
    public interface CutoutCallback {
        /** The cut-out was saved as a PNG file at path. */
        void onCutoutSaved(String path);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless full-screen style, so the dialog covers the whole screen rather than a
        // floating box.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Dialog_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_cutout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Makes the window fill the screen with a white background, anchored to the bottom and
        // using the input-method slide animation. Nothing is changed when the dialog has no
        // window.
        if (window != null) {
            View decorView = window.getDecorView();
            // Clears the decor padding so the layout reaches the screen edges.
            decorView.setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            params.windowAnimations = android.R.style.Animation_InputMethod;
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments are optional; without them saveType stays 0, saveName stays null and
        // saveSticker stays true.
        Bundle bundle = getArguments();
        if (bundle != null) {
            saveType = bundle.getInt("SaveType", 0);
            saveName = bundle.getString("SaveName", "");
            saveSticker = bundle.getBoolean("SaveSticker", true);
        }
        cutoutView = view.findViewById(R.id.cutout);
        cutoutGestureLayout = view.findViewById(R.id.cutout_gesture);
        cancelButton = view.findViewById(R.id.cutoutCancel);
        smearImage = view.findViewById(R.id.cutout_smear);
        shapeImage = view.findViewById(R.id.cutout_shape);
        rubberImage = view.findViewById(R.id.cutout_rubber);
        okButton = view.findViewById(R.id.cutoutOk);
        //底图预览
        cutoutBgView = view.findViewById(R.id.cutout_bg);
        sizeSeekBar = view.findViewById(R.id.cutout_seekBar);
        lastImage = view.findViewById(R.id.cutout_last);
        nextImage = view.findViewById(R.id.cutout_next);
        previewImage = view.findViewById(R.id.cutout_preview);
        shapeRecycler = view.findViewById(R.id.cutout_recycler);
        adjustLayout = view.findViewById(R.id.ll_cutout_adjust);
        loadingProgress = view.findViewById(R.id.cutout_loading);
        smearShutImage = view.findViewById(R.id.cutout_smear_shut);
        resetImage = view.findViewById(R.id.cutout_reset);
        offsetLayout = view.findViewById(R.id.ll_cutout_offset);
        AppCompatTextView offsetSizeText = view.findViewById(R.id.editor_cutout_offset_size);
        offsetSeekBar = view.findViewById(R.id.cutout_offset_seekBar);
        cancelButton.setOnClickListener(this);
        smearShutImage.setOnClickListener(this);
        smearImage.setOnClickListener(this);
        shapeImage.setOnClickListener(this);
        rubberImage.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cutoutView.setCutoutViewListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        offsetSeekBar.setOnSeekBarChangeListener(this);

        lastImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        resetImage.setOnClickListener(this);
        // The cast needs the gesture layout's parent to be a RelativeLayout; the layout is forced
        // to fill that parent.
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) cutoutGestureLayout.getLayoutParams();
        params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params1.height = ViewGroup.LayoutParams.MATCH_PARENT;
        cutoutGestureLayout.setLayoutParams(params1);

        Context mContext = getActivity();
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager mi = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        mi.getMemoryInfo(memoryInfo);
        long rs = memoryInfo.totalMem;
        // totalMem is in bytes and is turned into MiB. For example, 3,900,000,000 bytes / 1024 /
        // 1024 gives 3719, which the buckets below rate as ramPerf 2.
        long ramSize = rs / 1024 / 1024;

        //内存 2G 3G 4G 6G
        int ramPerf;
        // Buckets: up to 2000 gives 0, up to 3000 gives 1, up to 4000 gives 2, up to 6000 gives 3,
        // and anything larger gives 4. For example, 5800 gives 3.
        if (ramSize <= 2000) {
            ramPerf = 0;
        } else if (ramSize <= 3000) {
            ramPerf = 1;
        } else if (ramSize <= 4000) {
            ramPerf = 2;
        } else if (ramSize <= 6000) {
            ramPerf = 3;
        } else {
            ramPerf = 4;
        }

        //获取硬件名称
        String hardware = "";
        // Reads every line of /proc/cpuinfo but keeps only the last one. If that line contains
        // "Hardware", the text after the colon and the whitespace becomes the name, so
        // "Hardware\t: X" gives "X". Otherwise, and on any read error, Build.HARDWARE is used.
        try {
            FileReader rd = new FileReader("/proc/cpuinfo");
            BufferedReader bfr = new BufferedReader(rd);
            String line;
            while ((line = bfr.readLine()) != null) {
                hardware = line;
            }
            bfr.close();
            if (hardware.contains("Hardware")) {
                String[] args = hardware.split(":\\s+", 2);
                hardware = args[1];
            } else {
                hardware = Build.HARDWARE;
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            hardware = Build.HARDWARE;
        } catch (IOException e) {
            e.printStackTrace();
            hardware = Build.HARDWARE;
        }

        //cpu主频，划分等级 1.6/2.0/2.5
        int maxFreqKHz = -1;
        try {
            // The core count is read again on each pass and the loop ends once i reaches it. A
            // count of -1 ends the loop at once, so the /proc/cpuinfo fallback below is used.
            for (int i = 0; ; i++) {
                // 核心数：先读 possible，再读 present，最后统计 cpu 目录
                int coreCount;
                try {
                    // A result of -1 is treated as unreadable and falls through to the next
                    // source.
                    coreCount = CpuInfo.readCoreCount("/sys/devices/system/cpu/possible");
                    if (coreCount == -1) {
                        coreCount = CpuInfo.readCoreCount("/sys/devices/system/cpu/present");
                    }
                    if (coreCount == -1) {
                        // Counts the entries of the cpu directory that CPU_FILTER accepts. A null
                        // listing throws NullPointerException, which is caught and yields -1.
                        coreCount = new File("/sys/devices/system/cpu/").listFiles(CpuInfo.CPU_FILTER).length;
                    }
                } catch (SecurityException | NullPointerException e) {
                    coreCount = -1;
                }
                if (i >= coreCount) {
                    break;
                }
                // Per-core maximum frequency file, in kHz. Cores whose file is absent or
                // unreadable are skipped.
                File freqFile = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
                if (freqFile.exists() && freqFile.canRead()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(freqFile);
                    try {
                        // Reads up to 128 bytes and keeps only the leading run of digits, so
                        // "2841600\n" parses as 2841600 kHz.
                        stream.read(buffer);
                        int length;
                        for (length = 0; Character.isDigit(buffer[length]) && length < 128; length++) {
                        }
                        // A file that does not start with a digit gives an empty string; the
                        // NumberFormatException is caught and that core is ignored.
                        Integer freq = Integer.parseInt(new String(buffer, 0, length));
                        if (freq > maxFreqKHz) {
                            maxFreqKHz = freq;
                        }
                    } catch (NumberFormatException e) {
                        // 无法解析的频率忽略
                    } finally {
                        stream.close();
                    }
                }
            }
            // The "cpu MHz" value is turned into kHz by multiplying by 1000, so 1800 MHz gives
            // 1800000.
            if (maxFreqKHz == -1) {
                // 读不到最大频率时改用 /proc/cpuinfo 中的 cpu MHz
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    int freqKHz = CpuInfo.parseFileValue("cpu MHz", stream) * 1000;
                    if (freqKHz > maxFreqKHz) {
                        maxFreqKHz = freqKHz;
                    }
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
            // Any IOException, even after some cores were read, discards what was found and leaves
            // the clock unknown.
            maxFreqKHz = -1;
        }
        // Turns kHz into MHz: 2841600 gives 2841, which keeps cpuPerf at 3. An unknown -1 gives 0,
        // which rates as cpuPerf 0.
        int mCpuFreq = maxFreqKHz / 1000;

        // Buckets: up to 1600 MHz gives 0, up to 2000 gives 1, up to 2500 gives 2, and anything
        // faster keeps 3.
        int cpuPerf = 3;
        if (mCpuFreq <= 1600) {
            cpuPerf = 0;
        } else if (mCpuFreq <= 2000) {
            cpuPerf = 1;
        } else if (mCpuFreq <= 2500) {
            cpuPerf = 2;
        }

        // 根据内存和CPU频率计算性能等级
        int level = -1;
        // RAM up to 3000 MiB or a slow or unknown CPU gives level 0. RAM bucket 2 gives 1. Larger
        // RAM gives 2 only with cpuPerf 2 or 3, otherwise 1. For example, ramPerf 3 with cpuPerf 1
        // gives 1, and ramPerf 4 with cpuPerf 3 gives 2.
        if (ramPerf == 0 || ramPerf == 1 || cpuPerf == 0) {
            level = 0;
        } else if (ramPerf == 2) {
            level = 1;
        } else if (ramPerf > 2) {
            if (cpuPerf > 1) {
                level = 2;
            } else {
                level = 1;
            }
        }
        performanceLevel = level;

        //设置图片相关属性
        MultiTransformation<Bitmap> transformation = new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCorners(20)
        );
        // Glide request for the shape icons: each is center-cropped and then given corners rounded
        // by 20 pixels.
        RequestOptions requestOptions = new RequestOptions().
                transform(transformation);
        RequestBuilder<Drawable> requestBuilder = Glide
                .with(this)
                .asDrawable()
                .apply(requestOptions);

        // The adapter's list stays empty until onPostExecute copies the parsed shapes into it.
        shapeAdapter = new CutoutShapeAdapter(getActivity(), requestBuilder);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        shapeRecycler.setLayoutManager(manager);
        shapeRecycler.setAdapter(shapeAdapter);
        shapeAdapter.onShapeClickListener = this;
        cutoutView.setSaveType(saveType);
        //初始化抠图控件的数据
        if (null != bitmap) {
            // The aspect ratio is width over height; for example, 1200x1600 gives 0.75. Both views
            // receive the same ratio and bitmap so the mask and the background line up.
            float radio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
            cutoutView.setBitmapRadio(radio);
            cutoutView.setBitmap(bitmap);
            cutoutBgView.setBitmapRadio(radio);
            cutoutBgView.setBitmap(bitmap);
        }
        cutoutView.setSaveName(saveName);
        int progress = sizeSeekBar.getProgress();
        // Brush size is the seek bar progress plus 10, the same offset onProgressChanged uses.
        cutoutView.setPaintSize(progress + 10);
        //设置默认选中的按钮
        smearImage.setSelected(true);
        //默认禁止手势缩放
        cutoutGestureLayout.setCanOperate(false);
        cutoutGestureLayout.resetTransform();
        //默认状态
        cutoutView.setDrawMode(true);
        cutoutView.setCutoutPreview(false);
        //设置margin
        setBottomMargin(offsetLayout, 17.5f);
        //触摸模式下，进度条调整禁止
        sizeSeekBar.setEnabled(false);
        smearShutImage.setSelected(true);
        smearImage.setSelected(false);
        shapeImage.setSelected(false);
        rubberImage.setSelected(false);

        //底部调整项设置
        shapeRecycler.setVisibility(View.INVISIBLE);
        adjustLayout.setVisibility(View.GONE);
        offsetLayout.setVisibility(View.VISIBLE);
        //前进后退按钮初始化设置
        updateHistoryButtons();
        tintSeekBar(sizeSeekBar);
        tintSeekBar(offsetSeekBar);
        // The spinner stays visible until onPostExecute hides it.
        loadingProgress.setVisibility(View.VISIBLE);

        //抠图底图背景图片
        Bitmap cutoutBg = BitmapFactory.decodeResource(getResources(), R.drawable.editor_cutout_bg);
        cutoutBgView.setCutoutBackgroundBitmap(cutoutBg);

        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Must be set before the task starts, because doInBackground reads screenWidth.
        screenWidth = metrics.widthPixels;

        //加载图片
        new LoadImageTask().execute();
    }

    /**
     * This is an inner class, so doInBackground writes the fragment's imageWidth and imageHeight
     * off the main thread. The shapes are collected in the task's own list and moved into the
     * fragment's shapes by onPostExecute on the main thread.
     */
    public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Owned by the task and filled on the background thread. It is copied into the fragment's
         * list only on the main thread, so a half-built list is never shown.
         */
        private final List<CutoutShape> loadedShapes = new ArrayList<>();

        @Override
        public Bitmap doInBackground(String... strings) {
            Bitmap bitmap = null;
            //初始化图形数据
            String[] shapeStrs = getResources().getStringArray(R.array.cutout_shape);
            loadedShapes.clear();
            for (int i = 0; i < shapeStrs.length; i++) {
                Path path = PathParser.createPathFromPathData(shapeStrs[i]);
                CutoutShape shape = new CutoutShape();
                shape.path = path;
                shape.iconResId = shapeResIds[i];
                loadedShapes.add(shape);
            }
            // When a bitmap was supplied, nothing is loaded and null is returned, so onPostExecute
            // keeps the existing bitmap.
            if (null == CutoutFragment.this.bitmap) {
                String path = null;
                if (!TextUtils.isEmpty(imagePath)) {
                    path = imagePath;
                }
                if (!TextUtils.isEmpty(path)) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(path);
                        // A missing tag passes null to Integer.valueOf, which throws
                        // NumberFormatException. The exception is caught and the sizes stay as
                        // they were.
                        imageWidth = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH));
                        imageHeight = Integer.valueOf(exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH));
                    } catch (IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // 根据原图尺寸和性能等级计算加载尺寸
                    int requestSize = 3000;
                    if (imageWidth > 0 && imageHeight > 0) {
                        int max = Math.max(imageWidth, imageHeight);
                        if (max < 720) {
                            requestSize = 720;
                        } else if (max < 1080) {
                            requestSize = 1080;
                        } else if (max < 1920) {
                            requestSize = 1440;
                        } else if (max < 3000) {
                            requestSize = 1920;
                        }
                    } else {
                        requestSize = 1080;
                    }
                    // With saveSticker set: at level 1 with a request above 1080 the target is
                    // 1080. Any other level above 0, or a request no larger than the screen width,
                    // gives 1920. Otherwise it stays at the screen width. For example, level 0
                    // with a 1080 px screen gives 1080 for a 1440 request and 1920 for a 720
                    // request.
                    int targetWidth = screenWidth;
                    if (saveSticker) {
                        if (performanceLevel == 1 && requestSize > 1080) {
                            targetWidth = 1080;
                        } else if (performanceLevel != 0 || requestSize <= targetWidth) {
                            targetWidth = 1920;
                        }
                    } else {
                        // The same choice, but it takes requestSize instead of 1920 and is then
                        // capped at 1080. For example, level 2 with a 1920 request gives 1080, and
                        // level 2 with a 720 request gives 720.
                        if (performanceLevel == 1 && requestSize > 1080) {
                            targetWidth = 1080;
                        } else if (performanceLevel != 0 || requestSize <= targetWidth) {
                            targetWidth = requestSize;
                        }
                        if (targetWidth > 1080) {
                            targetWidth = 1080;
                        }
                    }
                    RequestOptions requestOptions = RequestOptions.noTransformation();
                    RequestBuilder<Bitmap> requestBuilder = Glide.with(CutoutFragment.this.getActivity()).asBitmap().apply(requestOptions);
                    // Bounds the result by a square of targetWidth and keeps the aspect ratio with
                    // centerInside. For example, a 4000x3000 photo with a target of 1920 comes
                    // back as 1920x1440.
                    RequestOptions options1 = RequestOptions.noTransformation()
                            .override(targetWidth, targetWidth).centerInside();
                    FutureTarget<Bitmap> futureTarget = requestBuilder.load(path).apply(options1).submit();

                    try {
                        // Blocks this background thread until Glide finishes. A failed or
                        // interrupted load is printed and returns null.
                        bitmap = futureTarget.get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Runs on the main thread, so the fragment's lists and views can be updated here.
            loadingProgress.setVisibility(View.GONE);
            if (shapes != null) {
                shapes.clear();
                shapes.addAll(loadedShapes);
                shapeAdapter.shapeList.clear();
                shapeAdapter.shapeList.addAll(shapes);
                shapeAdapter.notifyDataSetChanged();
            }
            // A null result, from no path, a failed load or a bitmap that was already set, leaves
            // the views as they are.
            if (result != null) {
                bitmap = result;
                float radio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
                cutoutView.setBitmapRadio(radio);
                cutoutView.setBitmap(bitmap);
                cutoutBgView.setBitmapRadio(radio);
                cutoutBgView.setBitmap(bitmap);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Every tool button below, except reset, does nothing until cutoutView reports ready.
        if (id == R.id.cutoutCancel) {
            dismiss();
        } else if (id == R.id.cutoutOk) {
            if (!cutoutView.ready) {
                return;
            }
            saving = true;
            loadingProgress.setVisibility(View.VISIBLE);
            cutoutView.setSave(true);
            // The save flag and the spinner are set in every case, but SaveTask starts only
            // while filterResult is 0.
            if (cutoutView.ret == 0) {
                cutoutView.new SaveTask().execute();
            }
        } else if (id == R.id.cutout_smear_shut) {
            if (!cutoutView.ready) {
                return;
            }
            setBottomMargin(offsetLayout, 17.5f);

            shapeRecycler.setVisibility(View.INVISIBLE);
            adjustLayout.setVisibility(View.GONE);
            offsetLayout.setVisibility(View.VISIBLE);
            operateMode = 0; //0 移动裁剪
            sizeSeekBar.setEnabled(false);

            smearShutImage.setSelected(true);
            rubberImage.setSelected(false);
            smearImage.setSelected(false);
            shapeImage.setSelected(false);

            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewImage.setSelected(false);
            cutoutView.setOperateMode(operateMode);
            resetGestureState();
        } else if (id == R.id.cutout_smear) {
            if (!cutoutView.ready) {
                return;
            }
            setBottomMargin(offsetLayout, 0);
            operateMode = 1; //1 画笔
            shapeRecycler.setVisibility(View.INVISIBLE);
            adjustLayout.setVisibility(View.VISIBLE);
            offsetLayout.setVisibility(View.VISIBLE);
            sizeSeekBar.setEnabled(true);

            smearShutImage.setSelected(false);
            rubberImage.setSelected(false);
            smearImage.setSelected(true);
            shapeImage.setSelected(false);

            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewImage.setSelected(false);
            cutoutView.setOperateMode(operateMode);
            resetGestureState();
        } else if (id == R.id.cutout_shape) {
            if (!cutoutView.ready) {
                return;
            }
            operateMode = 2;//2 形状

            shapeRecycler.setVisibility(View.VISIBLE);
            adjustLayout.setVisibility(View.GONE);
            offsetLayout.setVisibility(View.GONE);
            smearShutImage.setSelected(false);
            rubberImage.setSelected(false);
            smearImage.setSelected(false);
            shapeImage.setSelected(true);
            previewImage.setSelected(false);
            cutoutView.setOperateMode(operateMode);
            resetGestureState();
            if (null != shapes && shapeIndex < shapes.size()) {
                cutoutView.setShapePath(shapes.get(shapeIndex).path);
            }
        } else if (id == R.id.cutout_rubber) {
            if (!cutoutView.ready) {
                return;
            }
            setBottomMargin(offsetLayout, 0);
            operateMode = 3;//3 橡皮

            shapeRecycler.setVisibility(View.INVISIBLE);
            adjustLayout.setVisibility(View.VISIBLE);
            offsetLayout.setVisibility(View.VISIBLE);
            sizeSeekBar.setEnabled(true);
            smearShutImage.setSelected(false);
            smearImage.setSelected(false);

            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewImage.setSelected(false);
            shapeImage.setSelected(false);
            rubberImage.setSelected(true);
            cutoutView.setOperateMode(operateMode);
            resetGestureState();
        } else if (id == R.id.cutout_last) { //撤销
            if (!cutoutView.ready) {
                return;
            }
            // Undo returns the new history code, which updateHistoryButtons turns into the enabled
            // states. Preview and gesture zoom are turned off afterwards.
            historyPosition = cutoutView.undo();

            updateHistoryButtons();
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewImage.setSelected(false);

            resetGestureState();
        } else if (id == R.id.cutout_next) { //重做
            if (!cutoutView.ready) {
                return;
            }
            historyPosition = cutoutView.redo();

            updateHistoryButtons();
            cutoutView.setDrawMode(true);
            cutoutView.setCutoutPreview(false);
            previewImage.setSelected(false);

            resetGestureState();
        } else if (id == R.id.cutout_preview) { //预览
            if (!cutoutView.ready) {
                return;
            }
            if (previewImage.isSelected()) {
                previewImage.setSelected(false);
                cutoutView.setCutoutPreview(false);
                cutoutView.setDrawMode(true);
                resetGestureState();

            } else {
                previewImage.setSelected(true);
                cutoutGestureLayout.setCanOperate(true);
                loadingProgress.setVisibility(View.VISIBLE);
                if (cutoutView.ret == 0) {
                    cutoutView.new SaveTask().execute();
                }
            }
        } else if (id == R.id.cutout_reset) { //重置
            lastImage.setEnabled(false);
            nextImage.setEnabled(false);

            previewImage.setSelected(false);
            resetGestureState();
            cutoutView.isBlankCutout = true;
            cutoutView.operateIndex = 0;
            cutoutView.mPaintPath.reset();
            cutoutView.mBrushPath.reset();
            cutoutView.mMaskPath.reset();
            cutoutView.mCutoutDatas.clear();
            cutoutView.resultCutoutDatas.clear();
            cutoutView.mLassoPath.reset();
            // The preview goes back to the loaded bitmap itself, not a copy.
            cutoutView.previewBitmap = cutoutView.bitmap;
            // Zeroes the matrix and the translation so the picture is drawn unshifted, then
            // invalidates to redraw.
            cutoutView.mMatrix.reset();
            cutoutView.translateX = 0.0f;
            cutoutView.translateY = 0.0f;
            cutoutView.invalidate();
        }
    }

    /** A shape of the list was tapped: it becomes the shape that is placed on the picture. */
    @Override
    public void onShapeClick(int position) {
        // The index is kept even when it is not applied, so a later tap on the shape button uses
        // it.
        shapeIndex = position;
        if (cutoutView.ready && position < shapes.size()) {
            cutoutView.setShapePath(shapes.get(position).path);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // Size bar: paint size is the progress plus 10, so progress 20 gives 30. Offset bar: the
        // progress is negated and converted from dp to pixels. The point preview is shown while
        // the user drags.
        if (seekBar.getId() == R.id.cutout_seekBar) {
            cutoutView.setShowPoint(true);
            cutoutView.setPaintSize(progress + 10);
            cutoutView.invalidate();
        } else if (seekBar.getId() == R.id.cutout_offset_seekBar) {
            cutoutView.setShowPoint(true);
            int value = -seekBar.getProgress();
            cutoutView.setOffset(CutoutMath.dpToPx(getActivity(), value));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release the point preview is hidden. The offset is applied again, only while the
        // fragment is attached, because dpToPx needs the activity.
        if (seekBar.getId() == R.id.cutout_offset_seekBar && getActivity() != null) {
            cutoutView.setShowPoint(false);
            int value = -seekBar.getProgress();
            cutoutView.setOffset(CutoutMath.dpToPx(getActivity(), value));
        } else if (seekBar.getId() == R.id.cutout_seekBar) {
            cutoutView.setShowPoint(false);
            cutoutView.invalidate();
        }

    }

    /**
     * 清除形状图标的选中状态
     */
    public void clearShapeSelection(int position) {
        if (null != shapeAdapter) {
            // Keeps the old selection in lastSelection, sets the selection to -1, and asks the
            // adapter to redraw both the old item and item -1.
            int lastSelection = shapeAdapter.lastSelection = shapeAdapter.selection;
            shapeAdapter.selection = -1;
            shapeAdapter.notifyItemChanged(lastSelection);
            shapeAdapter.notifyItemChanged(shapeAdapter.selection);
        }
    }

    /**
     * 重置手势状态
     */
    public final void resetGestureState() {
        // Acts only while gestures are enabled, which preview turns on. It disables them and
        // restores the untransformed view.
        if (cutoutGestureLayout.canOperate) {
            cutoutGestureLayout.setCanOperate(false);
            cutoutGestureLayout.resetTransform();
        }
    }

    public final void tintSeekBar(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        // SRC_ATOP paints white over the drawable's existing pixels and keeps their alpha, so the
        // thumb and track keep their shapes.
        if (thumb != null) {
            thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable progressDrawable = seekBar.getProgressDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }
    }

    /**
     * 更新前进、后退按钮状态
     */
    public final void updateHistoryButtons() {
        // Code 2 enables only undo, 1 only redo, 3 neither, and any other value both.
        if (historyPosition == 2) {
            nextImage.setEnabled(false);
            lastImage.setEnabled(true);
        } else if (historyPosition == 1) {
            nextImage.setEnabled(true);
            lastImage.setEnabled(false);
        } else if (historyPosition == 3) {
            lastImage.setEnabled(false);
            nextImage.setEnabled(false);
        } else {
            lastImage.setEnabled(true);
            nextImage.setEnabled(true);
        }
    }

    /**
     * 设置底部边距
     */
    public final void setBottomMargin(View view, float bottomMargin) {
        // The cast needs the view's parent to be a ConstraintLayout. The margin is given in dp and
        // set in pixels.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        layoutParams.bottomMargin = CutoutMath.dpToPx(getActivity(), bottomMargin);
        view.setLayoutParams(layoutParams);
    }
}
