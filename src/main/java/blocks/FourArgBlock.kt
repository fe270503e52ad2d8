package blocks

import node.CompatNode

/** A block picked by caseIndex, like ComposeBlock; case 7 draws the CompatNode into the scope and canvas. */
class FourArgBlock(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val caseIndex: Int,
) : () -> Unit {
    override fun invoke() {
        (first as CompatNode).onDraw(second, third)
    }
}
