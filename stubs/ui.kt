// Stand-in for the UI runtime's modifiers and alignments.
package ui

import geometry.Direction
import util.ComposeUtil
import kotlin.math.roundToInt

abstract class UiModifier {
    abstract val elements: List<ModifierElement>

    /**
     * Always builds a new chain, even when one side is EmptyModifier, whereas the runtime's then
     * returns the other side unchanged when one side is the empty modifier.
     */
    fun chain(other: UiModifier): UiModifier = Chain(elements + other.elements)
    override fun toString() = elements.joinToString(" then ")

    private class Chain(override val elements: List<ModifierElement>) : UiModifier()
}

object EmptyModifier : UiModifier() {
    override val elements get() = emptyList<ModifierElement>()
    val instance: UiModifier get() = this
}

open class ModifierElement(@JvmField val name: String, @JvmField val value: Any?) : UiModifier() {
    override val elements get() = listOf(this)
    override fun toString() = "$name($value)"
}

class ComposedModifierElement(@JvmField val factory: (Any?, Any?, Any?) -> Any?) : ModifierElement("composed", null)

data class HorizontalBias(val bias: Float) {
    fun align(size: Int, space: Int, direction: Direction) =
        ((space - size) / 2f * (1 + if (direction == Direction.Ltr) bias else -bias)).roundToInt()
}

data class VerticalBias(val bias: Float) {
    fun align(size: Int, space: Int) = ((space - size) / 2f * (1 + bias)).roundToInt()
}

data class Bias2D(val horizontal: Float, val vertical: Float) {
    fun align(size: Long, space: Long, direction: Direction) = ComposeUtil.packOffset(
        HorizontalBias(horizontal).align((size shr 32).toInt(), (space shr 32).toInt(), direction),
        VerticalBias(vertical).align(size.toInt(), space.toInt()),
    )
}

object Alignments {
    @JvmField val start = HorizontalBias(-1f)
    @JvmField val topStart = Bias2D(-1f, -1f)
}
