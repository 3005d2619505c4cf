/*
 * Bundles the state of a cut-out editing session as an Android Parcelable: the source image path
 * and size, two lists of CutoutData, and brush, view-transform and undo settings. The no-argument
 * constructor supplies the defaults. The Parcel constructor and writeToParcel mirror each other
 * field by field, and nested CutoutData entries go through CutoutData.CREATOR. A new field has to
 * be added at the same position in both.
 */
package com.fenvaro.cutout.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CutoutParameter implements Parcelable {
    public boolean isCutout;
    public String imagePath;
    public int sourceWidth, sourceHeight, paddingLeft, paddingTop;
    /**
     * The no-argument constructor makes both lists empty but non-null. After parcelling, a null
     * list comes back null, because writeTypedList records it as length -1.
     */
    public List<CutoutData> foregroundPoints, backgroundPoints;

    /**
     * 画笔颜色
     */
    public int color;

    /**
     * 当前画笔状态
     */
    public int brushMode;

    /**
     * 是否反转
     */
    public boolean inverted;

    /**
     * 画笔宽度
     */
    public int brushWidth;

    /**
     * 平滑模式
     */
    public boolean smooth;

    /**
     * 抗锯齿
     */
    public boolean antiAlias;

    public float offsetX, offsetY;

    /**
     * zoom defaults to 0, not 1.
     */
    public float zoom, angle;

    public boolean showGuide;

    public int eraseWidth;

    public int softness;

    public boolean enableUndo;

    public int cacheLevel;

    /**
     * Fields not set here keep Java defaults: isCutout is false, imagePath is null, the sizes and
     * padding are 0, and softness is 0.
     */
    public CutoutParameter() {
        this.foregroundPoints = new ArrayList<>();
        this.backgroundPoints = new ArrayList<>();
        this.color = Color.BLUE;
        this.brushMode = 0;
        this.inverted = false;
        this.brushWidth = 30;
        this.smooth = false;
        this.antiAlias = true;
        this.offsetX = 0.0f;
        this.offsetY = 0.0f;
        this.zoom = 0.0f;
        this.angle = 0f;
        this.showGuide = false;
        this.eraseWidth = 25;
        this.enableUndo = true;
        this.cacheLevel = 0;
    }

    public CutoutParameter(Parcel in) {
        // Reads must follow writeToParcel's order exactly. A skipped or swapped read would, for
        // example, put sourceWidth's int into sourceHeight and misalign every field after it.
        this.isCutout = in.readByte() != 0;
        this.imagePath = in.readString();
        this.sourceWidth = in.readInt();
        this.sourceHeight = in.readInt();
        this.paddingLeft = in.readInt();
        this.paddingTop = in.readInt();
        // createTypedArrayList calls CutoutData.CREATOR for each element, so CutoutData's own
        // write and read order must agree as well.
        this.foregroundPoints = in.createTypedArrayList(CutoutData.CREATOR);
        this.backgroundPoints = in.createTypedArrayList(CutoutData.CREATOR);
        this.color = in.readInt();
        this.brushMode = in.readInt();
        this.inverted = in.readByte() != 0;
        this.brushWidth = in.readInt();
        this.smooth = in.readByte() != 0;
        this.antiAlias = in.readByte() != 0;
        this.offsetX = in.readFloat();
        this.offsetY = in.readFloat();
        this.zoom = in.readFloat();
        this.angle = in.readFloat();
        this.showGuide = in.readByte() != 0;
        this.eraseWidth = in.readInt();
        this.softness = in.readInt();
        this.enableUndo = in.readByte() != 0;
        this.cacheLevel = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes, 1 or 0.
        dest.writeByte((byte) (this.isCutout ? 1 : 0));
        // writeString accepts null, and a null imagePath reads back as null.
        dest.writeString(this.imagePath);
        dest.writeInt(this.sourceWidth);
        dest.writeInt(this.sourceHeight);
        dest.writeInt(this.paddingLeft);
        dest.writeInt(this.paddingTop);
        dest.writeTypedList(this.foregroundPoints);
        dest.writeTypedList(this.backgroundPoints);
        dest.writeInt(this.color);
        dest.writeInt(this.brushMode);
        dest.writeByte((byte) (this.inverted ? 1 : 0));
        dest.writeInt(this.brushWidth);
        dest.writeByte((byte) (this.smooth ? 1 : 0));
        dest.writeByte((byte) (this.antiAlias ? 1 : 0));
        dest.writeFloat(this.offsetX);
        dest.writeFloat(this.offsetY);
        dest.writeFloat(this.zoom);
        dest.writeFloat(this.angle);
        dest.writeByte((byte) (this.showGuide ? 1 : 0));
        dest.writeInt(this.eraseWidth);
        dest.writeInt(this.softness);
        dest.writeByte(this.enableUndo ? (byte) 1 : (byte) 0);
        dest.writeInt(this.cacheLevel);
    }

    /**
     * Android finds this static field by name when it rebuilds a CutoutParameter from a parcel.
     */
    public static final Creator<CutoutParameter> CREATOR = new Creator<CutoutParameter>() {
        @Override
        public CutoutParameter createFromParcel(Parcel in) {
            return new CutoutParameter(in);
        }

        @Override
        public CutoutParameter[] newArray(int size) {
            return new CutoutParameter[size];
        }
    };
}
