/*
 * One class serving many roles: each constructor stores a kind code and a payload, and every
 * interface method casts the payload to the type its kind requires. Calling a method on an
 * instance of the wrong kind therefore fails with ClassCastException. Some roles forward callbacks
 * to the payload or hand it on. Kind 3 merges an array of gd_2 loaders into one minimum position
 * and advances them together. Kind 23 holds a ten-byte buffer that parseId3Tag reads leading ID3
 * tags through. Other roles build loaders or renderers, or create and register a session.
 */
package ae.calvolor;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.internal.ads.a12;
import com.google.android.gms.internal.ads.ah_2;
import com.google.android.gms.internal.ads.an;
import com.google.android.gms.internal.ads.b50;
import com.google.android.gms.internal.ads.bl1;
import com.google.android.gms.internal.ads.c50;
import com.google.android.gms.internal.ads.ch0;
import com.google.android.gms.internal.ads.dk_2;
import com.google.android.gms.internal.ads.dt1;
import com.google.android.gms.internal.ads.ea1;
import com.google.android.gms.internal.ads.el0;
import com.google.android.gms.internal.ads.f12;
import com.google.android.gms.internal.ads.f32;
import com.google.android.gms.internal.ads.f81;
import com.google.android.gms.internal.ads.fn;
import com.google.android.gms.internal.ads.fy0;
import com.google.android.gms.internal.ads.g32;
import com.google.android.gms.internal.ads.gd_2;
import com.google.android.gms.internal.ads.gv1;
import com.google.android.gms.internal.ads.gw;
import com.google.android.gms.internal.ads.hw;
import com.google.android.gms.internal.ads.i82;
import com.google.android.gms.internal.ads.k01;
import com.google.android.gms.internal.ads.k51;
import com.google.android.gms.internal.ads.kw;
import com.google.android.gms.internal.ads.l61;
import com.google.android.gms.internal.ads.l81;
import com.google.android.gms.internal.ads.ma1;
import com.google.android.gms.internal.ads.mf0;
import com.google.android.gms.internal.ads.nj0;
import com.google.android.gms.internal.ads.o70;
import com.google.android.gms.internal.ads.oa2;
import com.google.android.gms.internal.ads.p00;
import com.google.android.gms.internal.ads.pa2;
import com.google.android.gms.internal.ads.q81;
import com.google.android.gms.internal.ads.qa1;
import com.google.android.gms.internal.ads.qa2;
import com.google.android.gms.internal.ads.qe_2;
import com.google.android.gms.internal.ads.s52;
import com.google.android.gms.internal.ads.sk1;
import com.google.android.gms.internal.ads.t71;
import com.google.android.gms.internal.ads.te0;
import com.google.android.gms.internal.ads.u32;
import com.google.android.gms.internal.ads.u61;
import com.google.android.gms.internal.ads.u82;
import com.google.android.gms.internal.ads.uv;
import com.google.android.gms.internal.ads.v61;
import com.google.android.gms.internal.ads.v80;
import com.google.android.gms.internal.ads.vt0;
import com.google.android.gms.internal.ads.w12;
import com.google.android.gms.internal.ads.w61;
import com.google.android.gms.internal.ads.w80;
import com.google.android.gms.internal.ads.wi0;
import com.google.android.gms.internal.ads.wz1;
import com.google.android.gms.internal.ads.z12;
import com.google.android.gms.internal.ads.z20;
import com.google.android.gms.internal.ads.z22;
import com.google.android.gms.internal.ads.z72;
import com.google.android.gms.internal.ads.z82;
import com.google.android.gms.internal.ads.zf0;
import com.google.android.gms.internal.ads.zz1;
import com.google.android.gms.internal.ads.zzbew;
import com.google.android.gms.internal.ads.zzbfk;
import com.google.android.gms.internal.ads.zzdd;
import com.google.android.gms.internal.ads.zzzu;

import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import app.dispatch.DelayedAction;
import app.dispatch.MainThread;
import callback.ResultListener;
import okhttp3.ConnectionPool;
import session.SessionStore;
import v2.Binding;

