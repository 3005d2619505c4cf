/*
 * Holds the parsed data of one composition (layers, frame range, frame rate, fonts, glyphs, images
 * and size) and converts frame numbers to time. initFields fills the fields in one call, and the
 * getters, time conversions and layer lookups read them afterwards, so it must run first. Width
 * and height come from compWidth and compHeight, which initFields does not set. Every method
 * switches on kind, but both branches of each switch run the same logic. The interpolator cache is
 * created lazily and is read or written only while holding lock.
 */
package ae.calvolor;

import android.graphics.Rect;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import androidx.collection.LongSparseArray;
import androidx.collection.SparseArrayCompat;

import com.airbnb.lottie.model.Font;
import com.airbnb.lottie.model.FontCharacter;
import com.airbnb.lottie.model.layer.Layer;

public final class AeComposition {
   /**
    * Picks the switch branch in every method; it is set once in the constructor.
    */
   public final int kind;

  public List<Layer> layers;
  public float startFrame;
  public float endFrame;
  public float frameRate;
  public Map<String, Font> fonts;
  public Map<String, List<Layer>> layersByName;
  public SparseArrayCompat<FontCharacter> characters;
  public LongSparseArray<Layer> layerIndex;
  /**
   * Monitor that guards interpolatorCache; it is created in the constructor, so it is never null.
   */
  public Object lock;

  public Rect bounds;
  public Map<String, ImageInfo> images;
  /**
   * Keyed by an int id. The values are weak references, so cached Interpolators can still be
   * collected. The field is null until first use.
   */
  public SparseArrayCompat<WeakReference<Interpolator>> interpolatorCache;
  public int compHeight;
  public int compWidth;

  public AeComposition(int kind) {
    this.kind = kind;
    switch (kind) {
      case 0:
        this.lock = new Object();
        break;
      default:
        this.lock = new Object();
        break;
    }

  }

  public final int getWidth() {
    int kind = this.kind;
    switch (kind) {
      case 0:
        return this.compWidth;
      default:
        return this.compWidth;
    }
  }

  /**
   * Computes frame × 1,000,000 / frameRate in float and truncates it toward zero; e.g. frame 45 at
   * 30 fps gives 1,500,000. With frameRate 0, a positive frame divides to infinity and casts to
   * Long.MAX_VALUE, and frame 0 gives NaN, which casts to 0.
   */
  public final long toTimeUs(float frame) {
    int kind = this.kind;
    switch (kind) {
      case 0:
        long timeUs = (long) (((frame * 1000.0F) * 1000.0F) / this.frameRate);
        return timeUs;
      default:
        long otherTimeUs = (long) (((frame * 1000.0F) * 1000.0F) / this.frameRate);
        return otherTimeUs;
    }
  }

  /**
   * Returns the weak reference stored for id i, or null if there is none. The cache is created
   * under lock on first access, so concurrent callers share one instance. The caller must still
   * check get() on the reference, since its Interpolator may have been collected.
   */
  public final WeakReference getCachedInterpolator(int i) {
    int kind = this.kind;
    switch (kind) {
      case 0:
        synchronized (this.lock) {
          if (this.interpolatorCache == null) {
            this.interpolatorCache = new SparseArrayCompat<>();
          }
          return (WeakReference) this.interpolatorCache.get(i);
        }
      default:
        synchronized (this.lock)
        {
          return (WeakReference) getInterpolatorCache().get(i);
        }
    }
  }

  /**
   * Returns null both when the map was never set and when nothing is stored under name.
   */
  public final List getLayersByName(String name) {
    int kind = this.kind;
    switch (kind) {
      case 0:
        if (this.layersByName == null) {
          return null;
        }
        return this.layersByName.get(name);

      default:
          if (this.layersByName == null) {
              return null;
          }
          return (List) this.layersByName.get(name);
    }
  }

  /**
   * Stores or replaces the entry for i under lock, creating the cache on first use.
   */
  public final void cacheInterpolator(int i, WeakReference weakReference) {
    int kind = this.kind;
    switch (kind) {
      case 0:
        synchronized (this.lock) {
          if (this.interpolatorCache == null) {
            this.interpolatorCache = new SparseArrayCompat<>();
          }
          this.interpolatorCache.put(i, weakReference);
        }
        return;
      default:
        synchronized (this.lock)
        {
          getInterpolatorCache().put(i, weakReference);
        }
        return;
    }
  }

