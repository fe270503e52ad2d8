// Stand-in for the UI runtime's column and box layouts: the policies say how to place, and nothing measures.
package layout

import composition.ComposeContext
import ui.Bias2D
import ui.HorizontalBias

object Arrangements {
    @JvmField val top = "Top"
}

data class ColumnPolicy(val arrangement: String, val alignment: HorizontalBias)

object ColumnPolicies {
    fun columnPolicy(arrangement: String, alignment: HorizontalBias, composer: ComposeContext, changed: Int) =
        ColumnPolicy(arrangement, alignment)
}

data class BoxPolicy(val alignment: Bias2D, val propagateMinConstraints: Boolean)

object BoxPolicies {
    fun boxPolicy(alignment: Bias2D, propagateMinConstraints: Boolean) = BoxPolicy(alignment, propagateMinConstraints)
}

object ColumnScopeImpl {
    val instance get() = this
}
