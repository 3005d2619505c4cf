/*
 * Holds a text overlay's string, taken from the TextStyle name, and its display window. Start and
 * length are passed through jx.b into floats, and OverlayOrder mode 1 sorts these objects by
 * startTime.
 */
package app.overlay;

import com.lansosdk.box.LSOObject;
import com.lansosdk.box.jx;

import media.frame.ImageFrameInfo;
import media.frame.TextStyle;

public class TextOverlay extends LSOObject {

    @Override
    public String toString() {
        return " text:" + text + " 开始时间(startTime):" + startTime + " 时长(duration):" + duration;
    }

    /**
     * 添加文字信息
     *
     * @param index        同一组文字的索引
     * @param startUs      开始显示时间
     * @param textStyle    文字内容
     * @param offsetUs     显示的时长
     */
    public TextOverlay(int index, long startUs, TextStyle textStyle, long offsetUs, ImageFrameInfo textObject) {
        // textStyle must not be null, since its name is read directly.
        this.text = textStyle.name;
        this.startTime = jx.b(startUs);
        this.duration = jx.b(offsetUs);
    }

    public final float startTime, duration;
    public final String text;
}
