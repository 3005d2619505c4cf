package com.fenvaro.videoeditor.vo

import android.os.Parcel
import android.os.Parcelable

/**
 * The editor's project, held in memory while the editor is open: the clips in play order, the
 * theme, the music tracks, the text and sticker layers, the crop ratio's name, the output size
 * and the size of the editor's canvas.
 */
class Draft(
    @JvmField var items: MutableList<DraftItem>,
    @JvmField var theme: Theme,
    @JvmField var audios: MutableList<Audio>,
    @JvmField var layerItems: MutableList<LayerItem>,
    @JvmField var ratio: String,
    @JvmField var videoWidth: Int,
    @JvmField var videoHeight: Int,
    @JvmField var editorWidth: Int,
    @JvmField var editorHeight: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeTypedList(items)
        out.writeParcelable(theme, flags)
        out.writeTypedList(audios)
        // Layers are written with their class names, so text and sticker layers come back as such.
        out.writeList(layerItems)
        out.writeString(ratio)
        out.writeInt(videoWidth)
        out.writeInt(videoHeight)
        out.writeInt(editorWidth)
        out.writeInt(editorHeight)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Draft> {
            override fun createFromParcel(parcel: Parcel): Draft {
                val items = ArrayList<DraftItem>()
                parcel.readTypedList(items, DraftItem.CREATOR)
                val theme = parcel.readParcelable<Theme>(Theme::class.java.classLoader)!!
                val audios = ArrayList<Audio>()
                parcel.readTypedList(audios, Audio.CREATOR)
                val layers = ArrayList<LayerItem>()
                @Suppress("DEPRECATION")
                parcel.readList(layers as MutableList<Any?>, LayerItem::class.java.classLoader)
                return Draft(
                    items, theme, audios, layers, parcel.readString() ?: "",
                    parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<Draft?> = arrayOfNulls(size)
        }
    }
}
