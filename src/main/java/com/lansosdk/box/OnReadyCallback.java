/*
 * Callback fired once when the first captured frame's data is available.
 */
package com.lansosdk.box;

public interface OnReadyCallback {
public void onReady();
}