public class Wrapper implements gd_2, w80, c50, sk1, nj0, wi0, v80, te0, ResultListener, l61, v61 {
    /**
     * Created lazily by getInstance as kind 0, so its payload is an ArrayList.
     */
    public static Wrapper instance;
    @Override public void g(View view) {}
    // Selects which behaviour this instance provides; set by the constructor.
    public int kind;
    /**
     * Its type depends on kind, for example Context for 9, gd_2[] for 3, a qe_2 buffer for 23 and
     * a ConnectionPool for 25; methods cast it without checking.
     */
    public Object payload;

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized Wrapper getInstance() {
        if (instance == null) {
            instance = new Wrapper(0);
        }
        return instance;
    }

    public Wrapper(int i) {
        this.kind = i;
        switch (i) {
            // Kind 2 starts with a null payload; k(result) fills it later.
            case 2: return;
            case 23: {
                // parseId3Tag uses this buffer; it is created with capacity 10, the size of an ID3
                // tag header.
                this.payload = new qe_2(10, 1);
                return;
            }
            case 25: {
                // Defaults are at most 5 idle connections, each kept for 5 minutes.
                this.payload = new ConnectionPool(5, 5L, TimeUnit.MINUTES);
                return;
            }
            default: {
                // Kind 0 and every other code without its own case get an empty ArrayList.
                this.payload = new ArrayList();
                return;
            }
        }
    }

    @Override
    public void zza_3() {
        switch (this.kind) {
            case 4: {
                p00 source = (p00) this.payload;
                hw first = (hw) source.b;
                gw second = (gw) source.c;
                uv third = (uv) source.d_4;
                // The delayed action receives the three parts of the p00 payload and runs on the
                // main-thread handler 10000 ms (ten seconds) later.
                MainThread.handler.postDelayed(new DelayedAction(first, second, third), 10000L);
                return;
            }
            // Any other kind must hold a b50 payload, as kind 5 does; that callback gets the
            // engine error.
            default: {
                ((b50) this.payload).b(new kw("Cannot get Javascript Engine"));
                return;
            }
        }
    }

    @Override
    public void k(Object result) {
        switch (this.kind) {
            case 2: {
                // Kind 2 replaces its payload with the result.
                this.payload = result;
                return;
            }
            case 6: {
                // Kind 6 removes its bl1 payload from the shared collection z20.l; q does the
                // same, so the entry goes whether the call succeeds or fails.
                z20.l.remove((bl1) this.payload);
                return;
            }
            case 8: {
                ((mf0) this.payload).f.e0(true);
                // Kind 8 passes true here; q passes false for the same target.
                return;
            }
            default: {
                // The default branch expects a vt0 payload (kind 12) and an f81 result; other
                // types throw ClassCastException.
                f81 value = (f81) result;
                ((vt0) this.payload).g.V(value);
                return;
            }
        }
    }

    @Override
    public void a(boolean loaded) {
        // Only a kind-11 instance holds an ah_2 payload; for other kinds this cast fails.
        ah_2 loader = (ah_2) this.payload;
        if (loaded) {
            loader.a(loader.c);
        } else {
            // On failure the loader gets an error with code 1 in place of its own field c.
            loader.b(new fy0(1, "Image Web View failed to load."));
        }
    }

    @Override
    public void q(Throwable th) {
        switch (this.kind) {
            case 6: {
                z20.l.remove((bl1) this.payload);
                return;
            }
            case 8: {
                ((mf0) this.payload).f.e0(false);
                return;
            }
            // The Throwable is ignored; the vt0 payload is only told f(true).
            default: {
                ((vt0) this.payload).h.f(true);
                return;
            }
        }
    }

    /**
     * Hands the payload to target. Kinds 9, 10 and 15 pass it directly; every other kind must be 19,
     * so that the ea1 entry can be split into its two fields.
     */
    @Override
    public void f_5(Object target) {
        Context context;
        switch (this.kind) {
            case 9: {
                context = (Context) this.payload;
                ((ch0) target).t(context);
                return;
            }
            case 10: {
                zzbew error = (zzbew) this.payload;
                ((k01) target).b0(error);
                return;
            }
            case 15: {
                zzbfk settings = (zzbfk) this.payload;
                ((an) target).b5(settings);
                return;
            }
            default: {
                // Kind 19 stores an ea1, whose two fields go to q as separate arguments.
                ea1 entry = (ea1) this.payload;
                qa1 receiver = (qa1) target;
                Object first = entry.a;
                String label = entry.b;
                receiver.q((ma1) first, label);
                return;
            }
        }
    }

