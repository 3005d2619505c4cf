/*
 * Renders the final edited image on its own HandlerThread and writes the result into the media
 * store. The service creates the saver and posts RENDER, which builds a Final process group from
 * the request JSON with this saver as listener and hands it back to the service; when onProgress
 * reports 100, SEND renders the provider and queues SAVE. SAVE encodes the bitmap either through
 * the save helper's cutout path or as a MediaStore image, posts a save callback to the main-thread
 * handler, releases the provider and quits the thread. The request, the service and the two
 * handlers are the state every step shares.
 */
package com.fenvaro.photos.imageprocs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import editor.ProcessFactory;

import i8.BitmapProvider;
import i8.CameraSaveCallback;
import i8.EditorFactory;
import i8.ImageSaveCallback;
import i8.ProcessGroup;
import i8.SyncCallback;

import com.alibaba.fastjson.JSON;

import k8.JpegEditor;
import k8.JpegSegment;

import n8.RenderRequest;
import n8.SaveListener;

import app.util.FileNameUtils;

import z0.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 *  在独立线程中渲染最终图像，并保存到媒体库
 * */
public class FinalBitmapSaver extends Task implements SaveListener {
    /**
     * Supplies the JSON, editor factory, bitmap provider and save helper read at each of the
     * RENDER, SEND and SAVE steps.
     */
    public SyncCallback request;
    public ProcessingService service;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the saver, so save
     * callbacks run there; that thread must have a Looper or this constructor throws.
     */
    public final Handler mainHandler = new Handler();
    public final HandlerThread thread;
    public final Handler handler;

    public FinalBitmapSaver(SyncCallback request, ProcessingService service) {
        super(request.json, 1);
        this.request = request;
        this.service = service;
        // The thread is started before getLooper is called because HandlerThread.getLooper returns
        // null for a thread that has not been started.
        thread = new HandlerThread("FinalProcessor");
        thread.start();//开启新的线程，在其Looper上处理消息
        handler = new SaveHandler(thread.getLooper(), this);
    }

    /**
     * Message codes handled by SaveHandler; they run in the order RENDER, SEND, SAVE, with SEND
     * triggered by onProgress and SAVE queued by SEND.
     */
    static final int RENDER = 1;
    static final int SEND = 2;
    static final int SAVE = 3;

    @SuppressWarnings("ALL") public static class SaveHandler extends Handler {
        /**
         * Held weakly, so once the saver is no longer referenced, any message still queued is
         * dropped instead of keeping the saver alive.
         */
        public WeakReference<FinalBitmapSaver> ownerRef;

