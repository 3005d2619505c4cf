/*
 * Wraps one of many small deferred actions in a Runnable. Each constructor stores a fixed type
 * code and two operands, and run() switches on that code to cast the operands back and carry out
 * the matching action. The operands are held as Object, so each cast in run() is valid only
 * because the type code and the constructor always go together. Which field holds which operand
 * varies from constructor to constructor. Most branches forward a value to a listener, player, web
 * view or task. The longer ones are the user-agent handoff, the ad layout in insertAdView, the
 * player update batching, the start countdown, continuation chaining and the extraction loop.
 */
package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import checks.BundleCheck;
import convert.ResultConverter;
import execution.ExecutorRunnable;
import extraction.ExtractionTask;
import loading.LoadResult;
import preload.PreloadFeeder;
import tasks.ContinuationEntry;
import tasks.Deferred;
import tasks.ListenerExecutors;
import tasks.SuccessListener;
import tasks.SuccessListenerEntry;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.gms.ads.formats.zza;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.internal.ads.az1;
import com.google.android.gms.internal.ads.b50;
import com.google.android.gms.internal.ads.b80;
import com.google.android.gms.internal.ads.bl1;
import com.google.android.gms.internal.ads.br0;
import com.google.android.gms.internal.ads.d71;
import com.google.android.gms.internal.ads.e12;
import com.google.android.gms.internal.ads.e50;
import com.google.android.gms.internal.ads.el_2;
import com.google.android.gms.internal.ads.er;
import com.google.android.gms.internal.ads.fh1;
import com.google.android.gms.internal.ads.fp;
import com.google.android.gms.internal.ads.gd0;
import com.google.android.gms.internal.ads.h80;
import com.google.android.gms.internal.ads.h82;
import com.google.android.gms.internal.ads.in0;
import com.google.android.gms.internal.ads.j30;
import com.google.android.gms.internal.ads.k42;
import com.google.android.gms.internal.ads.kn0;
import com.google.android.gms.internal.ads.l50;
import com.google.android.gms.internal.ads.l80;
import com.google.android.gms.internal.ads.ls0;
import com.google.android.gms.internal.ads.mc0;
import com.google.android.gms.internal.ads.mx;
import com.google.android.gms.internal.ads.n60;
import com.google.android.gms.internal.ads.np0;
import com.google.android.gms.internal.ads.oa_2;
import com.google.android.gms.internal.ads.p22;
import com.google.android.gms.internal.ads.po;
import com.google.android.gms.internal.ads.q50;
import com.google.android.gms.internal.ads.qz1;
import com.google.android.gms.internal.ads.r81;
import com.google.android.gms.internal.ads.rc_2;
import com.google.android.gms.internal.ads.re1;
import com.google.android.gms.internal.ads.sc_2;
import com.google.android.gms.internal.ads.tk1;
import com.google.android.gms.internal.ads.tm0;
import com.google.android.gms.internal.ads.un0;
import com.google.android.gms.internal.ads.uo;
import com.google.android.gms.internal.ads.uq;
import com.google.android.gms.internal.ads.uz1;
import com.google.android.gms.internal.ads.v40;
import com.google.android.gms.internal.ads.vy1;
import com.google.android.gms.internal.ads.w22;
import com.google.android.gms.internal.ads.x01;
import com.google.android.gms.internal.ads.xv;
import com.google.android.gms.internal.ads.y00;
import com.google.android.gms.internal.ads.y40;
import com.google.android.gms.internal.ads.y70;
import com.google.android.gms.internal.ads.ya0;
import com.google.android.gms.internal.ads.yj1;
import com.google.android.gms.internal.ads.z40;
import com.google.android.gms.internal.ads.z50;
import com.google.android.gms.internal.ads.zzbew;
import com.google.android.gms.internal.ads.zzbns;
import com.google.android.gms.internal.ads.zzbnw;
import com.google.android.gms.internal.ads.zzckv;
import com.google.android.gms.internal.ads.zzcly;
import com.google.android.play.core.assetpacks.c1_2;
import com.google.android.play.core.assetpacks.e1_2;
import com.google.android.play.core.assetpacks.i1_2;
import com.google.android.play.core.assetpacks.k0_2;
import com.google.android.play.core.assetpacks.k1_2;
import com.google.android.play.core.assetpacks.o1_2;
import com.google.android.play.core.assetpacks.q0_2;
import com.google.android.play.core.assetpacks.q1_2;
import com.google.android.play.core.assetpacks.q_2;
import com.google.android.play.core.assetpacks.r0_2;
import com.google.android.play.core.assetpacks.w1_2;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Runs one of several deferred actions; {@code taskType} selects the action and
 * {@code firstArg} / {@code secondArg} hold its operands.
 */