    public Wrapper(Context context) {
        this.kind = 9;
        this.payload = context;
    }

    /**
     * Needs a kind-14 el0 payload; the method reference dk_2::m0 is handed to K0 on the result of
     * a().
     */
    @Override
    public void c() {
        ((el0) this.payload).a().K0(dk_2::m0);
    }

    /**
     * Needs a kind-14 el0 payload; zza runs on b() first, then on e().
     */
    @Override
    public void d() {
        ((el0) this.payload).b().zza();
        ((el0) this.payload).e().zza();
    }

    public Wrapper(com.google.android.gms.internal.ads.l_2 source) {
        this.kind = 22;
        this.payload = source;
    }

    public Wrapper(ah_2 loader) {
        this.kind = 11;
        this.payload = loader;
    }

    public Wrapper(zzbew error) {
        this.kind = 10;
        this.payload = error;
    }

    public Wrapper(zzbfk settings) {
        this.kind = 15;
        this.payload = settings;
    }

    public Wrapper(p00 source) {
        this.kind = 4;
        this.payload = source;
    }

    public Wrapper(b50 callback) {
        this.kind = 5;
        this.payload = callback;
    }

    public Wrapper(o70 owner) {
        this.kind = 7;
        this.payload = owner;
    }

    public Wrapper(mf0 target) {
        this.kind = 8;
        this.payload = target;
    }

    public Wrapper(el0 target) {
        this.kind = 14;
        this.payload = target;
    }

    public Wrapper(vt0 target) {
        this.kind = 12;
        this.payload = target;
    }

    public Wrapper(k51 factory) {
        this.kind = 16;
        this.payload = factory;
    }

    public Wrapper(w61 target) {
        this.kind = 17;
        this.payload = target;
    }

    public Wrapper(t71 factory) {
        this.kind = 18;
        this.payload = factory;
    }

    public Wrapper(q81 source) {
        this.kind = 13;
        this.payload = source;
    }

    public Wrapper(ea1 entry) {
        this.kind = 19;
        this.payload = entry;
    }

    public Wrapper(bl1 target) {
        this.kind = 6;
        this.payload = target;
    }

    public Wrapper(SessionStore store) {
        this.kind = 20;
        this.payload = store;
    }

    public Wrapper(gd_2[] loaders) {
        this.kind = 3;
        this.payload = loaders;
    }

    public Wrapper(Context context, Wrapper wrapper, byte[] bytes) {
        this.kind = 21;
        this.payload = new zz1(context, wrapper, null);
    }

    public Wrapper(Binding binding) {
        this.kind = 1;
        this.payload = binding;
    }

    public Wrapper(int maxIdle, long keepAlive, TimeUnit unit) {
        this.kind = 25;
        this.payload = new ConnectionPool(maxIdle, keepAlive, unit);
    }

    /**
     * Reports the smallest position among kind-3 loaders, ignoring any that return Long.MIN_VALUE;
     * for example {500, MIN_VALUE, 300} yields 300.
     */
    @Override
    public long zza_2() {
        long smallest = Long.MAX_VALUE;
        for (gd_2 loader : (gd_2[]) this.payload) {
            long next = loader.zza_2();
            if (next != Long.MIN_VALUE) {
                smallest = Math.min(smallest, next);
            }
        }
        // Long.MAX_VALUE left untouched means no loader gave a value (or the array is empty), so
        // Long.MIN_VALUE is returned instead.
        return smallest == Long.MAX_VALUE ? Long.MIN_VALUE : smallest;
    }

    /**
     * Repeatedly advances the loaders sitting at the current minimum and returns true if any l
     * call reported progress.
     */
    @Override
    public boolean l(long position) {
        boolean advanced = false;
        boolean progressed;
        do {
            // The minimum is recomputed each pass, because the previous pass can change what the
            // loaders report.
            long next = zza_2();
            long end = Long.MIN_VALUE;
            if (next != end) {
                progressed = false;
                for (gd_2 loader : (gd_2[]) this.payload) {
                    // Only loaders exactly at the minimum are asked; for example with positions
                    // 300 and 500 only the first is called, and the loop repeats while a call
                    // returns true.
                    if (loader.zza_2() == next) {
                        progressed |= loader.l(position);
                    }
                }
                advanced |= progressed;
            } else {
                // When every loader reports Long.MIN_VALUE the loop ends with what was achieved so
                // far.
                return advanced;
            }
        } while (progressed);
        return advanced;
    }

