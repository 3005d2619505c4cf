/*
 * Static helpers for several separate jobs: reading points, numbers, colors and point lists from
 * an Android JsonReader; finding a child view by id; mixing hash codes; SHA-256 over files; ad
 * logging; and building a LayoutPage from a fastjson shape description. The JSON readers call one
 * another: parsePoints reads each entry through parsePoint, and object-form points read their
 * coordinates through parseNumber. parseShape registers every vertex, line and shape on the page
 * by id, and later steps look them up there, so vertices must be registered before the lines and
 * shapes that use them.
 */
package app.util2;


import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;


import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import com.google.android.gms.internal.ads.dl_2;
import com.google.android.gms.internal.ads.q40;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.lansosdk.box.LSOLog;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;

import layout.BitmapShape;
import layout.Handle;
import layout.LayoutPage;
import layout.ShapePath;
import layout.ShapeVertex;
import model.HandleInfo;

import app.dispatch.AdLog;




public class AppUtils {
	/**
	 * Accepts bare numbers inside an array the caller has already opened, an array [x, y, ...], or
	 * an object with "x" and "y" keys; extra values are skipped. Example: [2, 3, 9] with scale 1.5
	 * gives (3, 4.5). Any other token logs a warning and returns an unscaled (0, 0) without
	 * consuming that token.
	 */
	public static PointF parsePoint(JsonReader reader, float scale) throws IOException {
		float x = 0.f;
		float y = 0.f;
		switch (reader.peek()) {
		case NUMBER:
			x = (float) reader.nextDouble();
			y = (float) reader.nextDouble();
			// Skips trailing values only up to the enclosing array's end, which the caller closes.
			while (reader.hasNext()) {
				reader.skipValue();
			}
			break;
		case BEGIN_ARRAY:
			reader.beginArray();
			x = (float) reader.nextDouble();
			y = (float) reader.nextDouble();
			while (reader.peek() != JsonToken.END_ARRAY) {
				reader.skipValue();
			}
			reader.endArray();
			break;
		case BEGIN_OBJECT:
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
				case "x":
					// A missing x or y key leaves that coordinate at 0.
					x = parseNumber(reader);
					break;

				case "y":
					y = parseNumber(reader);
					break;

				default:
					reader.skipValue();
					break;
				}
			}
			reader.endObject();
			break;