public final class DispatchRunnable implements Runnable {
    /**
     * Set once by a constructor to a value from 0 to 29 and read only by the switch in run(); type
     * 2 has no case and reaches the default branch, so it does nothing.
     */
    public final int taskType;
    /**
     * Operand whose role depends on taskType; for type 0 it holds the Context, for type 26 the
     * task, for type 6 the holder whose WebView loads the URL.
     */
    public final Object firstArg;
    /**
     * Second operand, also chosen per type; for type 0 it holds the provider whose lock and
     * userAgent field run() updates.
     */
    public final Object secondArg;

    /**
     * Type 0: run() builds a WebView from this context to read its user agent while it holds the
     * provider's lock.
     */
    public DispatchRunnable(UserAgentProvider provider, Context context) {
        this.taskType = 0;
        secondArg = provider;
        firstArg = context;
    }

    /**
     * Type 1: run() reads only entries[0], so the array must have at least one element; a null
     * first entry makes the action do nothing.
     */
    public DispatchRunnable(PreloadFeeder feeder, np0[] entries) {
        this.taskType = 1;
        this.firstArg = feeder;
        this.secondArg = entries;
    }

    /**
     * Type 2 has no matching case in run(), so neither operand is ever used.
     */
    public DispatchRunnable(fp owner, String value) {
        this.taskType = 2;
        this.secondArg = owner;
        this.firstArg = value;
    }

    /**
     * Type 3: run() casts the loader's listener field e to n60, so it works only when that
     * listener is an n60.
     */
    public DispatchRunnable(rc_2 loader, IOException exception) {
        this.taskType = 3;
        this.secondArg = loader;
        this.firstArg = exception;
    }

    /**
     * Type 4: run() returns at once and never reads either operand.
     */
    public DispatchRunnable(e50 listener, String value) {
        this.taskType = 4;
        this.secondArg = listener;
        this.firstArg = value;
    }

    /**
     * Type 5: run() only enters and leaves the monitor, so it blocks until any other thread
     * holding that lock lets go.
     */
    public DispatchRunnable(e50 listener, oa_2 monitor) {
        this.taskType = 5;
        this.secondArg = listener;
        this.firstArg = monitor;
    }

    public DispatchRunnable(xv webViewHolder, String url) {
        this.taskType = 6;
        this.firstArg = webViewHolder;
        this.secondArg = url;
    }

    /**
     * Type 7: the result is converted before it is passed to the adapter's field b, which run()
     * casts to mx.
     */
    public DispatchRunnable(gd0 adapter, LoadResult result) {
        this.taskType = 7;
        this.secondArg = adapter;
        this.firstArg = result;
    }

    public DispatchRunnable(v40 target, String value) {
        this.taskType = 8;
        this.firstArg = target;
        this.secondArg = value;
    }

    public DispatchRunnable(zzcly player, String message) {
        this.taskType = 9;
        this.firstArg = player;
        this.secondArg = message;
    }

    /**
     * Type 10: the map is sent unchanged as the payload of the "onGcacheInfoEvent" event.
     */
    public DispatchRunnable(z50 webView, Map info) {
        this.taskType = 10;
        this.firstArg = webView;
        this.secondArg = info;
    }

    /**
     * Type 11: the string is parsed with Uri.parse and passed to the web view client that is
     * reached through handler.b.b.
     */
    public DispatchRunnable(l80 handler, String gmsgUrl) {
        this.taskType = 11;
        this.firstArg = handler;
        this.secondArg = gmsgUrl;
    }

