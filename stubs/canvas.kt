// Stand-in for the UI runtime's canvas: it keeps what was drawn into it.
package canvas

class DrawCanvas {
    @JvmField val drawn = ArrayList<Any?>()
}
