/*
 * Gathers unrelated helpers behind four untyped fields (mediaSource, resolver, output and
 * pending), whose meaning depends on the constructor used and is recovered by casts. parseLayer is
 * static: it reads one layer object from a JsonReader into a LayerBase and uses instances of this
 * class only as holders for a text animator's four animatable values. The media methods copy or
 * move gallery items into an album folder. A batch method clears the shared lists, resolves a free
 * target name per item, and calls copyMediaItem or moveItem, which write the file and MediaStore
 * row and update MediaDao. Other methods use the fields as a list pool, a dependency graph for
 * depth-first sorting, or four Vector3 points for quadratic curve smoothing.
 */
package app.evnenix;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import ae.calvolor.AeComposition;
import animatable.AnimatableFloat;
import animatable.AnimatablePath;
import animatable.AnimatablePoint;
import animatable.AnimatableShape;
import animatable.AnimatableTransform;
import animatable.TextDocument;
import app.media.data.MediaRepository;
import app.media.data.MediaStoreObserver;
import app.media.data.SyncCallback;
import app.media.util.MediaUtilsKt;
import app.time.FileNameUtils;
import app.time.FileUtils;
import app.util.FilterFactory;
import app.util3.MediaStoreWriter;
import app.util3.StorageHelper;
import com.fenvaro.photos.gallery.data.bean.AlbumItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem;
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem;
import com.fenvaro.photos.gallery.data.bean.ImageItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.bean.VideoItem;
import com.google.android.gms.internal.ads.dr1;
import com.lansosdk.box.LSOLog;

import data.dao.MediaDao;

import factory.ShapeFactory;
import factory.TextFactory;

import geometry.Vector3;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import layer.LayerBase;
import layer.LayerType;
import layer.MatteMode;

import model.MaskMode;
import model.MaskProperty;
import model.Shape;

import net.fenvaro.android.xmlparser.widget.view.MarqueeTextView;

import parser.ParserUtils;

import util.Keyframe;
import util.ScaleUtils;

/**
 * 合并的辅助类：图层 JSON 解析、媒体复制与移动、曲线平滑及依赖图排序。
 */
public class MediaItemManager {

    /**
     * Shared instance created lazily by getInstance; it holds the fields set by the Context and
     * executor constructor.
     */
    public static MediaItemManager instance;

    /**
     * Holds the MediaDao for the two- and three-argument media constructors, the list pool for
     * loadItems and reloadInto, and the curve's control point for variant 6. In text animator
     * holders it is the fill color.
     */
    public Object mediaSource;

    /**
     * ContentResolver for the media constructors. For variant 3 it is the graph map that
     * ensureNode fills and sortNode reads, mapping each node to an ArrayList of the nodes it
     * depends on. For variant 6 it is the curve end point.
     */
    public Object resolver;

    /**
     * In the two-argument media constructor it is the list that moveItem fills with new items. In
     * the three-argument one it is the repository the copy batches call insertItems on. For
     * variant 6 it is the latest raw sample.
     */
    public Object output;

    /**
     * Collects what a batch touched: new copies from copyMediaItem, and the originals replaced by
     * moveItem. For variant 6 it is the curve start point.
     */
    public Object pending;

    /**
     * parseLayer builds one of these per text layer from the first animator's fc, sc, sw and t
     * entries; any of the four is null when its key was absent.
     */
    public MediaItemManager(AnimatablePoint color,
                    AnimatablePoint strokeColor,
                    AnimatableFloat strokeWidth,
                    AnimatableFloat tracking) {
        mediaSource = color;
        resolver = strokeColor;
        output = strokeWidth;
        pending = tracking;
    }