    public DispatchRunnable(ya0 owner, Runnable runnable) {
        this.taskType = 12;
        this.firstArg = owner;
        this.secondArg = runnable;
    }

    public DispatchRunnable(mc0 viewMonitor, JSONObject state) {
        this.taskType = 13;
        this.firstArg = viewMonitor;
        this.secondArg = state;
    }

    public DispatchRunnable(tm0 manager, un0 adView) {
        this.taskType = 14;
        this.firstArg = manager;
        this.secondArg = adView;
    }

    public DispatchRunnable(kn0 presenter, un0 adView) {
        this.taskType = 15;
        this.firstArg = presenter;
        this.secondArg = adView;
    }

    public DispatchRunnable(ls0 renderer, b50 listener) {
        this.taskType = 16;
        this.firstArg = renderer;
        this.secondArg = listener;
    }

    public DispatchRunnable(x01 source, zzbew error) {
        this.taskType = 17;
        this.firstArg = source;
        this.secondArg = error;
    }

    public DispatchRunnable(d71 source, zzbew error) {
        this.taskType = 18;
        this.firstArg = source;
        this.secondArg = error;
    }

    /**
     * Type 19: run() completes this source with the value re1.a returns for the context.
     */
    public DispatchRunnable(Context context, TaskCompletionSource source) {
        this.taskType = 19;
        this.firstArg = context;
        this.secondArg = source;
    }

    public DispatchRunnable(yj1 target, fh1 event) {
        this.taskType = 20;
        this.firstArg = target;
        this.secondArg = event;
    }

    /**
     * Type 21: run() applies a playback-info update to the player, and only once the player's
     * counter r reaches zero.
     */
    public DispatchRunnable(vy1 player, az1 update) {
        this.taskType = 21;
        this.firstArg = player;
        this.secondArg = update;
    }

    /**
     * The String overload is type 23 and the DecoderCounters overload below is type 22.
     */
    public DispatchRunnable(e12 dispatcher, String str) {
        this.taskType = 23;
        this.firstArg = dispatcher;
        this.secondArg = str;
    }

    public DispatchRunnable(e12 dispatcher, DecoderCounters counters) {
        this.taskType = 22;
        this.firstArg = dispatcher;
        this.secondArg = counters;
    }

    /**
     * Type 24: each run lowers the controller's counter, and the runnable starts only on the run
     * that brings it to zero.
     */
    public DispatchRunnable(w22 controller, Runnable runnable) {
        this.taskType = 24;
        this.firstArg = controller;
        this.secondArg = runnable;
    }

    public DispatchRunnable(h82 dispatcher, DecoderCounters counters) {
        this.taskType = 25;
        this.firstArg = dispatcher;
        this.secondArg = counters;
    }

    /**
     * Type 26: the task goes in firstArg and the entry in secondArg, which is the opposite order
     * to the parameters.
     */
    public DispatchRunnable(ContinuationEntry entry, Deferred task) {
        this.taskType = 26;
        this.secondArg = entry;
        this.firstArg = task;
    }

    /**
     * Type 27: run() gives the task's result to the entry's listener, but only while that listener
     * is still set.
     */
    public DispatchRunnable(SuccessListenerEntry entry, Deferred task) {
        this.taskType = 27;
        this.secondArg = entry;
        this.firstArg = task;
    }

    /**
     * Type 28: run() starts the extraction loop only if a BundleCheck on this bundle passes.
     */
    public DispatchRunnable(q_2 assetService, Bundle bundle) {
        this.taskType = 28;
        this.firstArg = assetService;
        this.secondArg = bundle;
    }

    public DispatchRunnable(e1_2 receiver, Intent intent) {
        this.taskType = 29;
        this.firstArg = receiver;
        this.secondArg = intent;
    }