  /**
   * Assigns all parsed data at once by reference, so this object shares the caller's collections.
   */
  public final void initFields(Rect bounds, float startFrame, float endFrame, float frameRate, List layers, LongSparseArray layerIndex, Map layersByName, Map images, SparseArrayCompat characters, Map fonts) {
    int kind = this.kind;
    switch (kind) {
      case 0:
        this.bounds = bounds;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frameRate = frameRate;
        this.layers = layers;

        this.layerIndex = layerIndex;
        this.layersByName = layersByName;
        this.images = images;

        this.characters = characters;
        this.fonts = fonts;
        return;
      default:
        this.bounds = bounds;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frameRate = frameRate;
        this.layers = layers;

        this.layerIndex = layerIndex;
        this.layersByName = layersByName;
        this.images = images;

        this.characters = characters;
        this.fonts = fonts;
        return;
    }
  }

  /**
   * Lazily creates the cache without taking a lock itself; the methods here call it only inside
   * synchronized(lock).
   */
  public SparseArrayCompat<WeakReference<Interpolator>> getInterpolatorCache() {
    if (this.interpolatorCache == null) {
      this.interpolatorCache = new SparseArrayCompat<>();
    }
    return this.interpolatorCache;
  }

  public final int getHeight() {
    int kind = this.kind;
    switch (kind) {
      case 0:
        return this.compHeight;
      default:
        return this.compHeight;
    }
  }

  public final Rect getBounds() {
    int kind = this.kind;
    switch (kind) {
      case 0:
      default:
          return this.bounds;
    }
  }

  /**
   * Computes (endFrame − startFrame) / frameRate seconds × 1000, truncates it to whole
   * milliseconds, then widens it to float; e.g. frames 0 to 90 at 30 fps give 3000.0.
   */
  public final float getDurationMs() {
    int kind = this.kind;
    switch (kind) {
      case 0:
        long durationMs = (long) ((getFrameSpanRaw() / this.frameRate) * 1000.0F);
        return durationMs;
      default:
        long otherDurationMs = (long) ((getFrameSpan() / this.frameRate) * 1000.0F);
        return otherDurationMs;
    }
  }

  public final float getStartFrame() {
    int kind = this.kind;
    switch (kind) {
      case 0:
        return this.startFrame;
      default:
        return this.startFrame;
    }
  }

  public final float getEndFrame() {
    int kind = this.kind;
    switch (kind) {
      case 0:
        return this.endFrame;
      default:
        return this.endFrame;
    }
  }

  public final float getFrameRate() {
    int kind = this.kind;
    switch (kind) {
      case 0:
        return this.frameRate;
      default:
        return this.frameRate;
    }
  }

  public final List getLayers() {
    int kind = this.kind;
    switch (kind) {
      case 0:
        return this.layers;
      default:
        return this.layers;
    }
  }

  /**
   * Appends each layer's tab-prefixed description under a heading line. layers must be non-null,
   * or the loop throws NullPointerException.
   */
  @Override // java.lang.Object
  public final String toString() {
    int kind = this.kind;
    switch (kind) {
      case 0:
        StringBuilder sb = new StringBuilder();
        sb.append("LSOXAeComposition:\n");

        List<Layer> layers = this.layers;

        for (Layer layer : layers) {
          sb.append(layer.toString("\t"));
        }

        String s = sb.toString();
        return s;
      default:
        StringBuilder sb2 = new StringBuilder();
        sb2.append("LXAexComposition:\n");

        List<Layer> layers2 = (List<Layer>) (List) this.layers;

        for (Layer layer2 : layers2) {
          sb2.append(layer2.toString("\t"));
        }

        String s2 = sb2.toString();
        return s2;
    }
  }

  /**
   * Needs layerIndex set by initFields.
   */
  public Layer getTextLayerAt(long time)
  {
    return layerIndex.get(time);
  }

  /**
   * Looks up a layer by its long key. Returns null for an absent key, and throws
   * NullPointerException if initFields has not yet set layerIndex.
   */
  public Layer getLayerAt(long time){
    return layerIndex.get(time);
  }

  /**
   * Number of frames covered, e.g. 10 to 70 gives 60; getDurationMs divides it by frameRate.
   */
  public float getFrameSpanRaw() {
    return this.endFrame - this.startFrame;
  }

  public float getFrameSpan() {
    return this.endFrame - this.startFrame;
  }
}