    /**
     * 从 JSON 数据解析一个图层对象（用于动画解析阶段）。
     * <p>
     * 支持的字段解析包括：
     * <ul>
     *   <li>"ty" - 图层类型，不同类型对应不同 LayerType</li>
     *   <li>"ef" - 特效集合，支持识别高斯模糊、黑白效果等</li>
     *   <li>"ks" - 主要几何属性</li>
     *   <li>"ip" / "op" - 入出点（帧范围）</li>
     *   <li>"nm" - 名称</li>
     *   <li>"w" / "h" - 宽高</li>
     *   <li>"cl" - CSS 类名，用于标识 AI 图层等特殊情况</li>
     *   <li>"tt" - 遮罩模式</li>
     *   <li>"shapes" - 形状集合</li>
     *   <li>"masksProperties" - 图层遮罩定义（支持多遮罩）</li>
     *   <li>"refId" - 预合成或图片引用 ID</li>
     *   <li>"ind", "parent" - 图层索引及父子关系</li>
     *   <li>"sr", "st" - 图层拉伸 / 起始时间偏移</li>
     *   <li>"tm" - 时间重映射动画</li>
     *   <li>"t" - 文字图层定义</li>
     * </ul>
     *
     * <p>
     * 解析过程中，会根据入出点和拉伸值构建可见性关键帧（Keyframe）列表。
     * <br>
     * 若图层包含高斯模糊或黑白特效，会把读到的模糊关键帧添加到图层对象中。
     *
     * @param reader JSON 输入流
     * @param composition 目标动画合成对象，用于上下文依赖
     * @return 解析完成后的 {@link LayerBase} 图层对象
     * @throws IOException 当 JSON 解析失败时抛出
     */
    public static LayerBase parseLayer(JsonReader reader, AeComposition composition) throws IOException {
        // Both frames default to 0; an outFrame that still gives no positive end after stretching
        // is later replaced by the composition's end frame.
        float inFrame = 0f;
        float outFrame = 0f;
        AnimatableTransform transform = null;

        // Stays at the default matte unless a tt entry is read.
        int matte = MatteMode.defaultMatte;
        List<MaskProperty> masks = new ArrayList<>();
        List<Shape> shapeGroup = new ArrayList<>();
        String layerName = null;
        LayerType layerType = null;
        String refId = null;
        String cssClass = null;
        // Stays null unless the text block's animator array has at least one object.
        MediaItemManager textProperties = null;
        long layerId = 0;
        // parentId keeps -1 and layerId keeps 0 when their keys are absent.
        long parentId = -1;
        // Defaults to 1, so in and out frames pass through unchanged when there is no sr entry.
        float timeStretch = 1f;
        float startFrame = 0f;
        int solidWidth = 0;
        int solidHeight = 0;
        int solidStrokeWidth = 0;
        int solidShapeWidth = 0;
        int solidColor = 0;
        TextDocument textDocument = null;
        AnimatableFloat timeRemapping = null;
        // Either flag causes the blur keyframes in someKey to be attached to the returned layer.
        boolean hasGaussianBlur = false;
        boolean hasBlackWhiteSy = false;

        // Collects keyframes from every Blurriness parameter of every effect on this layer, in
        // reading order.
        List<Keyframe> someKey = new ArrayList<>();
        reader.beginObject();
        while (reader.hasNext()) {
            // Each case consumes exactly its own value and unknown keys are skipped, so the reader
            // stays on the next name.
            switch (reader.nextName()) {
                case "ks":
                    transform = ParserUtils.parseTransform(reader, composition);
                    break;
                case "nm": // name
                    layerName = reader.nextString();
                    break;
                case "ip":
                    inFrame = (float) reader.nextDouble();
                    break;
                case "op":
                    outFrame = (float) reader.nextDouble();
                    break;
                case "tt": // matte type
                    // mtype 0, 1 or 2 selects from MatteMode.byIndex(); 3 and above give NONE,
                    // e.g. 5 gives NONE.
                    int mtype = reader.nextInt();
                    matte = MatteMode.NONE;
                    if (mtype < 3){
                        matte = MatteMode.byIndex()[mtype];
                    }
                    break;
                case "ty": // layer type
                    int layerTypeIndex = reader.nextInt();
                    layerType = LayerType.Unknown;
                    // Indices below Unknown's ordinal select from the LayerType table; any other
                    // index stays Unknown.
                    if (layerTypeIndex < LayerType.Unknown.ordinal()){
                        layerType = LayerType.byIndex()[layerTypeIndex];
                    }
                    // Index 9 ends as Video whatever the table lookup gave.
                    if (layerTypeIndex == 9){
                        layerType = LayerType.Video;
                        LSOLog.d("parse json find video type");
                    }
                    break;
                case "ind": // layer id
                    layerId = reader.nextInt();
                    break;
                case "parent":
                    parentId = reader.nextInt();
                    break;
                case "refId":
                    refId = reader.nextString();
                    break;
                case "w":
                    // Sizes are multiplied by dpScale and truncated, e.g. 100 with a scale of 2.75
                    // gives 275, and 3 with a scale of 1.5 gives 4.
                    solidWidth = (int) (reader.nextInt() * ScaleUtils.dpScale());
                    break;
                case "h":
                    solidHeight = (int) (reader.nextInt() * ScaleUtils.dpScale());
                    break;
                case "cl":
                    // "ai" is used when converting vectors from Adobe Illustrator.
                    cssClass = reader.nextString();
                    break;
                case "ef":
                    // The effects array holds one object per effect. Inside each one, a nested ef
                    // array lists that effect's parameters, and mn names the effect.
                    reader.beginArray(); // "ef" 特效数组
                    List<String> unsupportedEffects = new ArrayList<>();
                    while (reader.hasNext()) {
                        reader.beginObject(); // 单个特效对象
                        while (reader.hasNext()) {
                            String name = reader.nextName();
                            switch (name) {
                                case "ef":

                                    reader.beginArray(); // "ef" 特效属性数组

                                    while (reader.hasNext()) {
                                        // 开始一个新的参数对象
                                        reader.beginObject();

                                        // Reset for each parameter object, so a Blurriness match
                                        // applies only to the v of that same parameter. nm has to
                                        // come before v, because a v read while the flag is still
                                        // false is skipped.
                                        boolean isTargetEffect = false;
                                        // 先读取参数名称 "nm"，判断是不是模糊度参数
                                        while (reader.hasNext()) {
                                            String paramName = reader.nextName();
                                            if (paramName.equals("nm")) {
                                                String name1 = reader.nextString(); // 读取参数的名称
                                                // Matches either the English parameter name or its
                                                // Chinese counterpart, anywhere in the name.
                                                if (name1 != null&&(name1.contains("Blurriness")||name1.contains("模糊度"))) {
                                                    Log.e("TAG", "-------找到高斯模糊: ");
                                                    isTargetEffect = true; // 找到了！
                                                    hasGaussianBlur = true;
                                                }
                                            } else if (paramName.equals("v") && isTargetEffect) {
                                                // 如果是我们的目标特效，并且现在遇到了 "v"
                                                reader.beginObject();
                                                while (reader.hasNext()) {
                                                    String keyName = reader.nextName();
                                                    if (keyName.equals("k")) {
                                                        // An array under k means animated keyframes;
                                                        // anything else is read as one static value.
                                                        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                                                            // 说明动画是关键帧形式的，是一个数组
                                                            reader.beginArray();
                                                            while (reader.hasNext()) {
                                                                boolean hasKeyframeData = false;
                                                                reader.beginObject();
                                                                // Missing fields keep these defaults, so a keyframe
                                                                // object holding only t = 10 gives start -1, end -1
                                                                // and time 10.
                                                                float start = -1f;
                                                                float end = -1f;
                                                                float time = 0f; // 默认值
                                                                while (reader.hasNext()) {
                                                                    String keyframeName = reader.nextName();
                                                                    switch (keyframeName) {
                                                                        case "s": // 动画起始值 (Start)
                                                                            start = (float) FilterFactory.readFloatValue(reader);
                                                                            Log.e("TAG", "------- 开始1111: " + start);
                                                                            hasKeyframeData = true;
                                                                            break;
                                                                        case "e": // 动画结束值 (End)
                                                                            end= (float)FilterFactory.readFloatValue(reader);
                                                                            Log.e("TAG", "------- 结束: " + end);
                                                                            hasKeyframeData = true;
                                                                            break;

                                                                        case "t": // 此关键帧的时间 (Time)
                                                                            time = (float) reader.nextDouble(); // 读取时间值
                                                                            Log.e("TAG", "------- 高斯模糊开始: " + time);
                                                                            hasKeyframeData = true;
                                                                            break;

                                                                        default:
                                                                            // 跳过其他不关心的属性
                                                                            reader.skipValue();
                                                                            break;
                                                                    }
                                                                }
                                                                // A keyframe object with none of s, e or t adds
                                                                // nothing.
                                                                if (hasKeyframeData) {
                                                                    LSOLog.e("开始值: "+start+" 结束值:"+ end+" 开始帧:"+ time);
                                                                    // Each keyframe records the composition, the start
                                                                    // and end values and the time read above.
                                                                    someKey.add(new Keyframe(composition, start, end, null, time, null));
                                                                    LSOLog.e("current not support blur some key frame.");
                                                                }
                                                                reader.endObject();
                                                            }
                                                            reader.endArray();
                                                        } else {
                                                            // 如果 "k" 直接是一个数字，说明这是一个静态的模糊值
                                                            float staticValue = (float) FilterFactory.readFloatValue(reader);
                                                            // 同样，我们把它也转换成一个 Keyframe，方便处理
                                                            someKey.add(new Keyframe(composition, staticValue, staticValue, null, 0f, null));
                                                        }
                                                    } else {
                                                        // Keys other than k inside v are skipped.
                                                        reader.skipValue();
                                                    }
                                                }
                                                reader.endObject();
                                            } else{
                                                // 如果不是我们要找的，就跳过这个属性
                                                reader.skipValue();
                                            }
                                        }
                                        // 解析完一个参数对象 ({nm:..., v:...})
                                        reader.endObject();
                                    }
                                    // The inner parameter array is closed here, so the next name
                                    // read belongs to the same effect object.
                                    reader.endArray(); // "ef" 数组结束

                                    break;

                                case "mn": // 特效的内部匹配名称

                                    // The match name sets the Gaussian Blur or Black&White flag;
                                    // any other name is collected only for the log below.
                                    String matchName1 = reader.nextString();
                                    if (matchName1 != null && matchName1.contains("Gaussian Blur")){
                                        hasGaussianBlur = true;
                                    }else if (matchName1 != null && matchName1.contains("Black&White")){
                                        hasBlackWhiteSy = true;
                                    }else{
                                        unsupportedEffects.add(matchName1);
                                    }

                                    break;

                                default:
                                    reader.skipValue();
                                    break;
                            }
                        }
                        reader.endObject();
                    }
                    reader.endArray();
                    // Unsupported effect names are only logged; they don't change the layer.
                    LSOLog.w("LanSongSDK 当前暂时不支持的效果有: fills, strokes, trim paths etc."+unsupportedEffects);
                    break;
                case "sc": // solid color
                    // Color.parseColor throws IllegalArgumentException for a string it can't
                    // parse, and the exception propagates out of parseLayer.
                    solidColor = Color.parseColor(reader.nextString());
                    break;
                case "sw": // solid_width_stroke
                    // Stroke width and shape size are scaled and truncated like the w and h sizes.
                    solidStrokeWidth = (int) (reader.nextInt() * ScaleUtils.dpScale());
                    break;
                case "sh": // solid_shape_size
                    solidShapeWidth = (int) (reader.nextInt() * ScaleUtils.dpScale());
                    break;
                case "shapes":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Shape shape = ParserUtils.parseShape(reader, composition);
                        // Shapes that ParserUtils returns as null are dropped; the others keep
                        // their order.
                        if (shape != null) {
                            shapeGroup.add(shape);
                        }
                    }
                    reader.endArray();
                    break;
                case "st":
                    startFrame = (float) reader.nextDouble();
                    break;
                case "t": // text
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "d": // document data
                                // The text document is wrapped from ParserUtils' result, using
                                // TextFactory.INSTANCE.
                                textDocument = new TextDocument(ParserUtils.parseTextDocument(reader, composition, TextFactory.INSTANCE));
                                break;
                            case "a": // animators
                                reader.beginArray();
                                // Only the first animator object is read; the loop after it skips
                                // any further ones.
                                if (reader.hasNext()) {
                                    reader.beginObject();
                                    // Reset so that the fallback below applies when the first
                                    // animator lacks an a object.
                                    textProperties = null;
                                    while (reader.hasNext()) {
                                        switch (reader.nextName()) {
                                            case "a": { // animator animatable properties
                                                AnimatablePoint color = null;
                                                AnimatablePoint strokeColor = null;
                                                AnimatableFloat strokeWidth = null;
                                                AnimatableFloat tracking = null;
                                                reader.beginObject();
                                                while (reader.hasNext()) {
                                                    switch (reader.nextName()) {
                                                        case "fc":
                                                            color = ParserUtils.parseAnimatableVector(reader, composition);
                                                            break;
                                                        case "sc":
                                                            strokeColor = ParserUtils.parseAnimatableVector(reader, composition);
                                                            break;
                                                        case "sw":
                                                            strokeWidth = ParserUtils.parseAnimatableFloat(reader, composition, true);
                                                            break;
                                                        case "t":
                                                            tracking = ParserUtils.parseAnimatableFloat(reader, composition, true);
                                                            break;
                                                        default:
                                                            reader.skipValue();
                                                            break;
                                                    }
                                                }
                                                reader.endObject();
                                                // Properties missing from the a object stay null in
                                                // the holder.
                                                textProperties = new MediaItemManager(color, strokeColor, strokeWidth, tracking);
                                                break;
                                            }
                                            default:
                                                reader.skipValue();
                                                break;
                                        }
                                    }
                                    reader.endObject();
                                    // A first animator without an a object still produces a
                                    // holder, with all four values null.
                                    if (textProperties == null) {
                                        textProperties = new MediaItemManager((AnimatablePoint) null, (AnimatablePoint) null,
                                                (AnimatableFloat) null, (AnimatableFloat) null);
                                    }
                                }
                                // Skips any further animators, so only the first one influences
                                // the layer.
                                while (reader.hasNext()) {
                                    reader.skipValue();
                                }
                                reader.endArray();
                                break;
                            default:
                                reader.skipValue();
                                break;
                        }
                    }
                    reader.endObject();
                    break;
                case "tm": // time remapping
                    // Stored as an animatable value on its own, apart from the visibility
                    // keyframes built after the loop.
                    timeRemapping = ParserUtils.parseAnimatableFloat(reader, composition, false);
                    break;
                case "masksProperties":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AnimatableShape animatableShape = null;
                        AnimatablePath animatablePath = null;
                        boolean inverted = false;

                        // A mask without a mode entry keeps maskMode 0.
                        int maskMode = 0;
                        reader.beginObject();
                        while (reader.hasNext()) {
                            switch (reader.nextName()) {
                                case "inv":
                                    inverted = reader.nextBoolean();
                                    break;
                                case "mode":
                                    String modeName = reader.nextString();
                                    switch (modeName) {
                                        // a gives ADD, s gives SUBTRACT, i gives INTERSECT with a
                                        // warning, and any other string gives ADD with a warning.
                                        case "a":
                                            maskMode = MaskMode.ADD;
                                            break;
                                        case "s":
                                            maskMode = MaskMode.SUBTRACT;
                                            break;
                                        case "i":
                                            LSOLog.w("Animation contains intersect masks. They are not supported but will be treated like add masks.");
                                            maskMode = MaskMode.INTERSECT;
                                            break;
                                        default:
                                            LSOLog.w("Unknown mask mode " + modeName + ". Defaulting to Add.");
                                            maskMode = MaskMode.ADD;
                                    }
                                    break;
                                case "pt":
                                    // Mask outline keyframes are scaled by dpScale, like the
                                    // layer's pixel sizes.
                                    animatableShape = new AnimatableShape(ParserUtils.parseShapeKeyframes(reader, composition,
                                            ScaleUtils.dpScale(), ShapeFactory.INSTANCE));
                                    break;
                                case "o":
                                    animatablePath = ParserUtils.parseAnimatablePath(reader, composition);
                                    break;
                                default:
                                    reader.skipValue();
                            }
                        }
                        reader.endObject();
                        // Each mask object becomes one MaskProperty, kept in array order.
                        MaskProperty maskProperty = new MaskProperty(maskMode, animatableShape, animatablePath, inverted);
                        masks.add(maskProperty);
                    }
                    reader.endArray();
                    break;

                case "sr":
                    // A stretch of 2 halves the in and out frames below.
                    timeStretch = (float) reader.nextDouble();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();

        // In and out frames are divided by the stretch: ip 30, op 90 and sr 2 give 15 and 45.
        // Float division by zero does not throw; sr 0 gives NaN for ip 0 and Infinity for ip 30.
        float layerStart = inFrame / timeStretch;
        float layerEnd = outFrame / timeStretch;
        List<Keyframe> timeRemappingKeyframes = new ArrayList<>();
        // A layer starting after frame 0 gets a leading keyframe with 0 as both values and 0 and
        // layerStart as its frame arguments; NaN fails the test and adds none.
        if (layerStart > 0) {
            timeRemappingKeyframes
                    .add(new Keyframe(
                            composition,
                            0f,
                            0f,
                            null,
                            0f,
                            layerStart
                    ));
        }
        // !(layerEnd > 0) also catches NaN, so op 0, a negative result, or NaN from sr 0 all fall
        // back to composition.getEndFrame().
        if (!(layerEnd > 0)) {
            layerEnd = composition.getEndFrame();
        }
        // The list always ends with these two keyframes: value 1 from layerStart to layerEnd, then
        // value 0 from layerEnd to Float.MAX_VALUE.
        timeRemappingKeyframes
                .add(new Keyframe(
                        composition,
                        1f,
                        1f,
                        null,
                        layerStart,
                        layerEnd
                ));
        timeRemappingKeyframes
                .add(new Keyframe(
                        composition,
                        0f,
                        0f,
                        null,
                        layerEnd,
                        Float.MAX_VALUE
                ));
        // Only logs a warning; the layer is still built and returned.
        if (layerName.endsWith(".ai") || "ai".equals(cssClass)) {
            LSOLog.e("Convert your Illustrator layers to shape layers.");
        }

            // Both branches build the same LayerBase. Blur keyframes are attached only when a blur
            // or black-and-white effect was found; for a black-and-white-only layer the list can
            // be empty.
            if (!hasGaussianBlur&&!hasBlackWhiteSy){
                return new LayerBase(shapeGroup, composition, layerName, layerId, layerType, parentId, refId, masks, transform,
                        solidStrokeWidth, solidShapeWidth, solidColor, timeStretch, startFrame,
                        solidWidth, solidHeight, textDocument, textProperties, timeRemappingKeyframes, matte, timeRemapping,
                        layerStart, layerEnd);
            }else{
               LayerBase normalLayer = new LayerBase(shapeGroup, composition, layerName, layerId, layerType, parentId, refId, masks, transform,
                        solidStrokeWidth, solidShapeWidth, solidColor, timeStretch, startFrame,
                        solidWidth, solidHeight, textDocument, textProperties, timeRemappingKeyframes, matte, timeRemapping,
                        layerStart, layerEnd);
                Log.e("TAG", "-------等于当前值: "+someKey.size());
                // The layer keeps the someKey list itself, filled in the order the effect
                // parameters were read.
                normalLayer.blurKeyframes = someKey;

               return normalLayer;
            }

    }

    /**
     * Synchronized so that only one instance is built; later calls return it and don't use their
     * arguments.
     */
    public static synchronized MediaItemManager getInstance(Context context, l2.a_2 taskExecutor) {
        if (instance == null) {
            instance = new MediaItemManager(context, taskExecutor);
        }
        return instance;
    }

    /**
     * Stores the four arguments in field order, as the text animator holder does.
     */
    public MediaItemManager(yf.a_2 color, yf.a_2 strokeColor, yf.b_2 strokeWidth, yf.b_2 tracking) {
        mediaSource = color;
        resolver = strokeColor;
        output = strokeWidth;
        pending = tracking;
    }

    /**
     * Stores the four arguments in field order.
     */
    public MediaItemManager(v2.a_2 color, v2.a_2 strokeColor, v2.b_2 strokeWidth, v2.b_2 tracking) {
        mediaSource = color;
        resolver = strokeColor;
        output = strokeWidth;
        pending = tracking;
    }

    /**
     * Picks fields by variant. 3 fills resolver with the map type that ensureNode and sortNode
     * cast to, and adds an ArrayList and a HashSet. 6 gives four Vector3 points for the curve
     * methods. 4 and every other value build other containers.
     */
    public MediaItemManager(int variant) {
        if (variant != 3) {
            if (variant != 4) {
                if (variant != 6) {
                    // Reached for every variant other than 3, 4 and 6, including 0 and negatives;
                    // pending is a 32-slot array here.
                    mediaSource = new s.d_2<>(256, 0);
                    resolver = new s.d_2<>(256, 0);
                    output = new s.d_2<>(256, 0);
                    pending = new s.h_2[32];
                    return;
                }
                // Curve layout: mediaSource is the control point, resolver the end point, output
                // the latest sample and pending the start point.
                mediaSource = new Vector3();
                resolver = new Vector3();
                output = new Vector3();
                pending = new Vector3();
                return;
            }
            mediaSource = new r.a_2<>();
            resolver = new SparseArray<>();
            output = new r.e_2<>(10);
            pending = new r.a_2<>();
            return;
        }
        mediaSource = new s.d_2<>(10, 1);
        resolver = new r.h_2<>();
        output = new ArrayList<>();
        pending = new HashSet<>();
    }

    /**
     * Layout for the move batches: output and pending start as empty lists that moveItem fills.
     * The copy batches cast output to MediaRepository, so they need the three-argument
     * constructor.
     */
    public MediaItemManager(MediaDao mediaDao, ContentResolver contentResolver){
        this.mediaSource = mediaDao;
        this.resolver = contentResolver;

        this.output  = new ArrayList<>();
        this.pending  = new ArrayList<>();
    }

    /**
     * Layout for the copy batches: output receives pending through insertItems at the end of a
     * batch. moveItem adds to output as a List, so moves need the two-argument constructor.
     */
    public MediaItemManager(MediaDao mediaDao, ContentResolver contentResolver , MediaRepository mediaRepository){
        this.mediaSource = mediaDao;
        this.resolver = contentResolver;
        this.output = mediaRepository;

        this.pending  = new ArrayList<>();
    }

    /**
     * Only stores the views in field order; none of the methods here casts a field to a view type.
     */
    public MediaItemManager(@NonNull RelativeLayout layoutWrapper,
                    @NonNull AppCompatImageView ivAlbum,@NonNull AppCompatImageView ivPumpkin,
                    @NonNull AppCompatTextView tvAlbum) {
        mediaSource = layoutWrapper;
        resolver = ivAlbum;
        output = ivPumpkin;
        pending = tvAlbum;
    }
    /**
     * Same storing pattern for a LinearLayout-based layout with a MarqueeTextView in pending.
     */
    public MediaItemManager(@NonNull LinearLayout layoutWrapper,
                    @NonNull AppCompatImageView ivAlbum,
                    @NonNull LinearLayout layoutPumpkin,
                    @NonNull MarqueeTextView tvAlbum) {
        mediaSource = layoutWrapper;
        resolver = ivAlbum;
        output = layoutPumpkin;
        pending = tvAlbum;
    }

    /**
     * Same storing pattern with an edit text in resolver and a Guideline in output.
     */
    public MediaItemManager(@NonNull ConstraintLayout layoutWrapper,
                    @NonNull AppCompatEditText editText,
                    @NonNull Guideline leftControllerBg,
                    @NonNull AppCompatTextView tvAlbum) {
        mediaSource = layoutWrapper;
        resolver = editText;
        output =  leftControllerBg;
        pending = tvAlbum;
    }

    /**
     * All four trackers receive the application context and the executor; the caller's context
     * itself is not stored.
     */
    public MediaItemManager(@NonNull Context context,@NonNull l2.a_2 taskExecutor) {

         Context context1 = context.getApplicationContext();
            mediaSource = new g2.a_2(context1,taskExecutor);
             resolver = new g2.b_2(context1,taskExecutor);
             output = new g2.e_2(context1,taskExecutor);
             pending = new g2.f_2(context1,taskExecutor);


    }

    /**
     * Puts the DAO in resolver and the ContentResolver in output. The copy and move methods cast
     * resolver to ContentResolver, so they don't fit this layout.
     */
    public  MediaItemManager(@NonNull Context context, @NonNull MediaDao mediaDao,@NonNull ContentResolver contentResolver, @NonNull MediaRepository repository) {
        this.mediaSource = context;
        this.resolver = mediaDao;
        this.output = contentResolver;
        this.pending = repository;


    }

    /**
     * mediaSource gets a new Object of its own, and the other three fields keep the arguments in
     * order.
     */
    public MediaItemManager(a.b_2 service, a.a_2 callback, ComponentName componentName) {
        mediaSource = new Object();
        resolver = service;
        output = callback;
        pending = componentName;
    }

    /**
     * Copies one item to an already free targetFile and registers it. Under scoped storage
     * MediaStoreWriter inserts from the source path, and the method returns without touching
     * pending or MediaDao. Otherwise the bytes are copied, a row is inserted and the provider's
     * bucket is read back; the copy then goes into pending and MediaDao.
     */
    public void copyMediaItem(MediaItem mediaItem, File targetFile, File sourceFile, String targetPath) {
        try {
            // Only newItem, the result of mediaItem.copy(), is changed; bucketName starts as the
            // target folder's name.
            MediaItem newItem = mediaItem.copy();
            File parentFile = targetFile.getParentFile();
            newItem.bucketName = parentFile == null ? null : parentFile.getName();
            newItem.path = targetPath;
            newItem.displayName = targetFile.getName();
            newItem.extra = null;
            android.content.ContentValues values = newItem.toContentValues();
            // Strips the id, the bucket columns and the title, so the new row gets these from the
            // provider rather than from the source item.
            values.remove("_id");
            values.remove("bucket_id");
            values.remove("bucket_display_name");
            values.remove("title");
// 兼容新的MediaStore处理逻辑
            if (StorageHelper.isScopedStorage()) {
                android.content.ContentValues values1 = new android.content.ContentValues();
                // relativePath comes from targetFile; a null value ends the copy with nothing
                // written for either media type.
                String relativePath = MediaStoreWriter.INSTANCE.getRelativePath(targetFile, "");
                if (newItem instanceof ImageItem) {
                    values1.put("datetaken", newItem.dateTaken);
                    values1.put("_display_name", newItem.displayName);
                    values1.put("title", newItem.title);
                    if (relativePath == null) {
                        return;
                    }
                    // The source is the original mediaItem.path, and this path returns before
                    // pending or the DAO are touched.
                    MediaStoreWriter.INSTANCE.insertImage((ContentResolver) resolver, mediaItem.path, relativePath, values1);
                    return;
                } else if (newItem instanceof VideoItem) {
                    values1.put("datetaken", newItem.dateTaken);
                    values1.put("_display_name", newItem.displayName);
                    values1.put("title", newItem.title);
                    if (relativePath == null) {
                        return;
                    }
                    MediaStoreWriter.INSTANCE.insertVideo((ContentResolver) resolver, mediaItem.path, relativePath, values1);
                }
                // Items that are neither ImageItem nor VideoItem also end here without any copy.
                return;
            } else {
                // On API 30 and above Files.copy is tried first; any IOException, such as an
                // existing target, falls back to FileUtils.copyFile.
                if (Build.VERSION.SDK_INT >= 30) {
                    try {
                        Files.copy(sourceFile.toPath(), targetFile.toPath());
                    } catch (IOException ex) {
                        FileUtils.copyFile(sourceFile, targetFile);
                    }
                } else {
                    FileUtils.copyFile(sourceFile, targetFile);
                }
                // When insert returns null, the method does not return: the item still goes to
                // pending and MediaDao, without a new id or a provider bucket.
                android.net.Uri uri = ((ContentResolver) resolver).insert(mediaItem.getBaseUri(), values);
                if (uri != null) {
                    // parseId reads the trailing number of the URI, so a URI ending in /123 gives
                    // 123, which newItem.getUri() then uses.
                    int itemId = (int) android.content.ContentUris.parseId(uri);
                    newItem.id = itemId;
                    try {
                        android.database.Cursor c = null;
                        Uri itemUri = newItem.getUri();
                        if (itemUri != null) {
                            c = ((ContentResolver) resolver).query(itemUri, new String[]{"bucket_id", "bucket_display_name"}, null, null, null);
                        }
                        // The provider's bucket values replace the folder-name guess only when a
                        // row comes back.
                        if (c != null && c.moveToFirst()) {
                            int bucketId = c.getInt(c.getColumnIndex("bucket_id"));
                            String bucketDisplayName = c.getString(c.getColumnIndex("bucket_display_name"));
                            newItem.bucketId = bucketId;
                            newItem.bucketName = bucketDisplayName;
                            c.close();
                        }
                    } catch (Exception e) {
                        // A failed lookup is only logged; the item is still queued and saved.
                        e.printStackTrace();
                    }
                }
            }
            ((List) pending).add(newItem);

            // The DAO record is written by media type; other types are queued without a DAO write.
            if (newItem instanceof ImageItem) {
                ((MediaDao) mediaSource).updateImage((ImageItem) newItem);
            } else if (newItem instanceof VideoItem) {
                ((MediaDao) mediaSource).updateVideo((VideoItem) newItem);
            }


        } catch (IOException e) {
            // Only IOException from the disk copy is caught; the target is removed, so its name
            // counts as free for the next collision check.
            e.printStackTrace();
            if (targetFile.exists()) {
                FileUtils.deleteFile(targetFile);
            }
        }
    }

    /**
     * Copies each selected item into mAlbumItem's folder, then gives every new item collected in
     * pending to insertItems in one call.
     */
    public void copyItems(List<MediaItem> mUpdatedMediaItems, AlbumItem mAlbumItem, SyncCallback checkCallback) {
        if (!mUpdatedMediaItems.isEmpty()) {
            // The observer flag becomes false under scoped storage and true otherwise; this method
            // does not set it back.
            MediaStoreObserver.enabled = !StorageHelper.isScopedStorage();
            if (StorageHelper.isScopedStorage()) {
                MediaUtilsKt.requestMediaPermission(mUpdatedMediaItems);
            }
            int countProgress = mUpdatedMediaItems.size();
            if (checkCallback != null) {

                // onProgress receives the total up front, e.g. 3 for three items; after each item
                // onError receives its index, 0 to 2.
                checkCallback.onProgress(countProgress);
            }
            ((List) pending).clear();
            // An Exception is swallowed by the inner catch and ends the loop, skipping the
            // remaining items and insertItems. Any other Throwable reaches the outer catch and is
            // rethrown. onComplete runs exactly once on each path.
            try {
                try {
                    for (int i = 0; i < countProgress; i++) {
                        MediaItem mediaItem = mUpdatedMediaItems.get(i);
                        copyItemToAlbum(mediaItem, mAlbumItem);
                        if (checkCallback != null) {
                            checkCallback.onError(i);
                        }
                    }
                    // Skipped when nothing was queued, which is always the case under scoped
                    // storage, since that path returns before adding to pending.
                    if (((List) pending).size() > 0) {
                        ((MediaRepository) output).insertItems((List) pending);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable th) {
                if (checkCallback != null) {
                    checkCallback.onComplete();
                }
                throw th;
            }
            if (checkCallback != null) {
                checkCallback.onComplete();
            }
        }
    }

    /**
     * Items without a path are skipped. A taken name gets a number built from the original name,
     * so IMG.jpg is followed by IMG(1).jpg, then IMG(2).jpg.
     */
    public void copyItemToAlbum(MediaItem mediaItem, AlbumItem mAlbumItem) {
        String path = mediaItem.path;
        if (path == null) {
            return;
        }
        File sourceFile = new File(path);
        // The album folder comes from the public path field of mAlbumItem.
        String targetPath = "" + mAlbumItem.path + File.separator + mediaItem.displayName;
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
            String name = mediaItem.displayName;
            // seed only grows while the candidate exists, so the first gap in the numbering is
            // used.
            int seed = 1;
            do {
                targetPath = "" + mAlbumItem.path + File.separator + FileNameUtils.getBaseName(name) + '(' + seed + ')' + '.' + FileNameUtils.getExtension(name);
                targetFile = new File(targetPath);
                seed++;
            } while (targetFile.exists());
        }
        copyMediaItem(mediaItem, targetFile, sourceFile, targetPath);
    }

    /**
     * 批量将媒体项复制到指定的相册名称中。
     * 每个步骤后通过回调通知进度，完成后触发完成回调。
     * 如果指定路径下的文件已存在，则通过在文件名后添加序号来避免冲突。
     * 最后，将所有成功复制的媒体项写入数据源。
     *
     * @param mUpdatedMediaItems 用户选择的源媒体项列表，这些项将被复制到新相册中
     * @param mAlbumName 目标相册名称
     * @param checkCallback 复制操作的回调接口，用于接收状态更新
     */

    public void copyItemsToAlbumName(List<MediaItem> mUpdatedMediaItems, String mAlbumName, SyncCallback checkCallback) {
        // Same batch shape as copyItems: scoped-storage setup, the total sent to onProgress,
        // pending cleared, each index reported, and insertItems called only with a non-empty
        // pending.
        if (!mUpdatedMediaItems.isEmpty()) {

            MediaStoreObserver.enabled = !StorageHelper.isScopedStorage();
            if (StorageHelper.isScopedStorage()) {
                MediaUtilsKt.requestMediaPermission(mUpdatedMediaItems);
            }
            int countProgress = mUpdatedMediaItems.size();
            if (checkCallback != null) {
                checkCallback.onProgress(countProgress);
            }
            ((List) pending).clear();
            // onComplete runs once whether the loop ends normally, an Exception is swallowed, or
            // another Throwable is rethrown.
            try {
                try {
                    for (int i = 0; i < countProgress; i++) {
                        MediaItem mediaItem = mUpdatedMediaItems.get(i);
                        copyItemToAlbumName(mediaItem, mAlbumName);
                        if (checkCallback != null) {
                            checkCallback.onError(i);
                        }
                    }
                    // Under scoped storage pending stays empty, so insertItems runs only for
                    // non-scoped copies.
                    if (((List) pending).size() > 0) {
                        ((MediaRepository) output).insertItems((List) pending);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable th) {
                if (checkCallback != null) {
                    checkCallback.onComplete();
                }
                throw th;
            }
            if (checkCallback != null) {
                checkCallback.onComplete();
            }
        }

    }

    /**
     * 将媒体项复制到指定相册名称的 Pictures 目录下。
     * 根据媒体项的路径和文件名构造目标路径，并检查文件是否存在以决定是否重命名。
     *
     * @param mediaItem 媒体项对象，包含要复制的文件信息。
     * @param mAlbumName 相册名称，用于在 Pictures 目录下创建或查找相应文件夹。
     */

    public void copyItemToAlbumName(MediaItem mediaItem, String mAlbumName) {
        // A null path ends the call before any target is computed.
        String path = mediaItem.path;
        if (path == null) {
            return;
        }

        File sourceFile = new File(path);
        // The target folder is StorageHelper.picturesDir plus mAlbumName, e.g. the Pictures
        // directory followed by Trip/a.jpg.
        String targetPath = StorageHelper.picturesDir + File.separator + mAlbumName
                + File.separator + mediaItem.displayName;

        File targetFile = new File(targetPath);
        // A taken name is retried with a number inserted before the extension, e.g. a(1).png after
        // a.png, until no file exists.
        if (targetFile.exists()) {
            String name = mediaItem.displayName;
            int seed = 1;
            do {
                targetPath = StorageHelper.picturesDir + File.separator + mAlbumName
                        + File.separator + FileNameUtils.getBaseName(name) + '(' + seed + ')' + '.' + FileNameUtils.getExtension(name);
                targetFile = new File(targetPath);
                seed++;
            } while (targetFile.exists());
        }
        copyMediaItem(mediaItem, targetFile, sourceFile, targetPath);
    }

    /**
     * Moves one item to targetFile: the new item goes to output and the replaced original to
     * pending. Featured items are swapped for their plain DAO record, and plain items look up a
     * featured counterpart, so a featured entry can be kept for the moved item. Under scoped
     * storage, unless restore is true, bytes are streamed into a new MediaStore row. Otherwise the
     * file is copied on disk and a row inserted or updated; the source file is deleted after a
     * successful insert.
     */
    public void moveItem(File targetFile, MediaItem mediaItem, String targetPath, boolean restore) throws FileNotFoundException {

        MediaItem originalItem = mediaItem;

        String path = mediaItem.path;
        // Without a path the call is a no-op.
        if (path == null) {
            return;
        }
        File sourceFile = new File(path);
        // A null targetFile also makes the call a no-op.
        if (targetFile != null) {
            MediaItem featuredOrigin;
            // Featured types are tested first, so a featured item always takes its own branch
            // before the plain type checks.
            if (mediaItem instanceof FeaturedImageItem) {
                featuredOrigin = originalItem;
                // getImage may return null, in which case nothing is moved or recorded.
                originalItem = ((MediaDao) mediaSource).getImage(mediaItem.id);
            } else if (mediaItem instanceof FeaturedVideoItem) {
                featuredOrigin = originalItem;
                originalItem = ((MediaDao) mediaSource).getVideo(mediaItem.id);
            } else if (mediaItem instanceof ImageItem) {
                // The counterpart found by findImageById counts as a featured record below only if
                // it is a FeaturedImageItem.
                featuredOrigin = ((MediaDao) mediaSource).findImageById(mediaItem.id);
            } else if (mediaItem instanceof VideoItem) {
                featuredOrigin = ((MediaDao) mediaSource).getFeaturedVideo(mediaItem.id);
            } else {
                // Other types have no featured record, and originalItem stays the passed item.
                featuredOrigin = null;
            }
            if (originalItem != null) {
                // newItem is built from originalItem, so a featured input yields a copy of the
                // plain DAO record.
                MediaItem newItem = originalItem.copy();
                File parentFile = targetFile.getParentFile();
                newItem.bucketName = parentFile == null ? null : parentFile.getName();
                newItem.displayName = targetFile.getName();
                newItem.path = targetPath;
                android.content.ContentValues values = newItem.toContentValues();
                // Only the id and bucket id are stripped; title stays in the values used by the
                // file-copy path.
                values.remove("_id");
                values.remove("bucket_id");
// 兼容新的MediaStore处理逻辑
                if (StorageHelper.isScopedStorage() && !restore) {
                    android.content.ContentValues values1 = new android.content.ContentValues();
                    // With a null relativePath neither media branch does anything, and the lists
                    // stay unchanged.
                    String relativePath = MediaStoreWriter.INSTANCE.getRelativePath(targetFile, "");
                    if (newItem instanceof ImageItem) {
                        values1.put("datetaken", newItem.dateTaken);
                        values1.put("_display_name", newItem.displayName);
                        values1.put("title", newItem.title);
                        if (relativePath != null) {
                            // The new row is created with relative_path, so MediaStore places the
                            // file by the target folder.
                            values1.put("relative_path", relativePath);
                            android.net.Uri insertUri = ((ContentResolver) resolver).insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values1);
                            if (insertUri != null) {
                                // The source content is opened through newItem.getItemUri() and
                                // streamed into insertUri.
                                InputStream inStream = ((ContentResolver) resolver).openInputStream(newItem.getItemUri());
                                // 无论成功与否都关闭输入流
                                try {
                                    // When copyStream returns false, no DAO write, deletion or
                                    // list change follows.
                                    if (MediaStoreWriter.INSTANCE.copyStream((ContentResolver) resolver, insertUri, inStream)) {
                                        Cursor cursor = ((ContentResolver) resolver).query(insertUri, ImageItem.PROJECTION, null, null, null);
                                        if (cursor != null && cursor.moveToFirst()) {
                                            ((MediaDao) mediaSource).hideImage((ImageItem) originalItem);
                                            // fromCursor builds the item from the inserted row as
                                            // the provider reports it, so id, path and bucket come
                                            // from MediaStore.
                                            ImageItem newImageItem = ImageItem.CREATOR.fromCursor(cursor, false);
                                            if (newImageItem != null) {
                                                // Favorite, label, recycle and extra fields are
                                                // carried from newItem onto the item built from the
                                                // cursor before it is saved.
                                                newImageItem.favorite = newItem.favorite;
                                                newImageItem.favoriteTime = newItem.favoriteTime;
                                                newImageItem.label = newItem.label;
                                                newImageItem.labelTime = newItem.labelTime;
                                                newImageItem.recycled = newItem.recycled;
                                                newImageItem.recycledTime = newItem.recycledTime;
                                                newImageItem.extra = newItem.extra;
                                                ((MediaDao) mediaSource).updateImage(newImageItem);
                                                ((ContentResolver) resolver).delete(originalItem.getItemUri(), null);
                                                ((List) output).add(newImageItem);
                                                ((List) pending).add(originalItem);
                                                // The old featured record is inserted again as it
                                                // was. A second record for the new item, with the
                                                // same key, is saved only when that key equals the
                                                // new item's getFeatureKey().
                                                if (featuredOrigin != null && featuredOrigin instanceof FeaturedImageItem) {
                                                    ((MediaDao) mediaSource).insertFeaturedImage((FeaturedImageItem) featuredOrigin);
                                                    String featureKey = ((FeaturedImageItem) featuredOrigin).featureKey;
                                                    if (Objects.equals(featureKey, newImageItem.getFeatureKey())) {
                                                        FeaturedImageItem featured = new FeaturedImageItem(newImageItem);
                                                        featured.featureKey = featureKey;
                                                        ((MediaDao) mediaSource).saveFeaturedImage(featured);
                                                    }
                                                }
                                            }
                                        }
                                        // The cursor exists only when copyStream succeeded, so it
                                        // is closed inside that branch.
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                } catch (Throwable e) {
                                    // Rethrows the caught throwable unchanged; the finally step
                                    // receives the stream and the throwable before it propagates.
                                    try {
                                        throw e;
                                    } finally {
                                        dr1.b(inStream, e);
                                    }
                                }
                                // Reached only when no throwable occurred; the same step then runs
                                // with null in place of one.
                                dr1.b(inStream, null);
                            }
                        }
                    } else if (newItem instanceof VideoItem) {
                        // Same steps as the image branch, using the video content URI,
                        // VideoItem.PROJECTION and the video DAO calls.
                        values1.put("datetaken", newItem.dateTaken);
                        values1.put("_display_name", newItem.displayName);
                        values1.put("title", newItem.title);
                        if (relativePath != null) {
                            values1.put("relative_path", relativePath);
                            android.net.Uri insertUri = ((ContentResolver) resolver).insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values1);
                            if (insertUri != null) {
                                InputStream inStream = ((ContentResolver) resolver).openInputStream(newItem.getItemUri());
                                // 无论成功与否都关闭输入流
                                try {
                                    if (MediaStoreWriter.INSTANCE.copyStream((ContentResolver) resolver, insertUri, inStream)) {
                                        Cursor cursor = ((ContentResolver) resolver).query(insertUri, VideoItem.PROJECTION, null, null, null);
                                        // moveToNext on a freshly returned cursor moves to its
                                        // first row, as moveToFirst would.
                                        if (cursor != null && cursor.moveToNext()) {
                                            VideoItem newVideoItem = VideoItem.CREATOR.fromCursor(cursor, false);
                                            if (newVideoItem != null) {
                                                newVideoItem.favorite = newItem.favorite;
                                                newVideoItem.favoriteTime = newItem.favoriteTime;
                                                newVideoItem.label = newItem.label;
                                                newVideoItem.labelTime = newItem.labelTime;
                                                newVideoItem.recycled = newItem.recycled;
                                                newVideoItem.recycledTime = newItem.recycledTime;
                                                newVideoItem.extra = newItem.extra;
                                                ((MediaDao) mediaSource).hideVideo((VideoItem) originalItem);
                                                ((MediaDao) mediaSource).updateVideo(newVideoItem);
                                                ((ContentResolver) resolver).delete(originalItem.getItemUri(), null);
                                                ((List) output).add(newVideoItem);
                                                ((List) pending).add(originalItem);
                                                // Mirrors the image case: the old featured video is
                                                // re-inserted, and a new one is written through
                                                // updateFeaturedVideo only when the keys match.
                                                if (featuredOrigin != null && featuredOrigin instanceof FeaturedVideoItem) {
                                                    ((MediaDao) mediaSource).insertFeaturedVideo((FeaturedVideoItem) featuredOrigin);
                                                    String featureKey = ((FeaturedVideoItem) featuredOrigin).featureKey;
                                                    if (Objects.equals(featureKey, newVideoItem.getFeatureKey())) {
                                                        FeaturedVideoItem featured = new FeaturedVideoItem(newVideoItem);
                                                        featured.featureKey = featureKey;
                                                        ((MediaDao) mediaSource).updateFeaturedVideo(featured);
                                                    }
                                                }
                                            }
                                        }
                                        if (cursor != null) {
                                            cursor.close();
                                        }
                                    }
                                } catch (Throwable e) {
                                    try {
                                        throw e;
                                    } finally {
                                        dr1.b(inStream, e);
                                    }
                                }
                                dr1.b(inStream, null);
                            }
                        }
                    }
                } else {
                    // Taken when storage isn't scoped or restore is true: the file is copied on
                    // disk first, then registered.
                    try {
                        if (Build.VERSION.SDK_INT >= 30) {
                            try {
                                Files.copy(sourceFile.toPath(), targetFile.toPath());
                            } catch (IOException ex) {
                                FileUtils.copyFile(sourceFile, targetFile);
                            }
                        } else {
                            FileUtils.copyFile(sourceFile, targetFile);
                        }
                        // Inserts a new row for the copied file; when insert returns null, the
                        // else branch rewrites the row at newItem.getUri() instead.
                        android.net.Uri uri = ((ContentResolver) resolver).insert(newItem.getBaseUri(), values);
                        if (uri != null) {
                            // The new id replaces newItem's id, so the bucket query and the DAO
                            // writes refer to the inserted row.
                            int lastId = (int) android.content.ContentUris.parseId(uri);
                            newItem.id = lastId;
                            android.database.Cursor c = ((ContentResolver) resolver).query(newItem.getUri(), new String[]{"bucket_id"}, null, null, null);
                            // Only the first row's bucket_id is used; a null or empty cursor keeps
                            // the bucketId carried over from the copy.
                            if (c != null && c.moveToFirst()) {
                                newItem.bucketId = c.getInt(c.getColumnIndex("bucket_id"));
                            }
                            if (c != null) {
                                c.close();
                            }
// 刷新数据
                            if (lastId != originalItem.id) {
                                // A different id from the provider means a separate row: the
                                // original is hidden and the new item saved.
                                if (originalItem instanceof ImageItem) {
                                    ((MediaDao) mediaSource).hideImage((ImageItem) originalItem);
                                    ((MediaDao) mediaSource).updateImage((ImageItem) newItem);
                                } else if (originalItem instanceof VideoItem) {
                                    ((MediaDao) mediaSource).hideVideo((VideoItem) originalItem);
                                    ((MediaDao) mediaSource).updateVideo((VideoItem) newItem);
                                }
                            } else {
                                // The id came back equal to the original's, so the DAO record is
                                // deleted through newItem, which now shares it.
                                if (originalItem instanceof ImageItem) {
                                    ((MediaDao) mediaSource).deleteImage((ImageItem) newItem);
                                } else if (originalItem instanceof VideoItem) {
                                    ((MediaDao) mediaSource).deleteVideo((VideoItem) newItem);
                                }
                            }
                            ((List) output).add(newItem);
                            ((List) pending).add(originalItem);
                            ((ContentResolver) resolver).delete(originalItem.getUri(), null, null);
                            // The source file is removed only after the new row exists and the
                            // original row has been deleted from MediaStore.
                            if (sourceFile.exists()) {
                                FileUtils.deleteFile(sourceFile);
                            }
                        } else {
                            // No new row: the row at newItem.getUri() gets the new path and name
                            // values, the DAO record is deleted, and the source file stays.
                            try {
                                ((ContentResolver) resolver).update(newItem.getUri(), values, null, null);
                                android.database.Cursor c = ((ContentResolver) resolver).query(newItem.getUri(), new String[]{"bucket_id"}, null, null, null);
                                if (c != null && c.moveToFirst()) {
                                    newItem.bucketId = c.getInt(c.getColumnIndex("bucket_id"));
                                }
                                if (c != null) {
                                    c.close();
                                }
                                if (originalItem instanceof ImageItem) {
                                    ((MediaDao) mediaSource).deleteImage((ImageItem) newItem);
                                } else if (originalItem instanceof VideoItem) {
                                    ((MediaDao) mediaSource).deleteVideo((VideoItem) newItem);
                                }
                                ((List) output).add(newItem);
                                ((List) pending).add(originalItem);
                            } catch (SQLiteConstraintException e) {
                                // A constraint clash is logged; the item then joins neither list,
                                // but the featured handling below still runs.
                                e.printStackTrace();
                            }
                        }
                        // Without a featured record the move ends here.
                        if (featuredOrigin == null) {
                            return;
                        }
                        // The old featured record is re-inserted, and one for newItem is saved
                        // with the same key; on this path the key is not compared with the item's
                        // own.
                        if (featuredOrigin instanceof FeaturedImageItem) {
                            String featureKey = ((FeaturedImageItem) featuredOrigin).featureKey;
                            FeaturedImageItem featuredNew = new FeaturedImageItem((ImageItem) newItem);
                            featuredNew.featureKey = featureKey;
                            ((MediaDao) mediaSource).insertFeaturedImage((FeaturedImageItem) featuredOrigin);
                            ((MediaDao) mediaSource).saveFeaturedImage(featuredNew);
                        } else if (featuredOrigin instanceof FeaturedVideoItem) {
                            String featureKey = ((FeaturedVideoItem) featuredOrigin).featureKey;
                            FeaturedVideoItem featuredNew = new FeaturedVideoItem((VideoItem) newItem);
                            featuredNew.featureKey = featureKey;
                            ((MediaDao) mediaSource).insertFeaturedVideo((FeaturedVideoItem) featuredOrigin);
                            ((MediaDao) mediaSource).updateFeaturedVideo(featuredNew);
                        }
                    } catch (IOException e) {
                        // An IOException can only come from the disk copy, before any row or DAO
                        // change; the partial target is removed.
                        e.printStackTrace();
                        if (targetFile.exists()) {
                            FileUtils.deleteFile(targetFile);
                        }
                    }
                }
            }
        }
    }
    /**
     * Clears output and pending first, so even an empty input yields two empty lists; pending and
     * output are passed in that order. Both are this instance's own lists, so the next batch
     * clears them.
     */
    public List<List<MediaItem>> moveItems(List<MediaItem> mUpdatedMediaItems, AlbumItem mAlbumItem, SyncCallback checkCallback) {
        ((List) output).clear();
        ((List) pending).clear();
        if (!mUpdatedMediaItems.isEmpty()) {
            // Under scoped storage the observer flag is false and permission is requested for all
            // items before the first move.
            MediaStoreObserver.enabled = !StorageHelper.isScopedStorage();
            if (StorageHelper.isScopedStorage()) {
                MediaUtilsKt.requestMediaPermission(mUpdatedMediaItems);
            }
            int countProgress = mUpdatedMediaItems.size();
            if (checkCallback != null) {
                checkCallback.onProgress(countProgress);
            }

            try {
                try {
                    // After each item its index goes to onError. An Exception ends the loop; items
                    // moved before it stay in both lists.
                    for (int i = 0; i < countProgress; i++) {
                        MediaItem mediaItem = mUpdatedMediaItems.get(i);
                        moveToAlbum(mediaItem, mAlbumItem);
                        if (checkCallback != null) {
                            checkCallback.onError(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable th) {
                // Reports completion for a non-Exception Throwable before rethrowing it, so
                // onComplete runs once on every path.
                if (checkCallback != null) {
                    checkCallback.onComplete();
                }
                throw th;
            }
            if (checkCallback != null) {
                checkCallback.onComplete();
            }
        }
        return (List) df.b_2.m(new List[]{(List) pending, (List) output});
    }


    /**
     * An item whose bucketId equals the album's albumType value is not moved. It goes unchanged
     * into both lists, so it shows up as both the old and the new item.
     */
    public void moveToAlbum(MediaItem mediaItem, AlbumItem mAlbumItem) throws FileNotFoundException {
// 已经在目标相册中则不移动
        if (mAlbumItem.albumType == mediaItem.bucketId) {
            ((List) output).add(mediaItem);
            ((List) pending).add(mediaItem);

            return;
        }
        // The target is the album path plus display name, with numbered fallbacks when taken.
        String targetPath = "" + mAlbumItem.path + File.separator + mediaItem.displayName;
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
// 创建新的文件名 名称根据原文件重复编号 如（文件名）（i）.后缀名
            String name = mediaItem.displayName;
            int seed = 1;
            // Each candidate is built from the original name, so clip.mp4 is followed by
            // clip(1).mp4, then clip(2).mp4.
            do {
                targetPath = "" + mAlbumItem.path + File.separator + FileNameUtils.getBaseName(name) + '(' + seed + ')' + '.' + FileNameUtils.getExtension(name);
                targetFile = new File(targetPath);
                seed++;
            } while (targetFile.exists());
        }
        // restore is false, so under scoped storage moveItem takes the streaming path.
        moveItem(targetFile, mediaItem, targetPath, false);
    }

    /**
     * Same flow as moveItems, with the Pictures directory plus mAlbumName as the target folder;
     * pending and output are passed in that order.
     */
    public List<List<MediaItem>> moveItemsToAlbumName(List<MediaItem> mUpdatedMediaItems, String mAlbumName, SyncCallback checkCallback) {
        ((List) output).clear();
        ((List) pending).clear();
        // An empty input skips the callbacks and returns with the two just-cleared lists.
        if (!mUpdatedMediaItems.isEmpty()) {
            MediaStoreObserver.enabled = !StorageHelper.isScopedStorage();
            if (StorageHelper.isScopedStorage()) {
                MediaUtilsKt.requestMediaPermission(mUpdatedMediaItems);
            }
            int countProgress = mUpdatedMediaItems.size();
            if (checkCallback != null) {
                checkCallback.onProgress(countProgress);
            }
            try {
                try {
                    // An Exception from any move ends the loop; later items are not moved, and
                    // onComplete still runs.
                    for (int i = 0; i < countProgress; i++) {
                        MediaItem mediaItem = mUpdatedMediaItems.get(i);
                        moveItemToAlbumName(mediaItem, mAlbumName);
                        if (checkCallback != null) {
                            checkCallback.onError(i);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable th) {
                if (checkCallback != null) {
                    checkCallback.onComplete();
                }
                throw th;
            }
            if (checkCallback != null) {
                checkCallback.onComplete();
            }
        }
        return (List) df.b_2.m(new List[]{(List) pending, (List) output});
    }

    /**
     * There is no null-path check here; moveItem does it. A taken name gets a number, e.g. an
     * existing Trip/a.jpg leads to Trip/a(1).jpg.
     */
    public void moveItemToAlbumName(MediaItem mediaItem, String mAlbumName) throws FileNotFoundException {
        String targetPath = StorageHelper.picturesDir + File.separator + mAlbumName
                + File.separator + mediaItem.displayName;
        File targetFile = new File(targetPath);
        if (targetFile.exists()) {
// 创建新的文件名 名称根据原文件重复编号 如（文件名）（i）.后缀名
            String name = mediaItem.displayName;
            int seed = 1;
            do {
                targetPath = StorageHelper.picturesDir + File.separator + mAlbumName
                        + File.separator + FileNameUtils.getBaseName(name) + '(' + seed + ')' + '.' + FileNameUtils.getExtension(name);
                targetFile = new File(targetPath);
                seed++;
            } while (targetFile.exists());
        }
        // restore is false, so the scoped-storage path applies when storage is scoped.
        moveItem(targetFile, mediaItem, targetPath, false);
    }

    /**
     * 清空列表并将其归还到对象池中。
     *
     * @param mediaItems 待归还的列表
     */
    public void reloadInto(ArrayList mediaItems) {
        // Cleared before it goes back, so a list taken again through loadItems starts empty.
        mediaItems.clear();
        ((m0.c_2) mediaSource).a(mediaItems);

    }

    // 从对象池取一个列表，池为空时新建
    public ArrayList loadItems() {
        // A null result means the pool had nothing to give; the new list can later be handed back
        // through reloadInto.
        ArrayList result = (ArrayList) ((m0.c_2) mediaSource).b();
        if (result == null) {
            result = new ArrayList<>();
        }
        return result;
    }

    // 节点不存在时加入图中
    public void ensureNode(Object key) {
        // A non-negative index from the lookup means the key is present. Only absent keys are
        // added, with null edges, which sortNode treats as a node with no dependencies.
        int idx = ((r.h_2) resolver).e(key);
        boolean exists = idx >= 0;
        if (!exists) {
            ((r.h_2) resolver).put(key, null);
        }
    }

    // 深度优先遍历：先加入依赖节点，再加入当前节点；发现环时抛出异常
    public void sortNode(Object node, ArrayList result, HashSet tmpMarked) {
        // A node already in result is finished; this also stops repeat visits when several nodes
        // share a dependency.
        if (result.contains(node)) {
            return;
        }
        // tmpMarked holds the nodes on the current depth-first path. If A depends on B and B on A,
        // reaching A again from B finds it marked and throws.
        if (tmpMarked.contains(node)) {
            throw new RuntimeException("This graph contains cyclic dependencies");
        }
        tmpMarked.add(node);
        // getOrDefault yields null for a node never added, which is handled like a node without
        // edges.
        ArrayList edges = (ArrayList) ((r.h_2) resolver).getOrDefault(node, null);
        if (edges != null) {
            int size = edges.size();
            for (int i = 0; i < size; i++) {
                sortNode(edges.get(i), result, tmpMarked);
            }
        }
        // The node is unmarked once its dependencies are done and then appended, so for A
        // depending on B and B on C, the result order is C, B, A.
        tmpMarked.remove(node);
        result.add(node);
    }

    // 记录新点，并以相邻两点的中点作为曲线端点
    public void stepBounds(Vector3 latest) {
        // The order of the shifts matters. The old end point becomes the new start, and the old
        // latest sample becomes the control point, before those fields are overwritten. With
        // output (10,0) and resolver (5,0), adding (10,10) gives start (5,0), control (10,0), end
        // (10,5) and output (10,10).
        float x = latest.x, y = latest.y, width = latest.width;
        ((Vector3)pending).set((Vector3)resolver);
        ((Vector3)mediaSource).set((Vector3)output);
        ((Vector3)resolver).set(average(((Vector3)output).x, x), average(((Vector3)output).y, y), average(((Vector3)output).width, width));
        ((Vector3)output).set(x, y, width);
    }

    public float average(float a, float b) {
        // The sum is divided in double and narrowed back, e.g. average(1, 2) is 1.5.
        return (float)((a + b) / 2.0);
    }

    /**
     * Samples the current segment: t = 0 gives the start point (pending) and t = 1 the end point
     * (resolver). With start (5,0), control (10,0) and end (10,5), t = 0.5 gives (8.75, 1.25).
     */
    public Vector3 sampleVector(double t) {
        float x = (float)xAt(t);
        float y = (float)yAt(t);
        float z = (float)widthAt(t);
        Vector3 result = new Vector3();
        result.set((float)x, (float)y, (float)z);
        return result;
    }

    public double widthAt(double t) {
        // Width runs linearly from start to end and ignores the control point's width, e.g. widths
        // 2 and 4 at t = 0.25 give 2.5.
        return lerp(((Vector3)pending).width, ((Vector3)resolver).width, t);
    }

    public double xAt(double t) {
        // x and y use the start, control and end points in that order as the curve's three
        // coefficients.
        return quadraticBezier(((Vector3)pending).x, ((Vector3)mediaSource).x, ((Vector3)resolver).x, t);
    }

    public double yAt(double t) {
        return quadraticBezier(((Vector3)pending).y, ((Vector3)mediaSource).y, ((Vector3)resolver).y, t);
    }

    // Quad bezier equation at time t.
    public double quadraticBezier(double a, double b, double c, double t) {
        // Expanded form of (1-t)²a + 2t(1-t)b + t²c. For a = 5, b = 10, c = 10 and t = 0.5: 5 +
        // (-1.25) + 5 gives 8.75.
        return (b - a) * 2.0 * t + (c - b * 2.0 + a) * t * t + a;
    }

    public double lerp(double a, double b, double t) {
        // t outside 0 to 1 extrapolates, e.g. lerp(2, 4, 1.5) is 5.
        return a + t * (b - a);
    }
}
