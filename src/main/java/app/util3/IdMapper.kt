/*
 * Maps a file id through idMap, or returns it unchanged when unmapped.
 */
package app.util3

object IdMapper {
    val idMap = mutableMapOf<Int, Int>()

    fun mapId(fileId: Int): Int {
        return idMap[fileId] ?: fileId
    }
}
