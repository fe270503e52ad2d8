// Stand-in for the UI runtime's size and padding modifiers.
package androidx.compose.foundation.layout

import ui.ModifierElement
import ui.UiModifier

object c_2 {
    @JvmField val c: UiModifier = ModifierElement("fillMaxSize", 1f)
    fun c(modifier: UiModifier, dp: Float) = modifier.chain(ModifierElement("size", dp))
}

object b_2 {
    fun e(modifier: UiModifier, dp: Float) = modifier.chain(ModifierElement("padding", dp))
}