		default:
			LSOLog.w("Unknown point starts with " + reader.peek());
			return new PointF(0f, 0f);
		}

		return new PointF(x * scale, y * scale);
	}

	/**
	 * Example: 4 gives 4, and [7.5, 1] gives 7.5 with the rest skipped. Any other token, such as a
	 * string or null, throws IllegalArgumentException.
	 */
	public static float parseNumber(JsonReader reader) throws IOException {
		float number;
		JsonToken token = reader.peek();
		switch (token) {
		case NUMBER:
			number = (float) reader.nextDouble();
			break;
		case BEGIN_ARRAY:
			reader.beginArray();
			number = (float) reader.nextDouble();
			while (reader.hasNext()) {
				reader.skipValue();
			}
			reader.endArray();
			break;
		default:
			throw new IllegalArgumentException("Unknown value for token of type " + token);
		}
		return number;
	}

	/**
	 * Expects an array of channel fractions, and any entries after the third are ignored, so the
	 * result is always fully opaque. Example: [1, 0.5, 0] gives red 255, green 127 (the cast
	 * truncates), blue 0.
	 */
	public static int parseColor(JsonReader reader) throws IOException {
		reader.beginArray();
		int r = (int) (reader.nextDouble() * 255);
		int g = (int) (reader.nextDouble() * 255);
		int b = (int) (reader.nextDouble() * 255);
		while (reader.hasNext()) {
			reader.skipValue();
		}
		reader.endArray();
		return Color.argb(255, r, g, b);
	}

	/**
	 * Expects an outer array of inner arrays, such as [[0,0],[10,5]]. Each inner array is opened
	 * here, so parsePoint takes its number path. The loop stops at the first element that is not
	 * an array, and endArray then throws if other values remain.
	 */
	public static List<PointF> parsePoints(JsonReader reader, float scale) throws IOException {
		List<PointF> points = new ArrayList<>();
		reader.beginArray();
		while (reader.peek() == JsonToken.BEGIN_ARRAY) {
			reader.beginArray();
			points.add(parsePoint(reader, scale));
			reader.endArray();
		}
		reader.endArray();
		return points;
	}

	/**
	 * Searches only the children, so the target itself never matches even if it has the id. Each
	 * child's findViewById covers that child and its descendants, and the first match in child
	 * order wins. A target that is not a ViewGroup gives null.
	 */
	public static <T extends View> T findChildView(View target, int id) {
		if (target instanceof ViewGroup) {
			ViewGroup container = (ViewGroup) target;
			int N = container.getChildCount();
			for (int i = 0; i < N; ++i) {
				View child = container.getChildAt(i).findViewById(id);
				if (child != null) {
					return (T) child;
				}
			}
		}

		return null;
	}

	public static int hashObject(Object object) {
		return mixHash(null == object ? 0 : object.hashCode());
	}

	/**
	 * Multiplies, rotates left by 15 bits, then multiplies again. Overflow wraps as in all Java
	 * int arithmetic, and an input of 0 stays 0, so a null object hashes to 0.
	 */
	public static int mixHash(int value) {
		final int C1 = 0xcc9e2d51;
		final int C2 = 0x1b873593;
		final int R1 = 15;
		// Mix code.
		value *= C1;
		value = Integer.rotateLeft(value, R1);
		value *= C2;

		return value;
	}

	/**
	 * A new manager comes from the factory on each call; nothing is cached here.
	 */
	public static AppUpdateManager getAppUpdateManager(Context context) {
		return AppUpdateManagerFactory.create(context);
	}

	/** The view model's own coroutine scope (lifecycle's viewModelScope), made once per view model. */
	public static final CoroutineScope getViewModelScope(ViewModel viewModel) {
		return ViewModelKt.getViewModelScope(viewModel);
	}

	/**
	 * Hashes the contents of all files as one stream in list order, so reordering the files
	 * changes the result. The 32-byte digest is encoded as URL-safe Base64 without padding or line
	 * breaks, which gives 43 characters. An empty list hashes no data.
	 */
	public static String computeSha256(List<File> files) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest;
		digest = MessageDigest.getInstance("SHA256");
		byte[] buff = new byte[8192];
		for (File input : files) {
			InputStream inputStream = new FileInputStream(input);
			try {
				int cnt;
				do {
					// read returns -1 at end of file. A zero-length read is skipped by the check
					// below and the loop goes on.
					cnt = inputStream.read(buff);
					if (cnt > 0) {
						digest.update(buff, 0, cnt);
					}
				} while (-1 != cnt);
			} catch (Throwable e) {
				// On a read failure the stream is closed before rethrowing, and any close error is
				// ignored so it cannot replace the read error.
				try {
					inputStream.close();
				} catch (Throwable closeError) {
					// The read failure is rethrown below.
				}
				throw e;
			}
			// After a successful read, each stream is closed before the next file is opened.
			inputStream.close();
		}
		var hash = digest.digest();
		return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}

	public static void logTestDeviceMessage(Context context, boolean testDevice) {
		if (testDevice) {
			AdLog.logInfo("This request is sent from a test device.");
		} else {
			q40 client = dl_2.f.a;
			String deviceId = q40.l(context);
			// The capacity is the id's length plus room for the fixed text around it.
			// String.valueOf turns a null id into "null" here instead of throwing.
			StringBuilder sb = new StringBuilder(String.valueOf(deviceId).length() + 102);
			sb.append("Use RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(\"");
			sb.append(deviceId);
			sb.append("\")) to get test ads on this device.");
			AdLog.logInfo(sb.toString());
		}
	}

	/**
	 * Every failure is logged with its code and exception, but it is passed to the exception
	 * reporter only when the code is not 3.
	 */
	public static void logAdLoadFailure(int code, Throwable throwable, String s) {
		AdLog.logInfo(new StringBuilder(31).append("Ad failed to load : ").append(code).toString());
		AdLog.logException(s, throwable);
		if (code == 3) return;
		lc.ServiceHolder.instance.exceptionReporter.report(throwable, s);
	}

	/**
	 * Builds a type 1 page when a Quadrangle array exists, otherwise a type 2 page when a
	 * PathShape array exists, otherwise returns null. Both types take icon and editability from
	 * the data, and their count label is the entry count as text. getInteger and getBoolean return
	 * boxed values, so a missing Id or isRegular key throws NullPointerException when unboxed.
	 */
	public static LayoutPage parseShape(JSONObject shapeData) {
		int id = shapeData.getInteger("Id");
		var icon = shapeData.getString("Icon");
		boolean isRegular = shapeData.getBoolean("isRegular");

		var quadrangles = shapeData.getJSONArray("Quadrangle");
		if (quadrangles != null) {
			// Type 1: layout made of quadrangles.
			var shape = new LayoutPage(id, 1);
			shape.icon = icon;
			shape.countLabel = "" + quadrangles.size();
			shape.editable = isRegular;

			// Optional standalone lines that quadrangle lines may refer to as parents.
			var centerLines = shapeData.getJSONArray("Line");
			// Standalone lines are read before any quadrangle so that quadrangle lines can find
			// their parent lines by id.
			if (centerLines != null)
				for (int i = 0; i < centerLines.size(); ++i) {
					var centerLineData = centerLines.getJSONObject(i);
					var centerLineId = centerLineData.getIntValue("Id");
					var centerLinePoints = centerLineData.getJSONArray("Point");
					// Each standalone line needs exactly two points. Their vertices are registered
					// too, so quadrangle lines may reuse them by id.
					if (centerLinePoints == null || centerLinePoints.size() != 2)
						throw new InflateException("Two points connected into line.");
					var startPoint = parseVertex(centerLinePoints.getJSONObject(0));
					shape.register(startPoint.id, startPoint);
					var endPoint = parseVertex(centerLinePoints.getJSONObject(1));
					shape.register(endPoint.id, endPoint);
					var centerLine = new Handle(centerLineId, startPoint, endPoint);
					shape.lines.add(centerLine);
					shape.register(centerLineId, centerLine);
				}

			for (int i = 0; i < quadrangles.size(); ++i) {
				var quadrangleData = quadrangles.getJSONObject(i);
				var quadrangleId = quadrangleData.getIntValue("Id");
				var points = quadrangleData.getJSONArray("Point");
				// A quadrangle's four vertices are registered before its lines, because each line
				// finds its endpoints by id through shape.find.
				if (points == null || points.size() != 4) throw new InflateException("Four points form a quadrangle.");
				for (int j = 0; j < points.size(); ++j) {
					var point = parseVertex(points.getJSONObject(j));
					shape.register(point.id, point);
				}

				var lines = quadrangleData.getJSONArray("Line");
				if (lines == null || lines.size() != 4) throw new InflateException("Quadrangle consists of four lines.");
				var newLines = new Handle[4];
				for (int j = 0; j < lines.size(); ++j) {
					var lineData = lines.getJSONObject(j);
					var lineId = lineData.getIntValue("Id");
					var linePoints = lineData.getJSONArray("Point");
					if (linePoints == null || linePoints.size() != 2)
						throw new InflateException("Two points connected into line.");
					// Only the point ids are read here. Coordinates come from vertices registered
					// earlier, either in this quadrangle, an earlier one, or a standalone line.
					var startPoint = (ShapeVertex) shape
							.find(linePoints.getJSONObject(0).getIntValue("Id"), ShapeVertex.class);
					var endPoint = (ShapeVertex) shape
							.find(linePoints.getJSONObject(1).getIntValue("Id"), ShapeVertex.class);
					var line = new Handle(lineId, startPoint, endPoint);
					var relation = lineData.getJSONObject("Relation");
					// Parent wins: Neighbor is read only when there is no Parent, and a line with
					// neither keeps its default info.
					if (relation != null) {
						var parent = relation.getJSONObject("Parent");
						if (parent != null) {
							int parentId = parent.getIntValue("Id");
							// Relation kind 1: follows a parent line.
							line.info = new HandleInfo(1, parentId);
							// The parent must already be registered as a Handle, which means it
							// was listed in the standalone Line array. It records this line's id
							// in its linked ids.
							var centerLine = (Handle) shape.find(parentId, Handle.class);
							centerLine.linkedIds.add(lineId);
						} else {
							var neighbor = relation.getJSONObject("Neighbor");
							if (neighbor != null) {
								// Relation kind 2: shares its position with a neighbouring line.
								line.info = new HandleInfo(2, neighbor.getIntValue("Id"));
							}
						}
					}
					newLines[j] = line;
					shape.register(lineId, line);
				}

				// The four lines are passed to the quadrangle in their JSON order.
				var quadrangle = new BitmapShape(quadrangleId, newLines[0], newLines[1], newLines[2], newLines[3]);
				shape.shapes.add(quadrangle);
				shape.register(quadrangleId, quadrangle);
			}

			return shape;
		}

		var pathShapes = shapeData.getJSONArray("PathShape");
		if (pathShapes != null) {
			// Type 2: layout made of paths.
			var shape = new LayoutPage(id, 2);
			shape.icon = icon;
			shape.countLabel = "" + pathShapes.size();
			shape.editable = isRegular;

			for (int i = 0; i < pathShapes.size(); ++i) {
				var pathShapeData = pathShapes.getJSONObject(i);
				int pathShapeId = pathShapeData.getIntValue("Id");
				// The path string is passed to ShapePath as given, without parsing here.
				var pathData = pathShapeData.getString("Path");
				var pathShape = new ShapePath(pathShapeId, pathData);
				shape.shapes.add(pathShape);
				shape.register(pathShapeId, pathShape);
			}

			return shape;
		}

		return null;
	}

	/**
	 * A missing Id, X or Y falls back to 0, because these fastjson getters return primitives.
	 */
	public static ShapeVertex parseVertex(JSONObject json) {
		var id = json.getIntValue("Id");
		var x = json.getFloatValue("X");
		var y = json.getFloatValue("Y");
		return new ShapeVertex(id, x, y);
	}
}
