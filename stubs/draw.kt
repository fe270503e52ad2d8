// Stand-in for the UI runtime's drawing scope, canvas and rectangle shape; nothing is rasterized.
package draw

class DrawingScope

object RectShape {
    val instance get() = this
    override fun toString() = "RectShape"
}
