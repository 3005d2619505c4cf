/*
 * Callback interface that hands one Bitmap to its implementer through onBitmap.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmap(Bitmap bmp);
	
}
