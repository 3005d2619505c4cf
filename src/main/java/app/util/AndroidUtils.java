/*
 * Gathers unrelated static helpers that share no state: a permission check that combines the
 * runtime grant with the AppOps mode, a copy of one asset directory into a folder, a default Theme
 * factory, reflective callback creation, extraction of a 33-bit clock base from a packet header, a
 * RIFF/WAVE format-chunk parser, and a deep Bundle comparison. Only readWavHeader depends on
 * another member here, handing trailing format bytes to readExtraData.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import androidx.core.app.AppOpsManagerCompat;

import com.google.android.exoplayer2.util.ParsableByteArray;

import com.fenvaro.videoeditor.vo.Theme;
import com.google.android.gms.internal.ads.br0;
import com.google.android.gms.internal.ads.dr1;
import com.google.android.gms.internal.ads.m2_2;
import com.google.android.gms.internal.ads.n2_2;
import com.google.android.gms.internal.ads.qe_2;
import com.google.android.gms.internal.ads.u82;
import com.google.android.gms.internal.ads.vd1;
import com.google.android.gms.internal.ads.z82;

import com.google.android.exoplayer2.util.Util;

import g6.StickerShopCallback;
import g6.StickerShopCallbackImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

public class AndroidUtils {

	/**
	 * 检查当前进程的权限：返回 0 表示已授权，-1 表示权限被拒，-2 表示 AppOps 拒绝。
	 */
	public static int checkPermission(Context context, String permission) {
		// The check uses this process's own pid and uid, so it reports what the running app itself
		// holds.
		int pid = Process.myPid();
		int uid = Process.myUid();
		String packageName = context.getPackageName();
		int result = context.checkPermission(permission, pid, uid);
		// A denied runtime grant (-1) returns at once, before AppOps is consulted.
		if (result == -1) {
			return -1;
		}
		// Below API 23, and for permissions with no matching app op, the op is null and the
		// runtime grant alone decides the result (0).
		String permCompat = Build.VERSION.SDK_INT >= 23 ? AppOpsManager.permissionToOp(permission) : null;
		if (permCompat == null) {
			return 0;
		}
		// Only when getPackageName yields null does the first package listed for the uid stand in;
		// with none listed the check fails as denied.
		if (packageName == null) {
			String[] packages = context.getPackageManager().getPackagesForUid(uid);
			if (packages == null || packages.length <= 0) {
				return -1;
			}
			packageName = packages[0];
		}
		int myUid = Process.myUid();
		String packageName2 = context.getPackageName();
		// This is true unless the fallback package was used, because packageName2 is then null and
		// cannot equal packages[0].
		boolean same = myUid == uid && Objects.equals(packageName2, packageName);
		int mode = 0;
		if (same) {
			// On API 29+ the op is checked for the calling uid, then again for this uid and op
			// package; checkOpNoThrow does not record a use, whereas noteProxyOpNoThrow below
			// does.
			if (Build.VERSION.SDK_INT >= 29) {
				AppOpsManager appOpsCompat = context.getSystemService(AppOpsManager.class);
				mode = appOpsCompat.checkOpNoThrow(permCompat, Binder.getCallingUid(), packageName);
				if (mode == 0) {
					mode = appOpsCompat.checkOpNoThrow(permCompat, uid, context.getOpPackageName());
				}
			} else {
				mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, permCompat, packageName);
			}
		} else {
			mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, permCompat, packageName);
		}
		// Any mode other than 0 maps to -2; for example a mode of 1 returns -2, not -1.
		return mode == 0 ? 0 : -2;
	}

	/**
	 * 将 assets 下 assetDir 目录中的文件复制到 targetDir 目录，已存在的文件跳过。
	 */
	public static final void copyAssetDir(Context context, File targetDir, String assetDir) {
        Intrinsics.checkNotNullParameter(context, "context");
        try {
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            String[] list = context.getAssets().list(assetDir);
            if (list == null) {
                return;
            }

            for (String name : list) {
                File target = new File(targetDir, name);
                // Existing files are skipped whatever their contents, so only a missing file is
                // copied.
                if (!target.exists()) {
                    target.createNewFile();
                    OutputStream fileOutputStream = new FileOutputStream(target);
                    Throwable outputError = null;
                    try {
                        InputStream inputStream = context.getAssets().open(assetDir + File.separator + name);
                        Throwable inputError = null;
                        try {
                            Intrinsics.checkNotNullExpressionValue(inputStream, "it");
                            byte[] buffer = new byte[8192];
                            int read = inputStream.read(buffer);
                            while (read >= 0) {
                                fileOutputStream.write(buffer, 0, read);
                                read = inputStream.read(buffer);
                            }
                        } catch (Throwable t) {
                            inputError = t;
                            throw t;
                        } finally {
                            dr1.b(inputStream, inputError);
                        }
                    } catch (Throwable t) {
                        outputError = t;
                        // Deleting the half-written file keeps a later call from skipping it as
                        // already copied.
                        target.delete();
                        throw t;
                    } finally {
                        dr1.b(fileOutputStream, outputError);
                    }
                }
            }
        } catch (IOException e2) {
            // An IOException stops the loop, so files copied before it stay and later entries are
            // not attempted; other throwables propagate.
            e2.printStackTrace();
        }
	}

	/**
	 * 判断值是否位于 [-64, -49] 且不等于 -60、-56、-52。
	 */
	public static final boolean isInvalidCode(short id) {
		// The range holds 16 values and three are excluded, so 13 codes return true: -61 gives
		// true, -60 gives false, -48 gives false.
		return -64 <= id && id <= -49 && id != -60 && id != -56 && id != -52;
	}

	/**
	 * 创建默认主题配置。
	 *
	 * @return 默认 {@link Theme} 实例
	 */
	public static final Theme createDefaultTheme() {
		// Each call builds a new Theme; both long arguments are Long.MIN_VALUE, and the ints are 0
		// and -1.
		Theme theme = new Theme(
				-9223372036854775808L,
				"",
				"",
				-9223372036854775808L,
				0,
				-1,
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				true,
				true,
				true);
		return theme;
	}

	/**
	 * 通过反射创建 {@link StickerShopCallback} 实例。
	 * 如果创建失败则返回 null 并在日志中打印错误信息。
	 *
	 * @return StickerShopCallback 实例，创建失败时返回 null
	 */
	public static StickerShopCallback newStickerShopCallback() {
		try {
			// Class.newInstance needs an accessible no-argument constructor; an exception thrown
			// by the constructor itself is not caught by these handlers.
			StickerShopCallbackImpl stickerShopCallbackImpl = (StickerShopCallbackImpl) g6.StickerShopCallbackImpl.class.newInstance();
			return stickerShopCallbackImpl;
		} catch (InstantiationException e2) {
			Log.e("StickerShopCallbackUtil", "InstantiationException  " + e2.getMessage());
			return null;
		} catch (IllegalAccessException e3) {
			Log.e("StickerShopCallbackUtil", "IllegalAccessException  " + e3.getMessage());
			return null;
		}
	}

	/**
	 * 从采样数据中读取时间戳。
	 * 与 {@link UiUtils#readTimestamp(qe_2, int, int)} 功能相同，但操作 {@link ParsableByteArray} 类型的输入。
	 *
	 * @param data   采样数据读取器
	 * @param offset 起始偏移
	 * @param headerSize 目标 PID
	 * @return PCR 基准值，未找到则返回 -9223372036854775807L
	 */
	public static long readSampleTimestamp(ParsableByteArray data, int offset, int headerSize) {
		data.setPosition(offset);
		// Every failure path returns Long.MIN_VALUE + 1 instead of throwing.
		if (data.bytesLeft() < 5) {
			return -9223372036854775807L;
		}
		int packetHeader = data.readInt();
		// Bit 0x800000 of the four-byte big-endian header must be clear, or no value is read.
		if ((8388608 & packetHeader) == 0) {
			// Mask 0x1FFF00 shifted right by 8 yields a 13-bit id, compared against the headerSize
			// argument.
			if (((2096896 & packetHeader) >> 8) != headerSize) {
				return -9223372036854775807L;
			}
			boolean hasAdaptationField = (packetHeader & 32) != 0;
			if (!hasAdaptationField) {
				return -9223372036854775807L;
			}
			// The first byte read is a length that must be at least 7, then 7 bytes must remain,
			// then the next byte must have bit 0x10 set; each failed test still leaves the
			// consumed bytes read.
			if (data.readUnsignedByte() >= 7 && data.bytesLeft() >= 7 && (data.readUnsignedByte() & 16) == 16) {
				byte[] pcrBytes = new byte[6];
				data.readBytes(pcrBytes, 0, 6);
				// The first four bytes give the top 32 bits and the high bit of the fifth gives
				// the lowest bit; bytes 00 00 00 01 80 give (1 << 1) | 1 = 3.
				long pcr = ((pcrBytes[0] & 255L) << 25) |
						((pcrBytes[1] & 255L) << 17) |
						((pcrBytes[2] & 255L) << 9) |
						((pcrBytes[3] & 255L) << 1) |
						((pcrBytes[4] & 255L) >> 7);
				return pcr;
			}
			return -9223372036854775807L;
		}
		return -9223372036854775807L;
	}

	/**
	 * 读取 WAV 文件头信息。
	 * <p>
	 * 按照 RIFF 规范扫描定位到 "fmt " 子块，解析音频格式参数并返回头信息对象。
	 * 格式不受支持或未找到则返回 null。
	 *
	 * @param input 字节流读取器
	 * @return WAV 头信息 {@link m2_2} 实例，解析失败时返回 null
	 */
	public static m2_2 readWavHeader(z82 input) throws IOException {
		u82 extractorInput;
		qe_2 parsableByteArray = new qe_2(16, 1);
		n2_2 chunkHeader = n2_2.a(input, parsableByteArray);
		// The first chunk id must match this constant, otherwise the input is rejected with null.
		if (chunkHeader.a != 1380533830) {
			return null;
		}
		extractorInput = (u82) input;
		// Four more bytes after the first chunk header hold the form type checked below.
		extractorInput.i(parsableByteArray.b, 0, 4, false);
		parsableByteArray.f(0);
		int formatType = parsableByteArray.m();
		if (formatType != 1463899717) {
			Log.e("WavHeaderReader", "Unsupported RIFF format: " + formatType);
			return null;
		}
		n2_2 subchunkHeader = n2_2.a(input, parsableByteArray);
		// Each chunk whose id is not the wanted one is skipped by its declared size before the
		// next header is read.
		while (subchunkHeader.a != 1718449184) {
			br0.m(subchunkHeader.b >= 0 && subchunkHeader.b <= Integer.MAX_VALUE);
			extractorInput.n((int) subchunkHeader.b, false);
			subchunkHeader = n2_2.a(input, parsableByteArray);
		}
		// The wanted chunk must hold at least 16 bytes, the fixed part read next.
		br0.m(subchunkHeader.b >= 16 && subchunkHeader.b <= Integer.MAX_VALUE);
		extractorInput.i(parsableByteArray.b, 0, 16, false);
		parsableByteArray.f(0);
		int audioFormat = parsableByteArray.q();
		int channelCount = parsableByteArray.q();
		int sampleRate = parsableByteArray.p();
		// The value read at this position is discarded; only the fields around it reach the
		// result.
		parsableByteArray.p();
		int blockAlign = parsableByteArray.q();
		int bitsPerSample = parsableByteArray.q();
		// Bytes past the fixed 16 are kept: an 18-byte chunk leaves 2 extra bytes.
		int extraDataSize = ((int) subchunkHeader.b) - 16;
		byte[] extraData;
		if (extraDataSize > 0) {
			extraData = readExtraData(extractorInput, extraDataSize);
		} else {
			extraData = vd1.f;
		}
		return new m2_2(audioFormat, channelCount, sampleRate, blockAlign, bitsPerSample, extraData);
	}

	/**
	 * Reads exactly length bytes in pieces of at most 8192; 20000 bytes arrive as 8192, 8192 and
	 * 3616. The buffer is sized to the smaller of the two, so short reads allocate little.
	 */
	private static byte[] readExtraData(u82 input, int length) throws IOException {
		byte[] buffer = new byte[Math.min(length, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int remaining = length;
		while (remaining > 0) {
			int count = Math.min(remaining, buffer.length);
			input.i(buffer, 0, count, false);
			out.write(buffer, 0, count);
			remaining -= count;
		}
		return out.toByteArray();
	}

	/**
	 * 比较两个 Bundle 是否相等。
	 * 递归比较所有键与值，支持嵌套 Bundle、数组类型和其他对象。
	 *
	 * @param bundle  第一个 Bundle
	 * @param bundle2 第二个 Bundle
	 * @return 两者内容完全一致时返回 true
	 */
	public static boolean bundlesEqual(Bundle bundle, Bundle bundle2) {
		boolean arraysEqual;
		// Two nulls are equal; exactly one null is not.
		if (bundle == null || bundle2 == null) {
			return bundle == null && bundle2 == null;
		}
		// Equal sizes plus a containsKey test for every key of the first Bundle make the two key
		// sets identical.
		if (bundle.size() != bundle2.size()) {
			return false;
		}
		for (String key : bundle.keySet()) {
			if (!bundle2.containsKey(key)) {
				return false;
			}
			Object fromKey3 = bundle.get(key);
			Object fromKey4 = bundle2.get(key);
			if (fromKey3 != null && fromKey4 != null) {
				if (fromKey3 instanceof Bundle) {
					// A nested Bundle must face another Bundle and match recursively.
					if (!(fromKey4 instanceof Bundle) || !bundlesEqual((Bundle) fromKey3, (Bundle) fromKey4)) {
						return false;
					}
				} else if (fromKey3.getClass().isArray()) {
					// Arrays need only match in length, and element types may differ. Each pair of
					// elements goes to Util.areEqual.
					if (!fromKey4.getClass().isArray() || Array.getLength(fromKey3) != Array.getLength(fromKey4)) {
						return false;
					}
					int length = Array.getLength(fromKey3);
					for (int i = 0; i < length; i++) {
						arraysEqual = Util.areEqual(Array.get(fromKey3, i), Array.get(fromKey4, i));
						if (!arraysEqual) {
							return false;
						}
					}
				} else if (!fromKey3.equals(fromKey4)) {
					return false;
				}
			} else if (fromKey3 != null || fromKey4 != null) {
				return false;
			}
		}
		return true;
	}
}
