// Stand-in for the UI runtime's icon and bottom sheet state.
package sheet

import composition.ComposeContext
import composition.ComposeContextImpl
import core.ModifierComposing
import node.UiNodeSetters
import snapshots.State
import ui.UiModifier

object TintedIcon {
    /**
     * Unlike a compiled composable, this ignores the changed and defaults masks, so it never skips
     * work and fills in no default arguments.
     */
    fun draw(painter: Any?, description: String?, modifier: UiModifier, tint: Long?, composer: ComposeContext, changed: Int, defaults: Int) {
        val impl = composer as ComposeContextImpl
        impl.startNode()
        val node = if (impl.inserting) impl.createNode(UiNodeSetters.factory) else impl.useNode()
        node.painter = painter
        node.description = description
        node.tint = tint
        node.modifier = ModifierComposing.materialize(impl, modifier)
        impl.endGroup(true)
    }
}

enum class SheetPosition { Hidden, PartiallyExpanded, Expanded }

class AnchoredState(initial: SheetPosition) {
    @JvmField val currentValue = State(initial)
}

class SheetStateHolder(@JvmField val skipPartial: Boolean, initial: SheetPosition) {
    @JvmField val anchoredState = AnchoredState(initial)
}
