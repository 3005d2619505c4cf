/*
 * Lists the recording resolution choices as TYPE_ constants.
 */
package com.lansosdk.box;

/**
 * 录制的分辨率
 */
public enum LSOCameraSizeType {

	TYPE_640P,

	TYPE_720P,

	TYPE_1080P,

	TYPE_4K,

}
