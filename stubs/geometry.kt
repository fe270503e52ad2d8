// Stand-in for the UI runtime's packed sizes, offsets and constraints.
package geometry

class SizeBox(@JvmField val packed: Long)

class OffsetBox(@JvmField val packed: Long)

class ConstraintsBox(@JvmField val packed: Long) {
    companion object {
        fun maxHeight(packed: Long) = (packed and 0xffffffffL).toFloat()
    }
}

enum class Direction { Ltr, Rtl }
