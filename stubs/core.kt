// Stand-in for the UI runtime's modifier materializing.
package core

import app.ui.ComposeBlock
import composition.ComposeContext
import ui.EmptyModifier
import ui.UiModifier

object ModifierComposing {
    /**
     * Every element goes through ComposeBlock(12) in this stub, while the UI runtime returns a
     * modifier with no composed elements unchanged.
     */
    fun materialize(composer: ComposeContext, modifier: UiModifier): UiModifier =
        modifier.elements.fold(EmptyModifier.instance) { outer, element -> ComposeBlock(12, composer)(outer, element) as UiModifier }

    fun materializeComposed(composer: ComposeContext, modifier: UiModifier) = materialize(composer, modifier)
}
