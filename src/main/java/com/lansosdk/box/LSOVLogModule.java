/*
 * Loads a JSON VLog template in the background and checks the result before reporting to a
 * listener. prepareAsync feeds a JsonReader over the file path or the stream to a
 * CompositionLoadTask, with a TemplateCallbackImpl as the consumer. loadTemplate rejects missing
 * or empty results and templates with more than 15 assets, trims assets to the template duration,
 * and calls onPrepared. The module also holds an optional background video, an MV source and an
 * audio path, each set only when its input checks pass. Getters such as getWidth and getDurationUs
 * read vLogTemplate, so they expect a successful prepare first.
 */
package com.lansosdk.box;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import ae.calvolor.CompositionLoadTask;
import app.overlay.AexMetadata;
import app.overlay.ProjectConsumer;
import kotlin.jvm.internal.Intrinsics;
import vlog.VLogAsset;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 模板VLOG <br>
 * 模板的控制Module，解析json模板
 */
public class LSOVLogModule {

    /**
     * Assigned only by loadTemplate once the result is non-null and has at least one asset.
     */
    public AexMetadata vLogTemplate;
    public MVSource mvVideo;
    public VideoMediaInfo backgroundVideo = null;
    public String audioPath;
    private String templatePath;
    private InputStream inputStream;

    private OnVLogModulePrepareListener prepareListener = null;

    /**
     * 构造函数, 传入json文件的路径
     *
     * @param templatePath json文件路径
     */
    public LSOVLogModule(String templatePath) {
        this.templatePath = templatePath;
    }

    public LSOVLogModule(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * 异步解析模板, 并设置结果的回调监听.
     *
     * @param listener .
     */
    public void prepareAsync(Context context, OnVLogModulePrepareListener listener) {
        // The listener is stored before the null check, so a null listener also clears any earlier
        // one.
        this.prepareListener = listener;
        if (listener == null) {
            LSOLog.e("prepareAsync error listener=null");
            return;
        }

        // A file path is used in preference to a stream when both are set; with neither, the
        // listener gets a failure at once.
        if (templatePath != null) {

            ProjectConsumer projectConsumer = new TemplateCallbackImpl(this);
            AsyncTask asyncTask = new CompositionLoadTask(context, projectConsumer);

            JsonReader[] jsonReaders = new JsonReader[1];
            try {
                jsonReaders[0] = new JsonReader(new InputStreamReader(new FileInputStream(templatePath)));
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonReaders);
            } catch (FileNotFoundException e) {
                // A missing file passes null to the same consumer the task would have used.
                e.printStackTrace();
                projectConsumer.accept(null);
            }
        } else if (inputStream != null) {

            ProjectConsumer projectConsumer = new TemplateCallbackImpl(this);
            AsyncTask asyncTask = new CompositionLoadTask(context, projectConsumer);
            JsonReader[] jsonReaders = {new JsonReader(new InputStreamReader(inputStream))};
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonReaders);
        } else {
            listener.onPrepared(false, null);
        }
    }


    /**
     * 设置背景视频。
     *
     * @param videoPath
     */
    public void setBackGroundVideo(final String videoPath) {

        VideoMediaInfo info = new VideoMediaInfo(videoPath);
        // The background video is kept only when its media info prepares; otherwise any earlier
        // value stays.
        if (info.prepare()) {
            backgroundVideo = info;
        }
    }


    public void setMvVideo(final String tempMvPath, final String tempMvMaskPath) {
        // Both the MV video and its mask file must exist; otherwise mvVideo is left unchanged.
        if (FileUtils.fileExists(tempMvPath) && FileUtils.fileExists(tempMvMaskPath)) {
            mvVideo = new MVSource(tempMvPath, tempMvMaskPath);
        }
    }

    public int getWidth() {
        return vLogTemplate.getWidth();
    }

    public int getHeight() {
        return vLogTemplate.getHeight();
    }


    @Override
    public String toString() {

        String text = "";
        if (vLogTemplate != null) {
            int i = 0;
            text = "\n";

            for (VLogAsset asset : vLogTemplate.getAssetList()) {
                i++;
                text = Intrinsics.stringPlus(text + "NO." + i + " name: " + asset.name + " width: " + asset.width + " height: " + asset.height +
                        " start Time:" + asset.startTime + " duration: " + asset.duration, "\n");
            }
        }

        return text;
    }

    public long getDurationUs() {
        // Scales the template duration by 1000; for example 10,000 gives 10,000,000.
        return vLogTemplate.getDuration() * 1000L;
    }

    /**
     * 获取图片资源列表
     *
     * @return
     */
    public List<VLogAsset> getVLogAssetList() {
        synchronized (this) {
            return vLogTemplate.getAssetList();
        }
    }

    /**
     * 添加音乐源
     */
    public void addAudioPath(String path) {

        // The path is kept only when the file exists, its media info prepares and it has an audio
        // track; otherwise audioPath stays as it was.
        BoxMediaInfo info = new VideoMediaInfo(path);
        if (FileUtils.fileExists(path) &&
                info.prepare() && info.hasAudio()) {
            audioPath = path;
        }
    }

    public static void loadTemplate(LSOVLogModule module, AexMetadata res) {

        // A null result, a missing listener or an empty asset list ends in failure; without a
        // listener the error is only logged.
        if (res == null || module.prepareListener == null || res.getAssetList().size() <= 0) {
            if (module.prepareListener != null) {
                module.prepareListener.onPrepared(false, "parse json path error.(解析json文件错误)");
            } else {
                LSOLog.e("loadTemplate error listener=null");
            }
        } else {
            // The template is stored before the 15-asset check, so vLogTemplate is set even when
            // that check fails.
            module.vLogTemplate = res;
            if (module.vLogTemplate.getAssetList().size() > 15) {
                module.prepareListener.onPrepared(false,
                        "json image max size is 15. here is : " + module.vLogTemplate.getAssetList().size());
                return;
            }

            long endTime = 0;
            // endTime ends up holding the last listed asset's start plus duration, computed before
            // the trimming below.
            for (VLogAsset asset : module.vLogTemplate.getAssetList()) {
                endTime = (long) (asset.startTime + asset.duration);
            }


            List<VLogAsset> assetList = module.vLogTemplate.getAssetList();
            // Runs backwards so removing an asset does not shift the ones not yet visited.
            // Example: template duration 10,000 gives a limit of 10.0. An asset starting at 12 is
            // removed; one starting at 8 with duration 5 is cut to 2.
            for (int i = assetList.size() - 1; i >= 0; i--) {
                VLogAsset asset = assetList.get(i);
                float duration = (float) module.vLogTemplate.getDuration() / 1000.0f;
                if (asset.startTime >= duration) {
                    assetList.remove(asset);
                    LSOLog.d("start time is bigger than duration.remove " + asset.name);
                } else if (asset.startTime + asset.duration > duration) {
                    asset.duration = duration - asset.startTime;
                    LSOLog.d("duration is bigger than duration. use min value." + asset.name);
                }
            }

            // Compares that end time with the template duration scaled by 1000, the same figure
            // getDurationUs returns.
            if (endTime > module.vLogTemplate.getDuration() * 1000L) {
                module.prepareListener.onPrepared(false,
                        "Layer duration cannot be longer than template duration");
                return;
            }
            LSOLog.d("VLog Module is :" + module);
            module.prepareListener.onPrepared(true, null);
        }
    }


}
