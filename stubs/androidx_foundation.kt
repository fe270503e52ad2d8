// Stand-in for the UI runtime's background modifier.
package androidx.compose.foundation

import ui.ModifierElement
import ui.UiModifier

fun background(modifier: UiModifier, colour: Long, shape: Any) =
    modifier.chain(ModifierElement("background", "#%08x on %s".format(colour ushr 32, shape)))
