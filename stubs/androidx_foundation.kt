// Stand-in for the UI runtime's background modifier.
package androidx.compose.foundation

import ui.ModifierElement
import ui.UiModifier

object a_2 {
    fun c(modifier: UiModifier, colour: Long, shape: Any) =
        modifier.chain(ModifierElement("background", "#%08x on %s".format(colour ushr 32, shape)))
}
