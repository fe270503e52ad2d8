// Stand-in for the UI runtime's node updater and offset packing.
package util

import composition.ComposeContext
import composition.ComposeContextImpl
import helpers.NodeHelpers

object ComposeUtil {
    fun invalidApplier(): Nothing = throw IllegalStateException("Invalid applier")

    fun update(composer: ComposeContext, value: Any?, setter: (Any?, Any?) -> Any?) {
        val impl = composer as ComposeContextImpl
        if (impl.inserting || impl.rememberedValue() != value) NodeHelpers.applyKeyHash(value, impl, value, setter)
    }

    fun packOffset(x: Int, y: Int) = (x.toLong() shl 32) or (y.toLong() and 0xffffffffL)
}
