/*
 * Adds text content and styling to a layer: colors, font, spacing, shadow, rotation, alignment and
 * visibility. Its parcel layout is the base LayerItem fields followed by these fields in
 * declaration order, and the Parcel constructor reads them back in that same order.
 */
package com.fenvaro.videoeditor.vo

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.text.Layout

class TextLayerItem : LayerItem {
    var text = ""
    var textColor = Color.WHITE
    var fontName = "default"
    var fontStyle = -1
    var backgroundColor = -1
    var shadowColor = -1
    var letterSpacing = 0f
    var strokeColor = Color.WHITE
    var lineSpacing = 0f
    var shadowRadius = 0f
    var shadowDx = 0f
    var shadowDy = 0f
    var rotation = 0f
    /**
     * Alignment is kept as the name string of a Layout.Alignment constant rather than as the enum,
     * so it parcels as a plain string and is not checked against the enum here.
     */
    var alignment = Layout.Alignment.ALIGN_CENTER.name
    var visible = true

    constructor() : super()

    /**
     * String reads that return null fall back to the defaults the fields declare, so text becomes
     * empty, the font name becomes "default" and alignment becomes ALIGN_CENTER.
     */
    constructor(parcel: Parcel) : super(parcel) {
        text = parcel.readString() ?: ""
        textColor = parcel.readInt()
        fontName = parcel.readString() ?: "default"
        fontStyle = parcel.readInt()
        backgroundColor = parcel.readInt()
        shadowColor = parcel.readInt()
        letterSpacing = parcel.readFloat()
        strokeColor = parcel.readInt()
        lineSpacing = parcel.readFloat()
        shadowRadius = parcel.readFloat()
        shadowDx = parcel.readFloat()
        shadowDy = parcel.readFloat()
        rotation = parcel.readFloat()
        alignment = parcel.readString() ?: Layout.Alignment.ALIGN_CENTER.name
        visible = parcel.readInt() != 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(text)
        parcel.writeInt(textColor)
        parcel.writeString(fontName)
        parcel.writeInt(fontStyle)
        parcel.writeInt(backgroundColor)
        parcel.writeInt(shadowColor)
        parcel.writeFloat(letterSpacing)
        parcel.writeInt(strokeColor)
        parcel.writeFloat(lineSpacing)
        parcel.writeFloat(shadowRadius)
        parcel.writeFloat(shadowDx)
        parcel.writeFloat(shadowDy)
        parcel.writeFloat(rotation)
        parcel.writeString(alignment)
        // The visible flag is encoded as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (visible) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TextLayerItem> {
        override fun createFromParcel(parcel: Parcel): TextLayerItem {
            return TextLayerItem(parcel)
        }

        override fun newArray(size: Int): Array<TextLayerItem?> {
            return arrayOfNulls(size)
        }
    }


}
