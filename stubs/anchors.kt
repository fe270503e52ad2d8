// Stand-in for the UI runtime's draggable anchors: each position and its offset.
package anchors

data class AnchorSet<T>(val anchors: Map<T, Float>)
