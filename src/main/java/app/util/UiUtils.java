package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import app.gallery.GalleryLauncher;

import com.google.android.material.resources.MaterialAttributes;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.internal.ads.qe_2;

import java.util.Map;

import wb.SelectorList;

/**
 * UI 通用工具类：颜色处理与样式合并等与 Android 视图相关的辅助方法。
 */
public class UiUtils {

	/**
	 * 对颜色施加透明度。
	 *
	 * @param color 原始颜色值
	 * @param alpha [0, 255] 范围的透明度，乘在原始透明度之上
	 * @return 调整后的 ARGB 颜色值
	 */
	public static int applyAlpha(int color, int alpha) {
		// Integer division scales the existing alpha. Alpha 128 on an opaque color gives
		// 255*128/255 = 128, and on a color already at alpha 128 it gives 16384/255 = 64.
		return ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
	}

	/**
	 * 从 Context 的主题中解析属性值，若未找到则返回默认值。
	 */
	public static int resolveAttrOrDefault(Context context, int attribute, int defaultValue) {
		final TypedValue value = MaterialAttributes.resolve(context, attribute);
		// The raw data field is returned, so this fits attributes stored as ints or colors. A
		// failed lookup yields defaultValue.
		return value != null ? value.data : defaultValue;
	}

	/**
	 * 从 View 的 Context 主题中解析属性值。
	 */
	public static int resolveViewAttr(View view, int attribute) {
		return MaterialAttributes.resolveOrThrow(view.getContext(), attribute, view.getClass().getCanonicalName());
	}

	/**
	 * 打开指定包名的应用设置页。
	 *
	 * @param activity    来源 Activity
	 * @param packageName 目标应用包名
	 * @param requestCode 请求码
	 */
	public static final void openAppSettings(Activity activity, String packageName, int requestCode) {
		// A null or empty package name returns without starting anything.
		if (TextUtils.isEmpty(packageName)) {
			return;
		}
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		// The details screen takes the target app as a "package:" scheme URI.
		intent.setData(Uri.fromParts("package", packageName, null));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 调用 {@link GalleryLauncher} 的启动方法。
	 *
	 * @param activity    来源 Activity
	 * @param saveId      参数掩码，第 3 位置位时 id 取默认值 1
	 */
	public static void showPopup(Activity activity, int type, int source, int id, int requestCode, int saveId) {
		// The bit of value 8 in saveId replaces id with 1. Other bits of saveId are ignored here.
		int flag = (saveId & 8) != 0 ? 1 : id;
		GalleryLauncher.Companion.startSelect(activity, requestCode, type, flag, source, false, false);
	}


	/**
	 * 调用 {@link GalleryLauncher} 的启动方法，flag 与 source 位置固定传 1。
	 *
	 * @param activity    来源 Activity
	 */
	public static final void showPopupWithContext(Activity activity, int type, int source) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		GalleryLauncher.Companion.startSelect(activity, source, type, 1, 1, false, false);
	}

	/**
	 * 判断颜色是否为浅色（亮度 > 0.5）。
	 *
	 * @param color 目标颜色
	 * @return 如果视觉亮度 > 50% 返回 true
	 */
	public static boolean isLightColor(int color) {
		// Only the all-zero value returns early. Opaque black still goes through the calculation
		// and ends with luminance 0.
		if (color == 0) {
			return false;
		}
		double[] xyz = new double[3];
		int red = Color.red(color);
		int green = Color.green(color);
		int blue = Color.blue(color);
		if (xyz.length != 3) {
			throw new IllegalArgumentException("outXyz must have a length of 3.");
		}
		// Each channel is linearized with the sRGB transfer curve. Mid gray 128 becomes about
		// 0.216, so 0x808080 is not counted as light.
		double sr = red / 255.0;
		double r;
		if (sr < 0.04045) {
			r = sr / 12.92;
		} else {
			r = Math.pow((sr + 0.055) / 1.055, 2.4);
		}
		double sg = green / 255.0;
		double g;
		if (sg < 0.04045) {
			g = sg / 12.92;
		} else {
			g = Math.pow((sg + 0.055) / 1.055, 2.4);
		}
		double sb = blue / 255.0;
		double b = sb < 0.04045 ? sb / 12.92 : Math.pow((sb + 0.055) / 1.055, 2.4);
		xyz[0] = (0.1805 * b + (0.3576 * g + 0.4124 * r)) * 100.0;
		xyz[1] = (0.0722 * b + (0.7152 * g + 0.2126 * r)) * 100.0;
		xyz[2] = (b * 0.9505 + (g * 0.1192 + r * 0.0193)) * 100.0;
		// Only the Y (luminance) component decides, and alpha is not considered. White gives Y =
		// 100, and 1.0 > 0.5.
		return xyz[1] / 100.0 > 0.5;
	}

