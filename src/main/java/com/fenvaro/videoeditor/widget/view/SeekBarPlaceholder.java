/*
 * Declares an empty final class that holds no state and no behaviour.
 */
package com.fenvaro.videoeditor.widget.view;

public final class SeekBarPlaceholder {
}