        public SaveHandler(Looper looper, FinalBitmapSaver owner) {
            super(looper);
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            FinalBitmapSaver owner = ownerRef.get();
            if (owner != null) {
                switch (msg.what) {
                    case RENDER:
                        SyncCallback request = owner.request;
                        if(request != null ){
                            EditorFactory context = request.context;
                            BitmapProvider provider = request.provider;
                            if(context != null && provider != null){
                                // The request JSON is parsed with fastjson and turned by the
                                // factory into a process group of type Final; the cast assumes the
                                // editor factory is also a ProcessFactory.
                                ProcessGroup<?> group = (ProcessGroup)((ProcessFactory) context).createProcess(JSON.parseObject(request.json),ProcessType.Final);
                                // Making the saver the group's listener is what routes render
                                // progress, and so the later SEND step, back to onProgress.
                                group.listener = owner;
                                if(group.result == null){
                                    group.result = new RenderRequest.Result(group);
                                }
                                // The provider is attached to the factory and laid out before the
                                // group is dispatched, so the render runs against a sized
                                // provider.
                                context.provider = provider;
                                provider.requestLayout();
                                owner.service.dispatch(group);
                            }
                        }
                        break;
                    case SEND:
                        // Render and SAVE happen on the same saver thread, and SAVE is queued
                        // behind any messages already waiting there.
                        owner.request.provider.render();
                        owner.handler.obtainMessage(SAVE).sendToTarget();
                        break;
                    case SAVE:
                        try {
                            BitmapProvider provider = owner.request.provider;
                            if(provider!=null){
                                // A null final bitmap writes nothing, but the provider is still
                                // released below and the thread is quit in the finally block.
                                Bitmap bitmap = provider.getFinalBitmap();
                                if(bitmap!=null){
                                    ImageSaveHelper saveHelper = owner.request.helper;
                                    long dateTaken = System.currentTimeMillis();
                                    // When the default directory is not used, the cutout cache is
                                    // cleared first and the save helper writes the image and
                                    // reports back through the main handler itself.
                                    if(!saveHelper.useDefaultDir){
                                        saveHelper.clearCutoutCache(owner.service);
                                        saveHelper.saveCutout(owner.service,dateTaken,bitmap,"",owner.mainHandler,owner.request,saveHelper.compressFormat);
                                    }else{
                                        // The path is built from the same timestamp used as
                                        // DATE_TAKEN; on the MediaStore branch the file object is
                                        // passed only to the callback and nothing is written to
                                        // it.
                                        String filePath =  saveHelper.buildCollageFilePath(dateTaken);
                                        File file = new File(filePath);
                                        // A preset width or height of 0 means "use the bitmap's
                                        // own size", resolved just below, e.g. a 0 x 0 preset on a
                                        // 3000 x 2000 bitmap records 3000 x 2000.
                                        int svWidth = saveHelper.sizePreset.getWidth();
                                        int svHeight = saveHelper.sizePreset.getHeight();
                                        // The test is strictly greater than Q, so API 29 itself
                                        // takes the direct-file branch and only API 30 and later
                                        // insert through MediaStore.
                                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) { //通过MediaStore插入并写入图片
                                            ContentResolver contentResolver = null;
                                            Uri saveUri = null;
                                            OutputStream saveStream = null;
                                            try {
                                            	
                                            	contentResolver = owner.service.getContentResolver();
                                                String baseName = FileNameUtils.getBaseName(filePath);
                                
                                                ContentValues values = buildCameraValues(baseName, dateTaken, svWidth, svHeight , saveHelper.getMimeType());
                                                // IS_PENDING = 1 keeps the new row hidden from other
                                                // apps while its bytes are being written; it is
                                                // cleared in the update after encoding.
                                                values.put(android.provider.MediaStore.Images.ImageColumns.IS_PENDING, 1);
          
                                                saveUri = owner.service.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                                // The descriptor is opened for writing on the URI
                                                // that the insert just created, and wrapping it in
                                                // AutoCloseOutputStream closes the descriptor when
                                                // the stream is closed.
                                                ParcelFileDescriptor outputParcel = contentResolver.openFileDescriptor(saveUri, "w", null);
                                                saveStream = new ParcelFileDescriptor.AutoCloseOutputStream(outputParcel);
                                                if (svWidth == 0) {
                                                    svWidth = bitmap.getWidth();
                                                }
                                                if (svHeight == 0) {
                                                    svHeight = bitmap.getHeight();
                                                }
                                                // For JPEG saves that keep the original, the editor
                                                // loads the source JPEG's segments, sets orientation
                                                // to 1 and width/height to the resolved save size,
                                                // and writes them together with the rendered bitmap.
                                                if (saveHelper.compressFormat == Bitmap.CompressFormat.JPEG && saveHelper.keepOriginal) {
                                                    try {
                                                        JpegEditor jpegEditor = new JpegEditor(saveHelper.quality);
                                                        jpegEditor.load(contentResolver.openInputStream(saveHelper.sourceUri));
                                                        JpegSegment segOrientation = jpegEditor.getSegment(JpegEditor.TAG_ORIENTATION, 1);
                                                        JpegSegment segWidth = jpegEditor.getSegment(JpegEditor.TAG_WIDTH, svWidth);
                                                        JpegSegment segHeight = jpegEditor.getSegment(JpegEditor.TAG_HEIGHT, svHeight);
                                                        jpegEditor.addSegment(segOrientation);
                                                        jpegEditor.addSegment(segWidth);
                                                        jpegEditor.addSegment(segHeight);
                                                        jpegEditor.writeBitmap(bitmap, saveStream);
                                                    } catch (Exception e) {
                                                        ((FileOutputStream) saveStream).getChannel().truncate(0);
                                                        bitmap.compress(saveHelper.compressFormat, saveHelper.quality, saveStream);
                                                        Log.e(TAG, "IOException  =" + e.getMessage());
                                                        Log.e(TAG, "getFinalBitmap  error 1=" + svWidth + " height=" +svHeight);
                                                    }
                                                } else {
                                                    bitmap.compress(saveHelper.compressFormat, saveHelper.quality, saveStream);
                                                }
                                                // Records the resolved width and height and clears
                                                // IS_PENDING in a single update, which makes the
                                                // finished image visible.
                                                ContentValues updateValues = new ContentValues(2);
                                                updateValues.put(MediaStore.Images.Media.WIDTH, svWidth);
                                                updateValues.put(MediaStore.Images.Media.HEIGHT, svHeight);
                                                updateValues.put(MediaStore.Images.Media.IS_PENDING, 0);
                                                contentResolver.update(saveUri, updateValues, null, null);
              
                                                // The callback is posted to the main handler with
                                                // the new URI; the error paths below post the same
                                                // callback with a null URI to signal failure.
                                                owner.mainHandler.post(new CameraSaveCallback(owner, saveUri, file));
                                                owner.thread.quitSafely();
                                            }catch (SecurityException securityException) {
                                            	Log.e(TAG, "securityException 1= " + securityException.getMessage());
                                                // The pending row is deleted so a failed save leaves
                                                // no empty entry behind in the media store.
                                                if (saveUri != null) contentResolver.delete(saveUri, null, null);
                                                owner.mainHandler.post(new CameraSaveCallback(owner, null, file));
                                            } catch (Exception e) {
                                            	Log.e(TAG, "securityException 2= " + e.getMessage());
                                                if (saveUri != null) contentResolver.delete(saveUri, null, null);
                                                owner.mainHandler.post(new CameraSaveCallback(owner, null, file));
                                            }finally {
                                                // Closing the stream here also closes the file
                                                // descriptor on both the success path and the
                                                // failure paths.
                                                try {
                                                    if (saveStream != null) {
                                                        saveStream.close();
                                                    }
                                                } catch (IOException e) {
                                                    Log.e(TAG, "IOException 3= " + e.getMessage());
                                                }
                                            }
                                        } else {
                                            // Before API 30 the image is written straight to the
                                            // file path and then registered with an insert
                                            // carrying DATA and SIZE; try-with-resources closes
                                            // the stream.
                                            try (FileOutputStream stream = new FileOutputStream(file)) {
                                                if (svWidth == 0) {
                                                    svWidth = bitmap.getWidth();
                                                }
                                                if (svHeight == 0) {
                                                    svHeight = bitmap.getHeight();
                                                }
                                                ContentResolver contentResolver = owner.service.getContentResolver();
                                                // This branch keys the metadata copy on
                                                // preferExternal and a non-null sourceUri. It has no
                                                // compress fallback: an IOException skips the insert,
                                                // removes the file and reports the save failed.
                                                if (saveHelper.preferExternal && saveHelper.sourceUri != null && saveHelper.compressFormat == Bitmap.CompressFormat.JPEG) {
                                                    JpegEditor jpegEditor = new JpegEditor(saveHelper.quality);
                                                    jpegEditor.load(contentResolver.openInputStream(saveHelper.sourceUri));
                                                    JpegSegment segOrientation = jpegEditor.getSegment(JpegEditor.TAG_ORIENTATION, 1);
                                                    JpegSegment segWidth = jpegEditor.getSegment(JpegEditor.TAG_WIDTH, svWidth);
                                                    JpegSegment segHeight = jpegEditor.getSegment(JpegEditor.TAG_HEIGHT, svHeight);
                                                    jpegEditor.addSegment(segOrientation);
                                                    jpegEditor.addSegment(segWidth);
                                                    jpegEditor.addSegment(segHeight);
                                                    jpegEditor.writeBitmap(bitmap, stream);
                                                } else {
                                                    bitmap.compress(saveHelper.compressFormat, saveHelper.quality, stream);
                                                }
                                                // The size recorded is the file length measured
                                                // right after encoding, together with the resolved
                                                // dimensions.
                                                ContentValues values = buildImageValues(
                                                        FileNameUtils.getBaseName(filePath), dateTaken, file.length(),
                                                        filePath, svWidth,svHeight, saveHelper.getMimeType());
                                                Uri uri = owner.service.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                                owner.mainHandler.post(new ImageSaveCallback(owner, uri, file));
                                                owner.thread.quitSafely();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                // On an IOException the partly written file is
                                                // removed and the callback gets a null URI.
                                                file.delete();
                                                owner.mainHandler.post(new ImageSaveCallback(owner, null, file));
                                            }
                                        }
                                    }
                                }
                                //释放回收相关
                                provider.release();
                                if (bitmap!=null && !bitmap.isRecycled()) {
                                    boolean recycle = bitmap.isRecycled();
                                }
                            }
                        }catch (OutOfMemoryError error){
                            Log.e(TAG, " e=" +error.getMessage());
                        }finally {
                            // The thread is quit after every SAVE outcome, so a saver handles a
                            // single save and then cannot take new messages.
                            owner.thread.quitSafely();
                        }
                        break;
                }
            }
        }
    }

    static String TAG = "FinalProcessor";

    /**
     * Builds the insert values for a file already written to disk: the display name's extension
     * follows the MIME type, case-insensitively, so "image/png" or "png" gives name.png, "webp"
     * gives name.webp, and anything else, "image/jpeg" included, gives name.jpg.
     */
    public static ContentValues buildImageValues(
            String fileName, long dateTaken, long fileSize, String filePath, int srcWidth, int srcHeight, String mimeType) {

        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
        if (mimeType.equalsIgnoreCase("png") || mimeType.equalsIgnoreCase("image/png")) {
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName + ".png");
        } else if (mimeType.equalsIgnoreCase("webp") || mimeType.equalsIgnoreCase("image/webp")) {
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName + ".webp");
        } else {
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName + ".jpg");
        }
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.DATA, filePath);
        values.put(MediaStore.Images.ImageColumns.SIZE, fileSize);
        values.put(MediaStore.Images.ImageColumns.WIDTH, srcWidth);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, srcHeight);
        return values;
    }

    /**
     * Same name and type rules as buildImageValues, but instead of DATA and SIZE it sets
     * RELATIVE_PATH to DCIM/Camera, letting MediaStore place the file when the app writes through
     * the returned URI.
     */
    public static ContentValues buildCameraValues(
            String fileName, long dateTaken, int srcWidth, int srcHeight, String mimeType) {

        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
        if (mimeType.equalsIgnoreCase("png") || mimeType.equalsIgnoreCase("image/png")) {
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName + ".png");
        } else if (mimeType.equalsIgnoreCase("webp") || mimeType.equalsIgnoreCase("image/webp")) {
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName + ".webp");
        } else {
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName + ".jpg");
        }
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Camera");
        values.put(MediaStore.Images.ImageColumns.WIDTH, srcWidth);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, srcHeight);
        return values;
    }

    /**
     * Only a value of exactly 100 starts the SEND step on the saver thread; every other value,
     * including one above 100, just updates the request's progress.
     */
    @Override
    public void onProgress(RenderRequest request1, int value) {
        if(value == 100){
            request.setProgress(100);
            handler.obtainMessage(SEND).sendToTarget();
        }else{
            request.setProgress(value);
        }
    }

}