	/**
	 * 按系数调整第二个颜色的透明度后，再与第一个颜色混合。
	 *
	 * @param foreground 第一个颜色
	 * @param background 调整透明度的颜色
	 * @param alphaFactor 透明度系数
	 * @return 混合后的颜色
	 */
	public static int blendColorAlpha(int foreground, int background, float alphaFactor) {
		// The scaled alpha is rounded. Alpha 255 with factor 0.5 gives 127.5, which rounds to 128.
		int fgBlended = ColorUtils.setAlphaComponent(background, Math.round(Color.alpha(background) * alphaFactor));
		return ColorUtils.compositeColors(fgBlended, foreground);
	}

	/**
	 * 合并两组样式到一个 {@link SelectorList}。
	 *
	 * @param target  可能为空的目标列表
	 * @param keys    需要合并的样式键数组
	 * @param styles  已经存在的样式映射表
	 * @return 合并后的 selector list
	 */
	public static SelectorList mergeStyles(SelectorList target, String[] keys, Map<String, SelectorList> styles) {
		int i;
		// With no target, null keys give null and one key returns the list stored in the map
		// itself, or null if absent. An empty array falls through and also returns null.
		if (target == null) {
			if (keys == null) {
				return null;
			}
			if (keys.length == 1) {
				SelectorList selectorList = styles.get(keys[0]);
				return selectorList;
			} else if (keys.length > 1) {
				SelectorList newList = new SelectorList();
				int length = keys.length;
				for (i = 0; i < length; i++) {
					newList.a(styles.get(keys[i]));
				}
				return newList;
			}
		} else if (keys != null && keys.length == 1) {
			target.a(styles.get(keys[0]));
		} else if (keys != null && keys.length > 1) {
			int length2 = keys.length;
			for (i = 0; i < length2; i++) {
				target.a(styles.get(keys[i]));
			}
		}
		return target;
	}

	/**
	 * 将 dp 值转换为像素。
	 *
	 * @param context 上下文
	 * @param dpValue dp 值
	 * @return 对应的像素值
	 */
	public static float dpToPx(Context context, float dpValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The result is an unrounded float. 16 dp at density 2.0 gives 32.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
	}

	/**
	 * 比较两个可能为空的对象是否相等。
	 *
	 * @param a 第一个对象
	 * @param b 第二个对象
	 * @return 如果相等返回 true
	 */
	public static boolean objectsEqual(Object a, Object b) {
		// a == b covers two nulls. Otherwise a's equals decides, so an asymmetric equals can
		// answer differently if the arguments are swapped.
		if (a == b || (a != null && a.equals(b))) {
			return true;
		}
		return false;
	}

	/**
	 * 从 TS 数据包中读取 PCR (Program Clock Reference) 基准值。
	 *
	 * @param data   数据包缓冲区
	 * @param offset 起始偏移
	 * @param pcrPid 目标 PCR PID
	 * @return PCR 基准值，未找到则返回 -9223372036854775807L
	 */
	public static long readTimestamp(qe_2 data,int offset,int pcrPid){
		data.f(offset);
		if(data.i()<5){
			// -9223372036854775807L is Long.MIN_VALUE + 1 and marks every not-found case in this
			// method.
			return -9223372036854775807L;
		}
		int header=data.m();
		// Packets with the MPEG-TS transport error indicator set are rejected.
		if((header&0x800000)!=0){
			return -9223372036854775807L;
		}
		// The PID is the 13 bits that follow the three flag bits of the 32-bit header.
		int pid=(header>>8)&0x1FFF;
		if(pid!=pcrPid){
			return -9223372036854775807L;
		}
		boolean afAvailable=(header&0x20)!=0;
		// Per MPEG-TS, the adaptation field must be at least 7 bytes long to hold the flags byte
		// plus a 6-byte PCR. Flag 0x10 marks that a PCR is present.
		if(!afAvailable||data.s()<7||data.i()<7||(data.s()&0x10)!=16){
			return -9223372036854775807L;
		}
		byte[] pcrBytes=new byte[6];
		System.arraycopy(data.b,data.c,pcrBytes,0,6);
		// All six PCR bytes are consumed, including the 9-bit extension, which is not used.
		data.c+=6;
		// The 33-bit base is the first 32 bits plus the top bit of the fifth byte, in 90 kHz
		// units. Bytes 00 00 00 01 80 give (1<<1)|1 = 3.
		long pcrBase=(((long)pcrBytes[0]&0xFF)<<25)|
				(((long)pcrBytes[1]&0xFF)<<17)|
				(((long)pcrBytes[2]&0xFF)<<9)|
				(((long)pcrBytes[3]&0xFF)<<1)|
				(((long)pcrBytes[4]&0xFF)>>7);
		return pcrBase;
	}
}
