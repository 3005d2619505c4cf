/*
 * Bound service that routes render requests to worker threads by type: final saves get their own
 * FinalBitmapSaver, filter and non-Extend tasks go to a per-URI EditorOwner, number-text requests
 * go to one shared ImageThread, loaders go to a loader thread, and groups and Extend tasks are
 * unpacked and dispatched item by item. EditorOwners are created lazily from the BinderFactory and
 * cached both by URI and in a list. onDestroy quits every worker thread it started, releases all
 * adjustments and recycles pooled bitmaps. Clients reach the instance through ServiceBinder.
 */
package com.fenvaro.photos.imageprocs;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.renderscript.RenderScript;

import i8.EditorOwner;
import i8.ExtendTask;
import i8.FilterResult;
import i8.NumberText;
import i8.ProcessGroup;
import i8.SyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import l8.Adjustment;
import loader.AsyncLoader;
import l8.Binder2;
import l8.BinderFactory;
import l8.BitmapPool;
import n8.ImageThread;
import n8.RenderRequest;

public class ProcessingService extends Service {

    private static final String TAG = "ProcessingService";

    private static final Bitmap.Config CONFIG = Bitmap.Config.ARGB_8888;


    /**
     * The map and the list hold the same owners: the map is used for lookup by URI, the list for
     * shutting down each owner's thread in onDestroy.
     */
    public Map<Uri, EditorOwner> processorsByUri = new HashMap<>();
    public List<EditorOwner> processors = new ArrayList<>();
    public BinderFactory bitmapCache;
    public RenderScript renderScript;

    public ImageThread imageThread;

    /**
     * Creates and caches an owner for a URI on first use; it returns null while bitmapCache is
     * null, which is the case if onCreate failed. Each owner receives maxDimension as it stands at
     * creation, so later changes to that field do not reach existing owners.
     */
    public final EditorOwner getProcessor(Uri uri) {
        EditorOwner processor = processorsByUri.get(uri);
        if (processor == null && bitmapCache != null) {
            processor = new EditorOwner(this, renderScript, bitmapCache.getBinder(uri), maxDimension);
            processorsByUri.put(uri, processor);
            if (processors != null) processors.add(processor);
        }
        return processor;
    }

    /**
     * The type checks run in order and the first match wins, so a request that is both a
     * SyncCallback and a ProcessGroup goes to the saver. Recursive calls for sub-requests re-enter
     * this lock on the same thread, which Java monitors allow.
     */
    public synchronized void dispatch(RenderRequest request) {
        if(request instanceof  SyncCallback){
            FinalBitmapSaver saver = new FinalBitmapSaver((SyncCallback) request,this);
            // Rendering and saving happen on the saver's own thread, so dispatch returns without
            // waiting for them.
            saver.handler.obtainMessage(FinalBitmapSaver.RENDER).sendToTarget();
        }else if (request instanceof FilterResult) {
            EditorOwner processor = getProcessor(((FilterResult) request).uri);
            if (processor != null && request != null) {
                processor.process(request);
            }
        } else if (request instanceof ExtendTask) {
            // Only Extend-typed tasks are split into their sub-requests; any other ExtendTask runs
            // as one unit on the owner for its URI.
            if (request.type == ProcessType.Extend) {
                for (RenderRequest subRequest : (ExtendTask<RenderRequest>) request) {
                    dispatch(subRequest);
                }
            } else {
                EditorOwner processor = getProcessor(((ExtendTask) request).uri);
                if (processor != null) {
                    processor.process(request);
                }
            }
        }else if (request instanceof NumberText){
            // The shared thumbnail thread is created lazily on the first NumberText request and
            // reused for every later one.
            if(imageThread==null){
                imageThread = new ImageThread();
            }
            NumberText  thumbRequest = (NumberText) request;
            ImageThread handler = imageThread;
            if(handler != null){
                // The request travels as the message object, and the ImageThread's handler
                // processes it on that thread.
                Message message = handler.handler.obtainMessage();
                message.obj = thumbRequest;
                message.sendToTarget();
            }
        }else if (request instanceof AsyncLoader) {
            runLoader((AsyncLoader) request);
        }else if (request instanceof ProcessGroup) {
            for (RenderRequest subRequest : (ProcessGroup<RenderRequest>) request) {
                dispatch(subRequest);
            }
            // A group with nothing to run (a project whose layers need no loading) is done at once.
            if (((ProcessGroup<?>) request).size() == 0) {
                request.finish();
            }
        }
    }

