/*
 * Calls ComposeBlock cases directly, with no composer set up, passing the captured object each
 * case expects, and checks the value it returns or the state it changes on that object.
 */
package app.ui

import anchors.AnchorSet
import flows.CheckedCollector
import geometry.ConstraintsBox
import geometry.Direction
import geometry.OffsetBox
import geometry.SizeBox
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import pager.PageController
import scroll.ScrollNode
import sheet.SheetPosition
import sheet.SheetPosition.*
import sheet.SheetStateHolder
import ui.Bias2D
import ui.HorizontalBias
import ui.VerticalBias
import util.ComposeUtil.packOffset
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class CallTest {
    /**
     * Packs a 100 by 40 size, width in the high 32 bits and height in the low, and unwraps the
     * packed offset the alignment case returns.
     */
    private fun offset(case: Int, bias: Any, direction: Direction = Direction.Ltr) =
        (ComposeBlock(case, bias)(SizeBox((100L shl 32) or 40L), direction) as OffsetBox).packed

    @Test
    fun alignment() {
        // Vertical bias b gives (1 + b) / 2 of the 40: 0 gives 20 and 1 gives 40, while x stays 0.
        assertEquals(packOffset(0, 20), offset(2, VerticalBias(0f)))
        assertEquals(packOffset(0, 40), offset(2, VerticalBias(1f)))
        // Bias2D(1, -1) is the top end corner: x = 100, y = 0.
        assertEquals(packOffset(100, 0), offset(3, Bias2D(1f, -1f)))
        // Horizontal 0.5 gives (1 + 0.5) / 2 × 100 = 75 from the left.
        assertEquals(packOffset(75, 0), offset(4, HorizontalBias(0.5f)))
        // Right to left mirrors it: 100 − 75 = 25.
        assertEquals(packOffset(25, 0), offset(4, HorizontalBias(0.5f), Direction.Rtl))
    }

    @Test
    fun sheetAnchors() {
        // Case 8 gets the sheet's height and a 1000-high container (the low 32 bits of the
        // constraints), and returns a pair of the anchors and a SheetPosition.
        fun anchors(height: Long, skipPartial: Boolean = false, current: SheetPosition = Expanded) =
            ComposeBlock(8, SheetStateHolder(skipPartial, current))(SizeBox(height), ConstraintsBox(1000L))
        // At 700 high: Hidden at 1000, Expanded at 1000 − 700 = 300, PartiallyExpanded at 1000 / 2
        // = 500, and an Expanded start is expected to come back as PartiallyExpanded.
        assertEquals(AnchorSet(mapOf(Hidden to 1000f, PartiallyExpanded to 500f, Expanded to 300f)) to PartiallyExpanded, anchors(700))
        // At 300 high there is no partial anchor, and Expanded sits at 1000 − 300 = 700.
        assertEquals(AnchorSet(mapOf(Hidden to 1000f, Expanded to 700f)) to Expanded, anchors(300))
        // At 0 high only Hidden is left, and the position falls to it.
        assertEquals(AnchorSet(mapOf(Hidden to 1000f)) to Hidden, anchors(0))
        assertEquals(AnchorSet(mapOf(Hidden to 1000f, Expanded to 300f)) to Expanded, anchors(700, skipPartial = true))
        // A Hidden start stays Hidden.
        assertEquals(Hidden, (anchors(700, current = Hidden) as Pair<*, *>).second)
    }

    @Test
    fun pagerGoesToThePageForTheIndex() {
        val controller = PageController(3)
        // With the controller built from 3, index 7 is expected to land on page 2.
        ComposeBlock(5, controller)(null, 7)
        assertEquals(2, controller.position.page)
    }

    @Test
    fun scrollLaunchesAndMoves() = runBlocking {
        val node = ScrollNode(this)
        // The case returns true at once, but the move runs in a launched child: position still
        // reads 0 until the children are joined, then 30.
        assertEquals(true, ComposeBlock(1, node)(10, 40))
        assertEquals(0f, node.position)
        coroutineContext.job.children.forEach { it.join() }
        assertEquals(30f, node.position)
    }

    @Test
    fun visibilityEndsAfterBothExitedAndTheTransitionStopped() {
        val scope = VisibilityScope()
        val exit = TransitionPhase.PostExit
        // PostExit is always the first phase and second is the other; true is expected only when
        // both are PostExit and the transition is no longer active.
        fun ended(second: Any) = ComposeBlock(0, scope)(exit, second)
        assertEquals(false, ended(TransitionPhase.Visible))
        scope.transition.active = true
        assertEquals(false, ended(exit))
        scope.transition.active = false
        assertEquals(true, ended(exit))
    }

    @Test
    fun missingLocalNamesIt() {
        // Case 6, given a local's name, throws with that name in the message.
        val error = assertThrows(IllegalStateException::class.java) { ComposeBlock(6, "LocalContext")(null, null) }
        assertEquals("CompositionLocal LocalContext not present", error.message)
    }

    private val name = CoroutineName("name")
    private val job = Job()
    /**
     * Feeds each element to case 18 with the running count; each return becomes the next count, so
     * the result is the last return.
     */
    private fun check(collected: CoroutineContext, vararg emitted: CoroutineContext.Element) =
        emitted.fold(0) { count, element -> ComposeBlock(18, CheckedCollector(collected))(count, element) as Int }

    /**
     * Both emitted elements are the collector's own instances, so the count reaches 2.
     */
    @Test
    fun flowContextCountsTheCollectorsOwnElements() = assertEquals(2, check(name + job, name, job))

    @Test
    fun flowContextMismatchIsCaught() {
        // An equal CoroutineName that is a different instance gives Int.MIN_VALUE instead of a
        // count, while a foreign Job throws.
        assertEquals(Int.MIN_VALUE, check(name, CoroutineName("name")))
        val error = assertThrows(IllegalStateException::class.java) { check(job, Job()) }
        assert(error.message!!.startsWith("Flow invariant is violated"))
    }

    @Test
    fun flowContextWalksPastScopedTasks() {
        // ScopedTask layers are walked through to the context beneath: the collector's own job
        // counts 1, an empty context counts 0, and a new Job there throws.
        assertEquals(1, check(job, ScopedTask(ScopedTask(job))))
        assertEquals(0, check(EmptyCoroutineContext, ScopedTask(ScopedTask(EmptyCoroutineContext))))
        assertThrows(IllegalStateException::class.java) { check(EmptyCoroutineContext, ScopedTask(Job())) }
    }
}
