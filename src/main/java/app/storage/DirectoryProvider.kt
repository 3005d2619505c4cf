package app.storage

/**
 * Names the folder of the app's hidden files (private album, recycle bin); null or empty means the
 * package name.
 */
interface DirectoryProvider {
    fun path(): String?
}
