// Stand-in for the UI runtime's size and padding modifiers.
package androidx.compose.foundation.layout

import ui.ModifierElement
import ui.UiModifier

@JvmField val FillWholeMaxSize: UiModifier = ModifierElement("fillMaxSize", 1f)

fun size(modifier: UiModifier, dp: Float) = modifier.chain(ModifierElement("size", dp))

fun padding(modifier: UiModifier, dp: Float) = modifier.chain(ModifierElement("padding", dp))
