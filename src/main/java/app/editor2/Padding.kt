/*
 * Padding's four constructor values are not kept as properties.
 */
package app.editor2

class Padding(left: Int, top: Int, right: Int, bottom: Int)
