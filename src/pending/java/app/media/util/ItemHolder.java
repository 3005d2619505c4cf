/*
 * Bundles unrelated jobs behind three untyped slots: primary, secondary and extra. Whichever
 * constructor ran fixes what the slots hold and records it in kind. Each method assumes one layout
 * and casts the slots without checking kind. computeCmac and initSubkeys use the AES key and
 * subkeys of kind 12, and probeExtractors uses the extractor factory of kind 10. buildTimeline
 * uses the lists and GroupMap of kind 4, transform uses the pool and transformers of kind 3, and
 * bindArguments uses the ResultHolder of kind 2. Using a holder built for another layout is not
 * guarded and can end in a cast error.
 */
package app.media.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import ads.AdRequest;
import app.util.StringUtils;
import app.util.crypto.CryptoUtil;
import bitmap.BitmapResource;
import categories.Category;
import checks.Intrinsics;
import config.Configuration2;
import decode.ResourceDecoder;
import drawables.BitmapHolder;
import engine.Resource;
import events.EventListener;
import extractor.DefaultExtractorInput;
import extractor.Extractor;
import extractor.ExtractorOutput;
import extractor.ExtractorsFactory;
import extractor.SeekMap;
import fragments.FragmentHost;
import grouping.GroupMap;
import items.ListItem;
import listeners.SessionListener;
import load.Options;
import media.MediaCallback;
import mediation.Callback;
import parsing.ParserException;
import player.IoException;
import pool.BitmapPool;
import results.ResultHolder;
import security.CipherFactory;
import security.KeyChecks;
import sessions.Session;
import sorting.TimeComparator;
import transcode.ImageTransformer;
import upstream.AssetDataSource;
import upstream.ContentDataSource;
import upstream.DataSource;
import upstream.DataSourceException;
import upstream.FileDataSource;
import upstream.RawResourceDataSource;
import upstream.UdpDataSource;
import util.Assertions;
import util.Util;

import com.fenvaro.lib.photos.editor.widget.BorderImageView;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem;
import com.google.ads.mediation.customevent.CustomEventAdapter;
import com.google.android.gms.internal.ads.dr1;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.fenvaro.android.xmlparser.widget.view.MarqueeTextView;

public class ItemHolder implements ImageTransformer, MediaCallback, com.google.android.exoplayer2.source.l_2, ResourceDecoder, EventListener {
    // tells which constructor built this instance and so what the slots hold
    public final int kind;
    /**
     * Slot contents by kind (primary / secondary / extra): 2 is ResultHolder / null / optional
     * object; 3 is BitmapPool / bitmap transformer / transformer for other drawables; 4 is merged
     * item list / sorted headers / GroupMap; 10 is ExtractorsFactory / chosen Extractor / current
     * input; 12 is SecretKeySpec / first subkey / second subkey. Most other kinds store their
     * arguments as given.
     */
    public Object primary;
    public Object secondary;
    public Object extra;

    /**
     * Leaves secondary null and extra null, so bindArguments on an instance built this way returns
     * null.
     */
    public ItemHolder() {
        this.kind = 2;
        this.primary = new ResultHolder();
        this.extra = null;
    }

    // 0
    public ItemHolder(Class clz, Configuration2 models) {
        this.kind = 0;
        this.primary = clz;
        this.secondary = models;
        // extra caches models.value at construction, so a later change to that field is not seen
        // here; a null models throws.
        this.extra = models.value;
    }

    // 1
    public ItemHolder(ViewPager2 viewPager2, androidx.viewpager2.widget.e_2 helper, RecyclerView recyclerView) {
        this.kind = 1;
        this.primary = viewPager2;
        this.secondary = helper;
        this.extra = recyclerView;
    }

    /**
     * Leaves secondary and extra null; probeExtractors reads a null secondary as no extractor
     * chosen yet and fills extra with the input it builds.
     */
    public ItemHolder(ExtractorsFactory extractorsFactory) {
        this.kind = 10;
        this.primary = extractorsFactory;
    }

    // 2
    public ItemHolder(Object factory) {
        this();
        this.extra = factory;
    }