    /**
     * Needs a kind-13 q81 payload.
     */
    @Override
    public fn zza() throws l81 {
        q81 source = (q81) this.payload;
        // A null payload throws NullPointerException here, outside the try, so that case is not
        // wrapped.
        Objects.requireNonNull(source);
        try {
            return source.a.e();
        } catch (Throwable th) {
            // Any Throwable from e() reaches callers only as the checked l81.
            throw new l81(th);
        }
    }

    public Wrapper(Field field) {
        this.kind = 24;
        this.payload = field;
    }

    /**
     * Needs a kind-23 payload (the qe_2 buffer). Walks back-to-back ID3 tags at the start of input
     * and decodes the first one whose header and frames validate. Other tags are passed over, and
     * the offset of every tag is summed.
     */
    public zzdd parseId3Tag(z82 input, oa2 framePredicate) throws IOException {
        int offset = 0;
        zzdd result = null;
        while (true) {
            try {
                ((u82) input).i(((qe_2) this.payload).b, 0, 10, false);
            } catch (EOFException e) {
                // Running out of input while filling the ten-byte header ends the scan normally.
                break;
            }
            ((qe_2) this.payload).f(0);
            // 4801587 is 0x494433, the "ID3" marker.
            if (((qe_2) this.payload).u() != 4801587) {
                // Bytes that are not an ID3 header end the scan; they are not consumed into
                // offset.
                break;
            }
            ((qe_2) this.payload).g(3);
            // The declared size plus the ten header bytes; for example, a declared size of 1000
            // gives a tagLength of 1010.
            int tagLength = ((qe_2) this.payload).r() + 10;
            // result stays null until a tag decodes, so if the first tag fails validation the next
            // ID3 tag is tried.
            if (result == null) {
                byte[] tagData = new byte[tagLength];
                // The ten header bytes already in the buffer are copied so that tagData holds the
                // whole tag, and the input call fills positions 10 to tagLength - 1.
                System.arraycopy(((qe_2) this.payload).b, 0, tagData, 0, 10);
                ((u82) input).i(tagData, 10, tagLength - 10, false);
                qe_2 tag = new qe_2(tagData, tagLength);
                pa2 header = null;
                headerCheck: {
                    // A tag shorter than its ten-byte header is rejected and header stays null.
                    if (tag.i() < 10) {
                        Log.w("Id3Decoder", "Data too short to be an ID3 tag");
                        break headerCheck;
                    }
                    int marker = tag.u();
                    if (marker != 4801587) {
                        Log.w("Id3Decoder", "Unexpected first three bytes of ID3 tag header: 0x"
                                + String.format("%06X", Integer.valueOf(marker)));
                        break headerCheck;
                    }
                    int majorVersion = tag.s();
                    tag.g(1);
                    int flags = tag.s();
                    int size = tag.r();
                    if (majorVersion == 2) {
                        // In ID3 version 2, flag 0x40 marks compression, which this decoder does
                        // not handle.
                        if ((flags & 0x40) != 0) {
                            Log.w("Id3Decoder", "Skipped ID3 tag with majorVersion=2 and undefined compression scheme");
                            break headerCheck;
                        }
                    } else if (majorVersion == 3) {
                        // In version 3, flag 0x40 marks an extended header; its size value
                        // excludes its own 4 size bytes, so 4 more are subtracted.
                        if ((flags & 0x40) != 0) {
                            int extendedHeaderSize = tag.m();
                            tag.g(extendedHeaderSize);
                            size -= extendedHeaderSize + 4;
                        }
                    } else if (majorVersion == 4) {
                        // In version 4 the extended-header size includes its own 4 bytes, so only
                        // size - 4 more bytes are skipped.
                        if ((flags & 0x40) != 0) {
                            int extendedHeaderSize = tag.r();
                            tag.g(extendedHeaderSize - 4);
                            size -= extendedHeaderSize;
                        }
                        // Flag 0x10 marks a ten-byte footer, which is not frame data.
                        if ((flags & 0x10) != 0) {
                            size -= 10;
                        }
                    } else {
                        StringBuilder sb = new StringBuilder(57);
                        sb.append("Skipped ID3 tag with unsupported majorVersion=");
                        sb.append(majorVersion);
                        Log.w("Id3Decoder", sb.toString());
                        break headerCheck;
                    }
                    // The whole-tag flag 0x80 is honoured only below version 4.
                    boolean unsynchronized = majorVersion < 4 && (flags & 0x80) != 0;
                    header = new pa2(majorVersion, unsynchronized, size);
                }
                ArrayList frames = new ArrayList();
                if (header != null) {
                    int start = tag.k();
                    // Version 2 frames have 6-byte headers; versions 3 and 4 have 10-byte headers.
                    int frameHeaderSize = header.a == 2 ? 6 : 10;
                    int framesSize = header.c;
                    if (header.b) {
                        // When the whole-tag flag was set, framesSize is recomputed by qa2.d from
                        // the tag data.
                        framesSize = qa2.d(tag, framesSize);
                    }
                    // e gets start plus framesSize, so the bound counts from the current position
                    // k(), not from the start of the tag.
                    tag.e(framesSize + start);
                    boolean unsignedIntFrameSizeHack = true;
                    parseFrames: {
                        // Validation first tries the declared version. For version 4 only, a
                        // second attempt runs with the last flag set. unsignedIntFrameSizeHack records
                        // which attempt passed and is handed to every frame decode.
                        if (!qa2.i(tag, header.a, frameHeaderSize, false)) {
                            if (header.a != 4 || !qa2.i(tag, 4, frameHeaderSize, true)) {
                                StringBuilder sb = new StringBuilder(56);
                                sb.append("Failed to validate ID3 tag with majorVersion=");
                                sb.append(header.a);
                                Log.w("Id3Decoder", sb.toString());
                                // After a validation failure, no frames are kept from this tag.
                                result = null;
                                break parseFrames;
                            }
                        } else {
                            unsignedIntFrameSizeHack = false;
                        }
                        // Decoding continues while at least one frame header's worth of bytes
                        // remains; frames for which e returns null are dropped.
                        while (tag.i() >= frameHeaderSize) {
                            zzzu frame = qa2.e(header.a, tag, unsignedIntFrameSizeHack, frameHeaderSize, framePredicate);
                            if (frame != null) {
                                frames.add(frame);
                            }
                        }
                        // A tag that validates but yields no frames still produces a non-null
                        // result with an empty list.
                        result = new zzdd(frames);
                    }
                }
            } else {
                ((u82) input).n(tagLength - 10, false);
            }
            // Every tag is counted, whether it was decoded or passed over; tags of 1010 and 500
            // bytes give an offset of 1510.
            offset += tagLength;
        }
        // The final n call gets the total length of all the leading tags.
        input.h();
        ((u82) input).n(offset, false);
        return result;
    }