    // Places the ad's attribution view and its main image into the ad layout.
    private final void insertAdView() {
        // Type 15 always pairs a kn0 with a un0, so both casts hold.
        kn0 presenter = (kn0) this.firstArg;
        un0 adView = (un0) this.secondArg;
        ViewGroup container;
        // A named container is looked for only when presenter.c.d() or presenter.c.c() is true;
        // otherwise container stays null and the view goes into a new wrapper over the ad frame
        // instead.
        if (presenter.c.d() || presenter.c.c()) {
            // The two names are tried in order and the first one that resolves to a ViewGroup
            // wins; a view that exists but is not a ViewGroup is skipped.
            String[] viewNames = new String[]{"1098", "3011"};
            container = null;
            int i = 0;
            while (true) {
                // The bound of 2 matches the length of viewNames; the loop ends with container
                // null if neither name resolves.
                if (i < 2) {
                    View candidate = adView.O3(viewNames[i]);
                    if (candidate != null && (candidate instanceof ViewGroup)) {
                        container = (ViewGroup) candidate;
                        break;
                    }
                    i++;
                } else {
                    break;
                }
            }
        } else {
            container = null;
        }
        Context context = adView.a().getContext();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View currentView;
        // presenter.d.d is read under the lock of presenter.d; a non-null value means there is
        // already a view to place, so no badge is built.
        synchronized (presenter.d) {
            currentView = presenter.d.d;
        }
        View view;
        if (currentView != null) {
            synchronized (presenter.d) {
                view = presenter.d.d;
            }
            zzbnw options = presenter.i;
            // The view takes layout params built by kn0.b from options.e only when options exist
            // and there is no named container; a view that goes into a found container keeps the
            // params it has.
            if (options != null && container == null) {
                kn0.b(layoutParams, options.e);
                view.setLayoutParams(layoutParams);
            }
        } else if (presenter.d.m() instanceof uq) {
            uq badge = (uq) presenter.d.m();
            if (container == null) {
                // The badge's params come from badge.h only for the wrapper case; with a container
                // the params stay WRAP_CONTENT in both directions.
                kn0.b(layoutParams, badge.h);
            }
            View badgeView = new zzbns(context, badge, layoutParams);
            badgeView.setContentDescription(el_2.d.c.a(uo.f2));
            view = badgeView;
        } else {
            view = null;
        }
        if (view != null) {
            // Android throws IllegalStateException when a view that still has a parent is added
            // elsewhere, so the view is first taken out of its old parent.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            if (container != null) {
                // Clearing the container first leaves the placed view as its only child.
                container.removeAllViews();
                container.addView(view);
            } else {
                // Without a container, the view is wrapped in a zza layout that fills its parent
                // and is added to adView.e(); if that frame is null the wrapper is never attached,
                // but q0 below still runs.
                RelativeLayout layoutWrapper = new zza(adView.a().getContext());
                layoutWrapper.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                layoutWrapper.addView(view);
                FrameLayout frame = adView.e();
                if (frame != null) {
                    frame.addView(layoutWrapper);
                }
            }
            adView.q0(adView.m(), view, true);
        }
        // Each name in in0.n is tried in order, and the first one that resolves to a ViewGroup
        // becomes the media group; if none does, mediaGroup stays null.
        ViewGroup mediaGroup = null;
        for (String viewName : in0.n) {
            View candidate = adView.O3(viewName);
            if (candidate instanceof ViewGroup) {
                mediaGroup = (ViewGroup) candidate;
                break;
            }
        }
        // This task is handed to presenter.h before any media handling and runs even when
        // mediaGroup is null.
        presenter.h.execute(new ExecutorRunnable(presenter, mediaGroup));
        if (mediaGroup != null) {
            // If presenter.c(mediaGroup, true) fails, the flag uq6 together with
            // presenter.c(mediaGroup, false) decides between handing the group to the web view j
            // and showing the static main image.
            if (!presenter.c(mediaGroup, true)) {
                po<Boolean> fallbackFlag = uo.q6;
                if (el_2.d.c.a(fallbackFlag).booleanValue() && presenter.c(mediaGroup, false)) {
                    y70 mediaWebView;
                    synchronized (presenter.d) {
                        mediaWebView = presenter.d.j;
                    }
                    // When j is null the method returns with the media group untouched, and no
                    // image is shown.
                    if (mediaWebView != null) {
                        y70 currentWebView;
                        synchronized (presenter.d) {
                            currentWebView = presenter.d.j;
                        }
                        currentWebView.M0(new e50<>(adView, mediaGroup));
                        return;
                    }
                    return;
                }
                // Fallback path: the group is emptied, and then gets an ImageView of the main
                // image if one can be had.
                mediaGroup.removeAllViews();
                View rootView = adView.a();
                if (rootView != null) {
                    // The context is read again from adView.a(); a null root view gives a null
                    // context, and the group is left empty.
                    context = rootView.getContext();
                } else {
                    context = null;
                }
                if (context != null) {
                    er imageSource = presenter.j.a();
                    if (imageSource != null) {
                        try {
                            // Each of imageSource.f(), the unwrapped Drawable and the context can
                            // be null, and any null ends the method with the group empty.
                            IObjectWrapper wrappedDrawable = imageSource.f();
                            if (wrappedDrawable != null) {
                                Drawable drawable = (Drawable) ObjectWrapper.unwrap(wrappedDrawable);
                                if (drawable != null) {
                                    ImageView imageView = new ImageView(context);
                                    imageView.setImageDrawable(drawable);
                                    // The scale type wrapped by adView.h() is used only when flag
                                    // uo.Y3 is on; with the flag off or no wrapper, CENTER_INSIDE
                                    // is used.
                                    IObjectWrapper wrappedScaleType = adView.h();
                                    if (wrappedScaleType != null) {
                                        po<Boolean> scaleTypeFlag = uo.Y3;
                                        if (el_2.d.c.a(scaleTypeFlag).booleanValue()) {
                                            imageView.setScaleType((ImageView.ScaleType) ObjectWrapper.unwrap(wrappedScaleType));
                                        } else {
                                            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                        }
                                    } else {
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    }
                                    imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                    mediaGroup.addView(imageView);
                                    return;
                                }
                                return;
                            }
                            return;
                        } catch (RemoteException e) {
                            // The RemoteException is logged and not rethrown, and the group stays
                            // empty because removeAllViews has already run.
                            AdLog.logWarning("Could not get main image drawable");
                            return;
                        }
                    }
                    return;
                }
                return;
            } else if (presenter.d.p() != null) {
                presenter.d.p().M0(new e50<>(adView, mediaGroup));
                return;
            } else {
                return;
            }
        }
    }

    @Override
    public final void run() {
        String userAgentString;
        switch (this.taskType) {
            case 0:
                // The user agent is written and waiters are woken under the same lock, so a thread
                // that waits on it sees userAgent already set when it wakes.
                synchronized (((UserAgentProvider) this.secondArg).lock) {
                    try {
                        // A failure here, even an Error, falls back to getDefaultUserAgent, so
                        // userAgent is always assigned before notifyAll runs.
                        userAgentString = new WebView((Context) this.firstArg).getSettings().getUserAgentString();
                    } catch (Throwable e) {
                        userAgentString = UserAgentProvider.getDefaultUserAgent();
                    }
                    ((UserAgentProvider) this.secondArg).userAgent = userAgentString;
                    ((UserAgentProvider) this.secondArg).lock.notifyAll();
                }
                return;
            case 1:
                PreloadFeeder feeder = (PreloadFeeder) this.firstArg;
                np0[] entries = (np0[]) this.secondArg;
                np0 first = entries[0];
                if (first != null) {
                    r81 queue = feeder.queue;
                    // addFirst puts the wrapped first entry ahead of everything already in
                    // queue.a, and it does so under the queue's lock.
                    bl1 future = tk1.p(first);
                    synchronized (queue) {
                        queue.a.addFirst(future);
                    }
                }
                return;
            case 3:
                sc_2 loadListener = ((rc_2) this.secondArg).e;
                IOException loadException = (IOException) this.firstArg;
                n60 mediaView = (n60) loadListener;
                q50 eventSink = mediaView.m;
                if (eventSink != null) {
                    // mediaView.h.k chooses the event: true reports "onLoadException" through b
                    // and false reports "onLoadError" through d; with no sink the exception is
                    // dropped.
                    if (mediaView.h.k) {
                        eventSink.b("onLoadException", loadException);
                    } else {
                        eventSink.d("onLoadError", loadException);
                    }
                    return;
                }
                return;
            case 5:
                // Only acquires and releases the monitor.
                synchronized (((oa_2) this.firstArg)) {
                }
                return;
            case 4:
                return;
            case 6:
                ((xv) this.firstArg).a.loadUrl((String) this.secondArg);
                return;
            case 7:
                // The converted result goes across a remote call; a RemoteException is logged with
                // its cause and not rethrown.
                try {
                    ((mx) ((gd0) this.secondArg).b).v(ResultConverter.convert((LoadResult) this.firstArg));
                    return;
                } catch (RemoteException e) {
                    AdLog.logException("#007 Could not call remote method.", e);
                    return;
                }
            case 8:
                ((v40) this.firstArg).c((String) this.secondArg);
                return;
            case 9:
                zzcly adapter = (zzcly) this.firstArg;
                String message = (String) this.secondArg;
                l50 playerListener = adapter.f;
                // With no listener f the message is dropped; otherwise it is sent as the "extra"
                // value of an "exception" event.
                if (playerListener != null) {
                    ((zzckv) playerListener).c("exception", "what", "ExoPlayerAdapter exception", "extra", message);
                    return;
                }
                return;
            case 10:
                z50 gcacheView = (z50) this.firstArg;
                Map info = (Map) this.secondArg;
                gcacheView.k0("onGcacheInfoEvent", info);
                return;
            case 11:
                l80 handler = (l80) this.firstArg;
                String gmsgUrl = (String) this.secondArg;
                String noClientMessage = "Unable to pass GMSG, no AdWebViewClient for AdWebView!";
                // The URL is parsed before the client is checked; with no client the error is
                // logged and the message is dropped.
                Uri uri = Uri.parse(gmsgUrl);
                b80 client = ((h80) ((y70) handler.b.b)).m;
                if (client == null) {
                    AdLog.logError(noClientMessage);
                    return;
                } else {
                    client.p(uri);
                    return;
                }
            // The work is not run here but posted to the shared executor z40.e as a new
            // ExecutorRunnable.
            case 12:
                ((y40) z40.e).execute(new ExecutorRunnable((ya0) this.firstArg, (Runnable) this.secondArg));
                return;
            case 13:
                ((mc0) this.firstArg).a.O0("AFMA_updateActiveView", (JSONObject) this.secondArg);
                return;
            case 14:
                ((tm0) this.firstArg).i((un0) this.secondArg);
                return;
            case 15:
                insertAdView();
                return;
            case 16:
                ls0 renderer = (ls0) this.firstArg;
                b50 renderListener = (b50) this.secondArg;
                // The renderer and listener are passed on to the renderer's own executor i rather
                // than run on this thread.
                renderer.i.execute(new ExecutorRunnable(renderer, renderListener));
                return;
            case 17:
                ((x01) this.firstArg).d.d.c.a((zzbew) this.secondArg);
                return;
            case 18:
                ((d71) this.firstArg).d.e.a((zzbew) this.secondArg);
                return;
            case 19:
                Context context = (Context) this.firstArg;
                ((TaskCompletionSource) this.secondArg).setResult(re1.a(context, "GLAS", null));
                return;
            case 20:
                ((yj1) this.firstArg).t((fh1) this.secondArg);
                return;
            case 21:
                vy1 exoPlayer = (vy1) this.firstArg;
                az1 update = (az1) this.secondArg;
                boolean positionDiscontinuity = true;
                // Subtracts update.c from exoPlayer.r; for example r=2 and c=2 gives 0 and the
                // update is applied, while r=3 and c=1 gives 2 and only the flags below are
                // recorded.
                int pending = exoPlayer.r -= update.c;
                // Flags from a partial update are kept on the player (s, t, u), so they still
                // count when a later update brings the counter to zero.
                if (update.d) {
                    exoPlayer.s = update.e;
                    exoPlayer.t = true;
                }
                if (update.f) {
                    exoPlayer.u = update.g;
                }
                if (pending == 0) {
                    y00 timeline = update.b.a;
                    // The player's y and z are reset to -1 and 0 only when the old timeline x.a is
                    // not empty and the new one is.
                    if (!exoPlayer.x.a.o() && timeline.o()) {
                        exoPlayer.y = -1;
                        exoPlayer.z = 0L;
                    }
                    if (!timeline.o()) {
                        List timelines = Arrays.asList(((uz1) timeline).h);
                        // The sizes are checked through br0.m, and then each entry of k gets the
                        // timeline at the same index.
                        br0.m(timelines.size() == exoPlayer.k.size());
                        for (int index = 0; index < timelines.size(); index++) {
                            exoPlayer.k.get(index).b = (y00) timelines.get(index);
                        }
                    }
                    boolean hasDiscontinuity = exoPlayer.t;
                    long discontinuityPositionUs = C.TIME_UNSET;
                    if (hasDiscontinuity) {
                        // A discontinuity counts as positional unless both the period id b and the
                        // position d match the player's current x.b and x.s.
                        if (update.b.b.equals(exoPlayer.x.b) && update.b.d == exoPlayer.x.s) {
                            positionDiscontinuity = false;
                        }
                        if (positionDiscontinuity) {
                            // For a non-empty timeline where b.a() is false, the position is
                            // converted through exoPlayer.r; otherwise the raw d is used.
                            if (!timeline.o() && !update.b.b.a()) {
                                qz1 playbackInfo = update.b;
                                k42 periodId = playbackInfo.b;
                                discontinuityPositionUs = playbackInfo.d;
                                discontinuityPositionUs = exoPlayer.r(timeline, periodId, discontinuityPositionUs);
                            } else {
                                discontinuityPositionUs = update.b.d;
                            }
                        }
                    } else {
                        discontinuityPositionUs = C.TIME_UNSET;
                        positionDiscontinuity = false;
                    }
                    // t is cleared before the update is published, so the next batch starts with
                    // no pending discontinuity.
                    exoPlayer.t = false;
                    exoPlayer.u(update.b, 1, exoPlayer.u, false, positionDiscontinuity, exoPlayer.s, discontinuityPositionUs, -1);
                    return;
                }
                return;
            case 22:
                ((e12) this.firstArg).b.q((DecoderCounters) this.secondArg);
                return;
            case 23:
                ((e12) this.firstArg).b.m((String) this.secondArg);
                return;
            case 24:
                w22 controller = (w22) this.firstArg;
                Runnable starter = (Runnable) this.secondArg;
                synchronized (controller.a) {
                    // While l is set the counter is left alone and nothing starts.
                    if (!controller.l) {
                        // Countdown example: with k=2, the first run leaves 1 and returns, and the
                        // second leaves 0, so a() runs and the starter starts.
                        long remaining = controller.k - 1;
                        controller.k = remaining;
                        if (remaining > 0) {
                            return;
                        }
                        // Going below zero means more runs than the count allowed; this is
                        // reported to b as an IllegalStateException.
                        if (remaining < 0) {
                            controller.b(new IllegalStateException());
                            return;
                        } else {
                            controller.a();
                            try {
                                ((p22) starter).a.start();
                            } catch (IllegalStateException e) {
                                controller.b(e);
                            } catch (Exception e) {
                                controller.b(new IllegalStateException(e));
                            }
                        }
                    }
                    return;
                }
            case 25:
                ((h82) this.firstArg).b.t((DecoderCounters) this.secondArg);
                return;
            case 26:
                Deferred continued;
                try {
                    continued = (Deferred) ((ContinuationEntry) this.secondArg).continuation.then((Deferred) this.firstArg);
                } catch (RuntimeExecutionException failure) {
                    // A RuntimeExecutionException whose cause is an Exception is unwrapped so the
                    // result task fails with that cause. One with a non-Exception cause fails the
                    // result task with the wrapper itself.
                    if (failure.getCause() instanceof Exception) {
                        ((ContinuationEntry) this.secondArg).resultTask.setException((Exception) failure.getCause());
                        return;
                    } else {
                        ((ContinuationEntry) this.secondArg).resultTask.setException(failure);
                        return;
                    }
                } catch (Exception e) {
                    ((ContinuationEntry) this.secondArg).resultTask.setException(e);
                    return;
                }
                // A null continuation result fails the result task with a NullPointerException
                // rather than leaving it pending.
                if (continued == null) {
                    ((ContinuationEntry) this.secondArg).resultTask.setException(new NullPointerException("Continuation returned null"));
                    return;
                }
                Executor listenerExecutor = ListenerExecutors.defaultExecutor;
                // The entry listens for success, failure and cancellation on the returned task
                // through the default executor, so it hears whichever outcome that task reaches.
                continued.addSuccessListener(listenerExecutor, (ContinuationEntry) this.secondArg);
                continued.addFailureListener(listenerExecutor, (ContinuationEntry) this.secondArg);
                continued.addCancelListener(listenerExecutor, (ContinuationEntry) this.secondArg);
                return;
            case 27:
                synchronized (((SuccessListenerEntry) this.secondArg).lock) {
                    // A null listener means there is no one to deliver to, and the result is
                    // dropped; reading and delivering under the lock keeps the listener from being
                    // cleared in between.
                    if (((SuccessListenerEntry) this.secondArg).listener != null) {
                        SuccessListener listener = (SuccessListener) ((SuccessListenerEntry) this.secondArg).listener;
                        Object taskResult = ((Deferred) this.firstArg).getResult();
                        ((ContinuationEntry) listener).resultTask.setResult(taskResult);
                    }
                }
                return;
            case 28:
                boolean checkPassed;
                q_2 assetService = (q_2) this.firstArg;
                Bundle bundle = (Bundle) this.secondArg;
                c1_2 checkRunner = assetService.g;
                // The extraction loop runs only if checkRunner.c returns true for a BundleCheck on
                // this bundle.
                checkPassed = checkRunner.c(new BundleCheck(checkRunner, bundle)).booleanValue();
                if (checkPassed) {
                    r0_2 extractor = assetService.h;
                    j30 logger = r0_2.k;
                    logger.a("Run extractor loop");
                    // compareAndSet lets only one caller run the loop at a time; a second caller
                    // finds j already true, logs it and returns.
                    if (extractor.j.compareAndSet(false, true)) {
                        ExtractionTask task;
                        while (true) {
                            try {
                                // The loop pulls tasks until i.a() returns null or throws q0_2; a
                                // q0_2 with a non-negative zza marks that session through B and
                                // a() before the loop ends.
                                task = extractor.i.a();
                            } catch (q0_2 e) {
                                r0_2.k.b("Error while getting next extraction task: %s", e.getMessage());
                                if (e.zza >= 0) {
                                    extractor.h.zza_2().B(e.zza);
                                    extractor.a(e.zza, e);
                                }
                                task = null;
                            }
                            if (task == null) {
                                break;
                            }
                            try {
                                // Each task goes to one of six handlers, b through g, by its
                                // class; a task of any other class is logged and skipped.
                                if (task instanceof k0_2) {
                                    extractor.b.a((k0_2) task);
                                } else {
                                    if (task instanceof w1_2) {
                                        extractor.c.a((w1_2) task);
                                    } else if (task instanceof i1_2) {
                                        extractor.d.a((i1_2) task);
                                    } else if (task instanceof k1_2) {
                                        extractor.e.a((k1_2) task);
                                    } else if (task instanceof o1_2) {
                                        extractor.f.a((o1_2) task);
                                    } else if (task instanceof q1_2) {
                                        extractor.g.a((q1_2) task);
                                    } else {
                                        r0_2.k.b("Unknown task type: %s", task.getClass().getName());
                                    }
                                }
                            } catch (Exception e) {
                                // A failing task marks its own session through B and a(), and the
                                // loop goes on to the next task.
                                r0_2.k.b("Error during extraction task: %s", e.getMessage());
                                extractor.h.zza_2().B(task.sessionId);
                                extractor.a(task.sessionId, e);
                            }
                        }
                        // j is cleared after the loop so that a later call can run it again.
                        extractor.j.set(false);
                        return;
                    }
                    logger.e("runLoop already looping; return");
                    return;
                }
                return;
            case 29:
                ((e1_2) this.firstArg).b.a(((e1_2) this.firstArg).c, (Intent) this.secondArg);
                return;
            // Reached only by type 2, which no case handles.
            default:
                return;
        }
    }
}
