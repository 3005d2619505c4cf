/*
 * Carries a position, a transform, brush values (mode, radius, hardness, feather, strength,
 * opacity) and an order, and flattens them into an Android Parcel so that lists of them can travel
 * inside CutoutParameter. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order and types, because the parcel stores no field names.
 */
package com.fenvaro.cutout.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.editor.cutout.CutoutPath;

public class CutoutData implements Parcelable {
    public int mode;
    public int startX;
    public int startY;
    public int order;

    public float radius,hardness,feather,strength,opacity;
    public CutoutPath pathHelper = new CutoutPath(null);

    public boolean visible = false;
    public float scaleX = 0f;
    public float scaleY = 0f;
    public float rotation = 0f;
    public float alpha = 0f;

    public CutoutData() {
        this.order = 0;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written order is startX, startY, visible, the four transform floats, mode, the five
        // brush floats, then order; the Parcel constructor reads them back in this order.
        dest.writeInt(startX);
        dest.writeInt(startY);
        // The boolean is stored as one byte, 1 or 0; reading treats any nonzero byte as true.
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeFloat(scaleX);
        dest.writeFloat(scaleY);
        dest.writeFloat(rotation);
        dest.writeFloat(alpha);
        dest.writeInt(mode);
        dest.writeFloat(radius);
        dest.writeFloat(hardness);
        dest.writeFloat(feather);
        dest.writeFloat(strength);
        dest.writeFloat(opacity);
        dest.writeInt(order);
    }

    public CutoutData(Parcel in) {
        this.startX = in.readInt();
        this.startY =in.readInt();
        this.visible=in.readByte() != 0;
        this.scaleX=in.readFloat();
        this.scaleY=in.readFloat();
        this.rotation=in.readFloat();
        this.alpha=in.readFloat();
        this.mode=in.readInt();
        this.radius=in.readFloat();
        this.hardness=in.readFloat();
        this.feather=in.readFloat();
        this.strength=in.readFloat();
        this.opacity = in.readFloat();
        this.order=in.readInt();
    }

    /**
     * Parcel.createTypedArrayList uses this CREATOR to rebuild each element of CutoutParameter's
     * point lists.
     */
    public static final Creator<CutoutData> CREATOR = new Creator<CutoutData>() {
        @Override
        public CutoutData createFromParcel(Parcel in) {
            return new CutoutData(in);
        }

        @Override
        public CutoutData[] newArray(int size) {
            return new CutoutData[size];
        }
    };
}