    /** Loads on the loader thread, then hands the result to the loader's element on the main thread. */
    private void runLoader(final AsyncLoader loader) {
        // Created lazily; dispatch, the only caller, is synchronized, so only one loader thread is
        // ever made.
        if (loaderThread == null) {
            loaderThread = new ImageThread("AsyncLoader");
        }
        loaderThread.post(new Runnable() {
            @Override
            public void run() {
                final Object result = loader.load();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // finish is called even when loading returned null or the loader has no
                        // element, so the loader always completes.
                        if (loader.element != null && result != null) {
                            loader.element.setBitmap(result);
                        }
                        loader.finish();
                    }
                });
            }
        });
    }

    public ImageThread loaderThread;

    public final class ServiceBinder extends Binder {
        public ProcessingService getService() {
            return ProcessingService.this;
        }
    }

    /**
     * The same binder is returned for every bind, and getService hands callers this service
     * instance directly.
     */
    public final IBinder binder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Default upper bound passed to each EditorOwner when getProcessor creates it.
     */
    public int maxDimension = 1080;

    @Override
    public void onCreate() {
        try {
            // If RenderScript creation throws, bitmapCache stays null, so getProcessor returns
            // null and filter and extend requests are not processed.
            renderScript = RenderScript.create(this);
            bitmapCache = new BinderFactory();
            Log.d(TAG, "onCreate");
        } catch (Exception e) {
            Log.e(TAG, "onCreate failed", e);
        }
    }


    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // Looper quit, unlike quitSafely, discards messages still pending on each owner's thread.
        for (EditorOwner owner : processors) {
            owner.imageThread.thread.quit();
        }
        processorsByUri.clear();
        processors.clear();
        if (imageThread != null) {
            imageThread.thread.quit();
        }
        if (loaderThread != null) {
            loaderThread.thread.quit();
        }
        if(bitmapCache!=null){
            // Every adjustment held by each binder is released before the binder's list is
            // cleared.
            Map<Uri, Binder2> mBinders = bitmapCache.binders;
            Iterator<Map.Entry<Uri, Binder2>> iterator = mBinders.entrySet().iterator();
            while(iterator.hasNext()){
                Map.Entry<Uri, Binder2> next = iterator.next();
                Binder2 binder2 = next.getValue();
                int size = binder2.size();
                for (int i = 0; i < size; i++) {
                    Adjustment adjustment = binder2.get(i);
                    if (adjustment != null) {
                        adjustment.release();
                    }
                }
                binder2.adjustments.clear();
            }
            BinderFactory.AdjustmentRefs mAdjustment = bitmapCache.adjustmentRefs;
            // These references can be cleared by garbage collection, so a null entry is skipped.
            for (int i = 0; i < mAdjustment.refs.size(); i++) {
                Adjustment adjustment = mAdjustment.refs.get(i).get();
                if (adjustment != null) {
                    adjustment.release();
                }
            }
            //将native层存入回收池中的bitmap给释放掉
            BitmapPool mPool = bitmapCache.bitmapPool;
            Iterator<Map.Entry<Long, BitmapPool.BitmapBucket>> it = mPool.buckets.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<Long, BitmapPool.BitmapBucket> next = it.next();
                BitmapPool.BitmapBucket bucket = next.getValue();
                // Removing from the end keeps the remaining indices valid while entries are taken
                // out, and each bitmap is recycled only if it is still live and not already
                // recycled.
                for (int i = bucket.refs.size() - 1; i >= 0; i--) {
                    Bitmap bitmap = bucket.refs.remove(i).get();
                    if(bitmap!=null && !bitmap.isRecycled()){
                        bitmap.recycle();//native层回收
                    }
                }
            }
        }
        java.lang.System.gc();//建议虚拟机回收内存
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }


}
