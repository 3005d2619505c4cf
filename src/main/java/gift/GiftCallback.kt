package gift

/** Told when the gift list has been (re)loaded; returns true when it handled the list. */
interface GiftCallback {
    fun onFilesAdded(videos: ArrayList<GiftEntry>?): Boolean
}