    // 3
    public ItemHolder(BitmapPool bitmapPool, ImageTransformer imageTransformer, ImageTransformer imageTransformer2) {
        // transform wraps bitmaps with the pool in primary, hands BitmapDrawable results to
        // secondary and hands BitmapHolder resources to extra.
        this.kind = 3;
        this.primary = bitmapPool;
        this.secondary = imageTransformer;
        this.extra = imageTransformer2;
    }

    /**
     * Both lists are copied into a new list, images first and then videos, so later adds or
     * removals on the argument lists do not reach the holder; the empty header list and empty
     * GroupMap are filled by buildTimeline.
     */
    public ItemHolder(List list, List list2) {
        this.kind = 4;
        Intrinsics.checkNotNullParameter(list, "mImageItems");
        Intrinsics.checkNotNullParameter(list2, "mVideoItems");
        this.primary = new ArrayList();
        this.secondary = new ArrayList();
        this.extra = new GroupMap<>();
        ((List) this.primary).addAll(list);
        ((List) this.primary).addAll(list2);
    }

    public ItemHolder(LinearLayout linearLayout, AppCompatImageView appCompatImageView, MarqueeTextView marqueeTextView) {
        this.kind = 5;
        this.primary = linearLayout;
        this.secondary = appCompatImageView;
        this.extra = marqueeTextView;
    }

    // 6
    public ItemHolder(CardView cardView, CardView cardView2, AppCompatImageView appCompatImageView) {
        this.kind = 6;
        this.primary = cardView;
        this.secondary = cardView2;
        this.extra = appCompatImageView;
    }

    // 7
    public ItemHolder(FrameLayout frameLayout, AppCompatImageView appCompatImageView, AppCompatTextView appCompatTextView) {
        this.kind = 7;
        this.primary = frameLayout;
        this.secondary = appCompatImageView;
        this.extra = appCompatTextView;
    }

    // 8
    public ItemHolder(FrameLayout frameLayout, BorderImageView borderImageView, AppCompatTextView appCompatTextView) {
        this.kind = 8;
        this.primary = frameLayout;
        this.secondary = borderImageView;
        this.extra = appCompatTextView;
    }

    // 9
    public ItemHolder(CustomEventAdapter customEventAdapter, CustomEventAdapter customEventAdapter2, Callback callback) {
        // The first adapter goes to extra and the second to primary, with the callback in
        // secondary; kind 11 uses the same order.
        this.kind = 9;
        this.extra = customEventAdapter;
        this.primary = customEventAdapter2;
        this.secondary = callback;
    }

    // 11
    public ItemHolder(com.google.android.gms.ads.mediation.customevent.CustomEventAdapter customEventAdapter,
            com.google.android.gms.ads.mediation.customevent.CustomEventAdapter customEventAdapter2, AdRequest adRequest) {
        this.kind = 11;
        this.extra = customEventAdapter;
        this.primary = customEventAdapter2;
        this.secondary = adRequest;
    }

