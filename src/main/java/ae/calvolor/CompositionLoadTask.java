/*
 * Loads composition JSON in the background and passes the result to a callback in onPostExecute.
 * The constructor used fixes type. With type 0, each file path given to execute is parsed into a
 * CompositionModel wrapped in a CompositionHolder. With type 1, the first JsonReader given is
 * parsed into AexMetadata through parseComposition. doInBackground and onPostExecute both switch
 * on type, so the params passed to execute and the callback must match the constructor.
 */
package ae.calvolor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;

import com.lansosdk.box.LSOLog;

import app.overlay.AexMetadata;
import app.overlay.ProjectConsumer;
import font.FontDescriptor;
import layer.AeLayer;
import layer.ImageLayer;
import layer.LayerType;
import layer.TextLayer;
import layerdata.LayerData;
import order.LayerOrderComparator;
import parser.AexJsonParser;
import media.frame.TextStyle;
import timeline.TimeMarker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CompositionLoadTask extends AsyncTask<Object, Void, Object> {
  /**
   * Either an OnCompositionsLoadedListener or a ProjectConsumer, matching type; onPostExecute
   * casts it back.
   */
  public final Object callback;
  public final int type;

  /**
   * Gives each image, video or text layer a LayerData holding the composition's size, frame rate
   * and duration, the layer's frame range and start time, and one TimeMarker per frame. The list
   * is sorted with LayerOrderComparator and stored on the metadata only when it is non-empty.
   */
  public static AexMetadata parseComposition(JsonReader jsonReader) throws IOException {
    AexMetadata compMeta = new AexMetadata();
    compMeta.load(AexJsonParser.parse(jsonReader));
    ArrayList layerDataList = new ArrayList();
    List<AeLayer> layers = compMeta.getLayers();
    if (layers.size() > 0) {
      for (int index = 0; index < layers.size(); index++) {
        AeLayer layer = layers.get(index);
        // loading stays true while this layer's markers are built and is cleared once its data is
        // complete.
        layer.loading = true;
        LayerData layerData = null;

        LayerType layerType = layer.type;
        if (layerType == LayerType.Image || layerType == LayerType.Video) {
          layerData = new LayerData();
          ImageLayer imageLayer = (ImageLayer) layer;
          layerData.refId = imageLayer.refId;
          // Uses the asset's file name when the layer has none, and writes it back onto the layer.
          if (imageLayer.fileName == null) {
            imageLayer.fileName = imageLayer.asset.fileName;
          }
          layerData.fileName = imageLayer.fileName;
          layerData.width = imageLayer.width;
          layerData.height = imageLayer.height;
        } else if (layerType == LayerType.Text) {
          TextLayer textLayer = (TextLayer) layer;
          TextStyle textStyle = textLayer.textAnimation.getValue();
          layerData = new LayerData(textStyle);
        }

        // getDurationMs is in milliseconds, so × 1000 gives microseconds, the unit the clamp below
        // compares in.
        layerData.compDurationUs = compMeta.getDurationMs() * 1000;
        layerData.frameRate = compMeta.getFrameRate();
        layerData.compWidth = compMeta.getWidth();
        layerData.compHeight = compMeta.getHeight();
        layerData.startFrame = (int) layer.startFrame;
        layerData.endFrame = (int) layer.endFrame;
        layerData.startTimeUs = layer.startTimeUs;
        // Layer length in microseconds, e.g. frames 0 to 60 at 30 fps give 2,000,000.
        layerData.durationUs = (long) ((layer.endFrame - layer.startFrame) * 1000000.0F / layer.frameRate);

        // Clamp the layer so it does not run past the end of the composition
        if (layerData.startTimeUs + layerData.durationUs > layerData.compDurationUs && (layerData.durationUs = layerData.compDurationUs - layerData.startTimeUs) < 0) {
          // Example with a 5,000,000 µs composition and a 2,000,000 µs layer: a start of 4,000,000
          // trims the length to 1,000,000, while a start of 6,000,000 would give −1,000,000, so it
          // becomes 0.
          layerData.durationUs = 0L;
        }

        // The range is inclusive, so frames 0 to 10 yield 11 markers. setFrame runs before
        // createMarker for each frame, and each marker is tagged with that frame number.
        for (int frame = layerData.startFrame; frame <= layerData.endFrame; ++frame) {
          compMeta.setFrame(frame);
          TimeMarker marker = layer.createMarker();
          marker.frame = frame;
          synchronized (layerData) {
            layerData.markers.add(marker);
          }
        }

        layer.loading = false;
        layerDataList.add(layerData);
        // Links the layer back to its data, so either can be reached from the other.
        layer.layerData = layerData;
      }
    }

    if ( layerDataList.size() > 0) {
      Collections.sort(layerDataList, new LayerOrderComparator());
      compMeta.layerDataList = layerDataList;
    }

    return compMeta;
  }

  public CompositionLoadTask(Context context, OnCompositionsLoadedListener callback) {
    this.type = 0;
    this.callback = callback;
  }

  public CompositionLoadTask(Context context, ProjectConsumer callback) {
    this.type = 1;
    this.callback = callback;
  }

  // AsyncTask
  @Override
  public final Object doInBackground(Object[] params) {
    int kind = type;
    int index = 0;
    switch (kind) {
      case 0:
        // params is a String array
        String[] paths = (String[]) params;
        // One slot per path. A slot stays null when its path is null, its file is missing or
        // parsing fails, so the listener must check each entry.
        CompositionHolder[] holders = new CompositionHolder[paths.length];
        while (index < paths.length) {
          CompositionModel model = new CompositionModel(paths[index]);
          if (paths[index] == null) {
            LSOLog.e("parses json error. json videoPath is null");
            index++;
            continue;
          }
          try {
            JsonReader reader = new JsonReader(new InputStreamReader(new FileInputStream(paths[index])));
            try {
              model.load(FontDescriptor.parseComposition(reader));
              holders[index] = new CompositionHolder(model);
            } catch (IOException e) {
              e.printStackTrace();
            } finally {
              try {
                reader.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          } catch (FileNotFoundException e) {
            e.printStackTrace();
          }
          index++;
        }
        return holders;
      default:
        // Only the first reader is parsed. Any exception is printed and yields null, and the
        // reader is closed in every case.
        JsonReader[] readers = (JsonReader[]) params;
        if (readers[0] != null) {
          try {
            return parseComposition(readers[0]);
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            try {
              readers[0].close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        } else {
          LSOLog.e("parses json error. json videoPath is null");
        }
        return null;
    }
  }

  // AsyncTask
  @Override
  public final void onPostExecute(Object o) {
    // Casts the callback and the result by type; a failed type-1 parse reaches ProjectConsumer as
    // null.
    switch (this.type) {
      case 0:
        ((OnCompositionsLoadedListener) this.callback).onCompositionsLoaded((CompositionHolder[]) o);
        return;
      default:
        ((ProjectConsumer) this.callback).accept((AexMetadata) o);
    }
  }

}