    /**
     * Kind 16 uses its k51 payload; any other kind must hold a t71, as kind 18 does.
     */
    public zf0 createLoader(u61 request) {
        switch (this.kind) {
            case 16: {
                return ((k51) this.payload).c(request);
            }
            default: {
                return ((t71) this.payload).b(request);
            }
        }
    }

    /**
     * Needs a kind-7 o70 payload, whose field c supplies the Context for both renderers. The array
     * always has two entries, in the order audio, then video.
     */
    public wz1[] createRenderers(Handler handler, i82 videoListener, f12 audioListener, s52 textOutput, u32 metadataOutput) {
        o70 owner = (o70) this.payload;
        Context context = owner.c;
        int level = g32.a;
        f32 selector = f32.b;
        a12[] processors = new a12[0];
        // The audio sink gets an empty a12 array.
        w12 audioSink = new w12(processors, false);
        z22 config = z22.w;
        z12 audioRenderer = new z12(context, config, selector, handler, audioListener, audioSink);
        Context context2 = owner.c;
        return new wz1[]{audioRenderer, new z72(context2, config, selector, handler, videoListener)};
    }

    /**
     * Needs a kind-20 SessionStore. The new session is registered before it is resolved, and the
     * resolved value is cast back to gv1.
     */
    public gv1 resolveSession(dt1 request) {
        gv1 session = ((SessionStore) this.payload).create(request);
        ((SessionStore) this.payload).register(session);
        return (gv1) ((SessionStore) this.payload).resolve(session);
    }
}