    // 12
    public ItemHolder(byte[] key)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The key length is checked before the key is wrapped; primary must be set before
        // initSubkeys runs because it reads the key from there.
        this.kind = 12;
        KeyChecks.validateAesKeySize(key.length);
        this.primary = new SecretKeySpec(key, "AES");
        initSubkeys();
    }

    /**
     * Needs the AES key in primary. secondary gets dr1.d applied to the cipher output, and extra
     * gets dr1.d applied again to that subkey; computeCmac reads both, so it must not run first.
     */
    public void initSubkeys()
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c = CipherFactory.CIPHER.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, (SecretKey) this.primary);
        // both subkeys are derived from the encryption of a zero block
        byte[] fill = new byte[16];
        byte[] cipherText = c.doFinal(fill);

        byte[] k1 = dr1.d(cipherText);
        this.secondary = k1;
        this.extra = dr1.d(k1);
    }

    // 13
    public ItemHolder(String itemName, List categories) {
        // secondary is a new list holding each category's value, in the same order as the
        // categories kept in primary; a null element throws when its value is read.
        this.kind = 13;
        this.extra = itemName;
        this.primary = categories;
        this.secondary = new ArrayList<>();
        for (Category c : (List<Category>) this.primary) {
            ((List) this.secondary).add(c.value);
        }
    }

    public ItemHolder(FragmentHost fragmentHost, List dataList, ItemHolder objHolder) {
        // extra holds another ItemHolder, so two holders can be chained; the argument list is
        // stored as given, not copied.
        this.kind = 14;
        Intrinsics.checkNotNullParameter(dataList, "arguments");
        this.primary = fragmentHost;
        this.secondary = dataList;
        this.extra = objHolder;
    }

    public ItemHolder(Session session, SessionListener sessionListener) {
        // extra starts as an empty ConcurrentHashMap, which allows concurrent readers and writers.
        this.kind = 15;
        this.primary = session;
        this.secondary = sessionListener;
        this.extra = new ConcurrentHashMap();
    }

    /**
     * Chains the message blocks through AES in CBC fashion, with a subkey mixed into the last
     * block, and returns the first outputLength bytes of the final block. A length above 16 is
     * rejected; a negative length makes Arrays.copyOf throw.
     */
    @Override
    public byte[] computeCmac(byte[] message, int outputLength)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        if (outputLength > 16) {
            throw new InvalidAlgorithmParameterException("outputLength too large, max is 16 bytes");
        }
        Cipher c = CipherFactory.CIPHER.getInstance("AES/ECB/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, (SecretKey) this.primary);

        // The block count is at least 1, so an empty message still yields one last block. For
        // example, 20 bytes gives ceil(1.25) = 2 blocks, 32 bytes gives 2 and 0 bytes gives 1.
        int numBlocks = (int) Math.max(1, Math.ceil((double) message.length / (double) 16));
        byte[] lastBlock;
        // True only for a positive multiple of 16; for 0 bytes, 16 != 0, so an empty message takes
        // the partial branch.
        boolean lastBlockComplete = (numBlocks * 16 == message.length);

        if (lastBlockComplete) {
            // A full last block is XORed with the subkey in secondary, reading the message from
            // offset 16 * (numBlocks - 1); for 32 bytes that is bytes 16 to 31.
            lastBlock = CryptoUtil.xorBytesRange(
                    message,
                    16 * (numBlocks - 1),
                    (byte[]) this.secondary,
                    0,
                    16
            );
        } else {
            // The partial tail goes through dr1.c and is then XORed with the subkey in extra. For
            // a 20-byte message the tail is bytes 16 to 19; for an empty message it is an empty
            // array.
            byte[] unpadded = Arrays.copyOfRange(message, 16 * (numBlocks - 1), message.length);
            lastBlock = dr1.c(unpadded);
            lastBlock = CryptoUtil.xorBytes(lastBlock, (byte[]) this.extra);
        }

        // The chaining value starts as a zero block. Every block but the last is XORed into it and
        // encrypted in order, so a 20-byte message runs the loop once, over bytes 0 to 15.
        byte[] prevIter = new byte[16];

        for (int i = 0; i < numBlocks - 1; i++) {
            byte[] blockXor = CryptoUtil.xorBytesRange(prevIter, 0, message, i * 16, 16);
            prevIter = c.doFinal(blockXor);
        }

        // The prepared last block is folded into the chain and encrypted once more; only the first
        // outputLength bytes are returned.
        prevIter = CryptoUtil.xorBytes(lastBlock, prevIter);

        return Arrays.copyOf(c.doFinal(prevIter), outputLength);
    }

    /**
     * The case 7 label shares the default branch, so primary is cast to FrameLayout whatever the
     * kind; only kinds 7 and 8 store one there.
     */
    public FrameLayout getFrame() {
        switch (this.kind) {
            case 7:
            default:
                return (FrameLayout) this.primary;
        }
    }

    /**
     * Returns the position reported by the object in extra, or -1 while extra is still null.
     */
    public long getLength() {
        SeekMap seekMap = (SeekMap) this.extra;
        return seekMap != null ? seekMap.getPosition() : -1L;
    }

    /**
     * Ignores its argument and returns extra: null after the no-argument constructor, or the
     * object given to the one-argument constructor.
     */
    public Object resolve(ResultHolder resultHolder) {
        return this.extra;
    }

    /**
     * Only obj and obj2 are stored; the five floats are ignored. The ResultHolder in primary is
     * shared, so each call overwrites the previous pair.
     */
    public Object bindArguments(float f, float f2, Object obj, Object obj2, float f3, float f4, float f5) {
        ResultHolder holder = (ResultHolder) this.primary;
        holder.first = obj;
        holder.second = obj2;
        return this.resolve(holder);
    }

    /**
     * Each call opens a DefaultExtractorInput over dataSource from position j with length j2 and
     * keeps it in extra. Only the first call chooses an extractor into secondary and initialises
     * it; later calls replace the input and return before init.
     */
    public void probeExtractors(
            DataSource dataSource,
            Uri uri,
            Map<String, List<String>> map,
            long j,
            long j2,
            ExtractorOutput extractorOutput) throws AssetDataSource.AssetDataSourceException,
            UdpDataSource.UdpDataSourceException, ContentDataSource.ContentDataSourceException,
            RawResourceDataSource.RawResourceDataSourceException, FileDataSource.FileDataSourceException,
            DataSourceException, InterruptedIOException, IoException {
        DefaultExtractorInput defaultExtractorInput = new DefaultExtractorInput(dataSource, j, j2);
        this.extra = defaultExtractorInput;
        if ((Extractor) this.secondary != null) {
            return;
        }
        Extractor[] extractors = ((ExtractorsFactory) this.primary).createExtractors(uri, map);
        int length = extractors.length;
        // A lone extractor is taken without sniffing, so it is initialised even if it cannot read
        // the stream.
        if (length == 1) {
            this.secondary = extractors[0];
        } else {
            // try each extractor until one recognises the stream, rewinding the peek position after each try
            int i = 0;
            while (i < length) {
                Extractor extractor = extractors[i];

                boolean sniffSuccess;
                try {
                    sniffSuccess = extractor.sniff(defaultExtractorInput);
                } catch (EOFException eof) {
                    // Running out of data while sniffing counts as no match, and the next
                    // extractor is tried.
                    sniffSuccess = false;
                } catch (Throwable e) {
                    // Any other failure asserts that the read position is still j, clears the peek
                    // offset and rethrows; if the position moved, checkState throws in place of
                    // the original error.
                    Assertions.checkState((Extractor) this.secondary != null || defaultExtractorInput.position == j);
                    defaultExtractorInput.peekBufferPosition = 0;
                    throw e;
                }

                if (sniffSuccess) {
                    this.secondary = extractor;
                    // Setting peekBufferPosition to 0 discards what sniffing peeked, so the chosen
                    // extractor starts reading at j.
                    defaultExtractorInput.peekBufferPosition = 0;
                    break;
                }
                Assertions.checkState((Extractor) this.secondary != null || defaultExtractorInput.position == j);
                defaultExtractorInput.peekBufferPosition = 0;
                ++i;
            }

            // Nothing matched: the message lists every extractor's simple class name joined by ",
            // ", and a ParserException carrying the uri is thrown.
            if ((Extractor) this.secondary == null) {
                int sdkInt = Util.SDK_INT;
                StringBuilder sb = new StringBuilder();

                for (int i4 = 0; i4 < extractors.length; ++i4) {
                    sb.append(extractors[i4].getClass().getSimpleName());
                    if (i4 < extractors.length - 1)
                        sb.append(", ");
                }

                String extrStr = sb.toString();
                int capacity = StringUtils.capacity(extrStr, 58);

                String message = new StringBuilder(capacity)
                        .append("None of the available extractors (")
                        .append(extrStr)
                        .append(") could read the stream.")
                        .toString();
                // A null uri throws NullPointerException here instead of ParserException.
                Objects.requireNonNull(uri);
                throw new ParserException(message, uri);
            }
        }

        ((Extractor) this.secondary).init(extractorOutput);
    }

    // groups the items by their date key, then returns each group header followed by its items
    public List<ListItem> buildTimeline(int type) {
        // secondary and the GroupMap in extra are never cleared, so repeated calls add to earlier
        // groups; items comparing equal to stored ones are skipped.
        List timelineList = new ArrayList();
        final TimeComparator timeComparator = TimeComparator.INSTANCE;
        for (int i = 0; i < ((List) primary).size(); i++) {
            MediaItem saveMedia = (MediaItem) ((List) primary).get(i);
            String timeFormat;
            // type 0 keys by recent key, 1 by month key and any other value by day key; an item
            // whose key is null is left out.
            if (type == 0) {
                timeFormat = saveMedia.getRecentKey();
            } else if (type == 1) {
                timeFormat = saveMedia.getMonthKey();
            } else {
                timeFormat = saveMedia.getDayKey();
            }
            if (timeFormat == null) {
                continue;
            }
            List mediaItems = ((GroupMap) extra).get(timeFormat);
            // An empty group is read as an unseen key. The first item starts the group, and a
            // header built from it is inserted into the sorted header list.
            if (mediaItems.isEmpty()) {
                ((GroupMap) extra).put(timeFormat, saveMedia);
                TimeLineGroupItem timeLineGroupItem = new TimeLineGroupItem(saveMedia);
                // When the header is absent, binarySearch returns -(insertion point) - 1, so
                // abs(index) - 1 is the insertion point; for example, -3 inserts at 2. An equal
                // header is not added twice.
                int index = Collections.binarySearch((List) secondary, timeLineGroupItem, timeComparator);
                if (index < 0)
                    ((List) secondary).add(Math.abs(index) - 1, timeLineGroupItem);
            } else {
                // Later items are inserted in MediaItem.COMPARATOR order; an item equal to one
                // already in the group is dropped.
                int index2 = Collections.binarySearch(mediaItems, saveMedia, MediaItem.COMPARATOR);
                if (index2 < 0)
                    mediaItems.add(Math.abs(index2) - 1, saveMedia);
            }
        }
        // count2 counts the items of all earlier groups. Group index3's header lands at flat index
        // index3 + count2, and each of its items is given the index just after it. Example: groups
        // of 3 and 2 put headers at 0 and 4 and give items 1 and 5.
        int count2 = 0;
        for (int index3 = 0, size2 = ((List) secondary).size(); index3 < size2; index3++) {
            TimeLineGroupItem timeLineGroupItem2 = (TimeLineGroupItem) ((List) secondary).get(index3);
            timeLineGroupItem2.groupType = type;
            String key;
            if (type == 0) {
                key = timeLineGroupItem2.getRecentKey();
            } else if (type == 1) {
                key = timeLineGroupItem2.getMonthKey();
            } else {
                key = timeLineGroupItem2.getDayKey();
            }
            List saveMedia2 = ((GroupMap) extra).get(key);
            // The key is read back from the header, so the group must exist under that same key; a
            // null result fails this check.
            Intrinsics.checkNotNullExpressionValue(saveMedia2, "mClassifiedList.get(key)");
            Iterator it2 = saveMedia2.iterator();
            while (it2.hasNext()) {
                ((MediaItem) it2.next()).listPosition = index3 + 1 + count2;
            }
            timeLineGroupItem2.childCount = saveMedia2.size();
            count2 += saveMedia2.size();
            timelineList.add(timeLineGroupItem2);
            timelineList.addAll(saveMedia2);
        }
        return timelineList;
    }

    /**
     * A BitmapDrawable's bitmap is wrapped with the pool in primary and passed to secondary. A
     * BitmapHolder resource goes to extra unchanged, and any other drawable gives null.
     */
    @Override
    public Resource<byte[]> transform(Resource<Drawable> resource, Options options) {
        Drawable drawable = resource.get();
        if (drawable instanceof BitmapDrawable) {
            return ((ImageTransformer) this.secondary).transform(BitmapResource.obtain(
                    ((BitmapDrawable) drawable).getBitmap(),
                    (BitmapPool) this.primary),
                    options);

        } else if (drawable instanceof BitmapHolder) {
            return ((ImageTransformer) this.extra).transform(resource, options);
        }
        return null;
    }
}
