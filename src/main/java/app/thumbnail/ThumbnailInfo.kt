/*
 * Holds a name, path, url and sort index, all fixed at construction.
 */
package app.thumbnail

class ThumbnailInfo(val name: String?, val path: String?, val url: String?, val sortIndex: Int)
