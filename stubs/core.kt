// Stand-in for the Kotlin lambda base class and the UI runtime's modifier materializing.
package core

import app.ui.ComposeBlock
import composition.ComposeContext
import ui.EmptyModifier
import ui.UiModifier

open class ArityLambda(@JvmField val arity: Int)

object ModifierComposing {
    fun materialize(composer: ComposeContext, modifier: UiModifier): UiModifier =
        modifier.elements.fold(EmptyModifier.instance) { outer, element -> ComposeBlock(12, composer).call(outer, element) as UiModifier }

    fun materializeComposed(composer: ComposeContext, modifier: UiModifier) = materialize(composer, modifier)
}
