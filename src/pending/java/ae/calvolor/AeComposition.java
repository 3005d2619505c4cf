package ae.calvolor;

import android.graphics.Rect;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import cache.IntCache;
import cache.TimeIndex;
import element.LayerElement;
import font.CharacterData;
import font.FontDescriptor;
import layer.LayerBase;

/**
 * Both kinds behave alike; only the toString header and the element type it casts layers to
 * differ.
 */
public final class AeComposition {
   public final int kind;

  public List<LayerElement> layers;
  public float startFrame;
  public float endFrame;
  public float frameRate;
  public Map<String, FontDescriptor> fonts;
  public Map<String, List<LayerElement>> layersByName;
  public IntCache<CharacterData> characters;
  public TimeIndex<LayerElement> layerIndex;
  /**
   * Guards creation and use of interpolatorCache in getCachedInterpolator and cacheInterpolator.
   */
  public Object lock;

  public Rect bounds;
  public Map<String, ImageInfo> images;
  public IntCache<WeakReference<Interpolator>> interpolatorCache;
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
   * Frame 45 at 30 fps gives 45 * 1,000,000 / 30 = 1,500,000 us. The math is float, so results
   * above 16,777,216 us may not be exact to the microsecond.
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
   * The cache is created lazily under the lock. Entries are weak, so a returned reference's
   * interpolator may already be cleared.
   */
  public final WeakReference getCachedInterpolator(int i) {
    int kind = this.kind;
    switch (kind) {
      case 0:
        synchronized (this.lock) {
          if (this.interpolatorCache == null) {
            this.interpolatorCache = new IntCache<>();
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
   * Returns null until initFields supplies a name map.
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
   * Takes the same lock as getCachedInterpolator, so the lazy cache is created only once.
   */
  public final void cacheInterpolator(int i, WeakReference weakReference) {
    int kind = this.kind;
    switch (kind) {
      case 0:
        synchronized (this.lock) {
          if (this.interpolatorCache == null) {
            this.interpolatorCache = new IntCache<>();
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
   * Stores the given objects by reference. compWidth and compHeight are not set here and stay 0
   * unless assigned elsewhere.
   */
  public final void initFields(Rect bounds, float startFrame, float endFrame, float frameRate, List layers, TimeIndex layerIndex, Map layersByName, Map images, IntCache characters, Map fonts) {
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
   * Not synchronized itself; within this class it is called only with lock held.
   */
  public IntCache<WeakReference<Interpolator>> getInterpolatorCache() {
    if (this.interpolatorCache == null) {
      this.interpolatorCache = new IntCache<>();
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
   * Frames 0 to 100 at 30 fps give 3.333 s, truncated by the long cast to 3333 ms and returned as
   * 3333.0.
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

  @Override // java.lang.Object
  public final String toString() {
    int kind = this.kind;
    switch (kind) {
      case 0:
        StringBuilder sb = new StringBuilder();
        sb.append("LSOXAeComposition:\n");

        List<LayerElement> layers = this.layers;

        // Requires layers to have been set by initFields.
        for (LayerElement layer : layers) {
          sb.append(layer.describe("\t"));
        }

        String s = sb.toString();
        return s;
      default:
        StringBuilder sb2 = new StringBuilder();
        sb2.append("LXAexComposition:\n");

        // Elements must really be LayerBase, or the loop throws ClassCastException.
        List<LayerBase> layers2 = (List<LayerBase>) (List) this.layers;

        for (LayerBase layer2 : layers2) {
          sb2.append(layer2.describe("\t"));
        }

        String s2 = sb2.toString();
        return s2;
    }
  }

  /**
   * Needs layerIndex set by initFields, and the entry at that time must be a LayerBase.
   */
  public LayerBase getTextLayerAt(long time)
  {
    return (LayerBase) layerIndex.get(time);
  }

  public LayerElement getLayerAt(long time){
    return layerIndex.get(time);
  }

  /**
   * getFrameSpanRaw and getFrameSpan compute the same value.
   */
  public float getFrameSpanRaw() {
    return this.endFrame - this.startFrame;
  }

  public float getFrameSpan() {
    return this.endFrame - this.startFrame;
  }
}
