/*
 * Tests the apply observers that ComposeBlock cases 9, 10 and 11 build over a RecomposeScheduler,
 * a channel and a StateObserver, and the CompatNode drawing of case 13, idling Robolectric's main
 * looper so that posted work and launched coroutines run.
 */
package app.ui

import android.os.Handler
import android.os.Looper.getMainLooper
import canvas.DrawCanvas
import composition.RecomposeScheduler
import composition.RecomposerState
import draw.DrawingScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import node.CompatNode
import node.UiNode
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platform.ComposableContent
import platform.OwnerView
import snapshots.State
import snapshots.StateObserver
import snapshots.Tracked
import wrappers.SetView

@RunWith(RobolectricTestRunner::class)
class ObserverTest {
    private val composed = Tracked { it == 1 }
    private val unread = Tracked { false }
    /**
     * The two Tracked values plus the plain numbers 1 to 9; of these, only unread is expected to
     * be dropped.
     */
    private val changes = setOf<Any?>(composed, unread) + (1..9)
    private fun idle() = shadowOf(getMainLooper()).idle()

    @Test
    fun schedulerRecordsWhatCompositionReadAndWakesItsLoop() {
        var recomposed = 0
        val scheduler = RecomposeScheduler(CoroutineScope(Dispatchers.Main)) { recomposed++ }
        // Lets the scheduler's loop reach its wait before any change arrives.
        idle()
        for (set in listOf(SetView(changes), changes)) {
            // Case 9 takes a SetView wrapper and a plain set alike, and records every change
            // except unread.
            ComposeBlock(9, scheduler)(set, null)
            assertEquals(changes - unread, scheduler.changedObjects)
            // Idling runs the loop once per set: it clears the changes and recomposes, hence 2
            // recompositions after two sets.
            idle()
        }
        assertEquals(2, recomposed)
        scheduler.stateFlow.value = RecomposerState.ShutDown
        // Once the state is ShutDown, changes are no longer recorded.
        ComposeBlock(9, scheduler)(changes, null)
        assertTrue(scheduler.changedObjects.isEmpty())
    }

    @Test
    fun channelGetsSetsThatFlowsRead() {
        val channel = Channel<Set<*>>(Channel.UNLIMITED)
        val flowRead = Tracked { it == 4 }
        val pushed = listOf(SetView(setOf(unread, flowRead)), setOf(unread, "plain"))
        // Only the last two sets are expected in the channel, in order: a set holding only unread,
        // or nothing at all, is not sent, while one with flowRead or a plain value is.
        for (set in listOf(SetView(setOf(unread)), emptySet<Any>()) + pushed) ComposeBlock(10, channel)(set, null)
        assertEquals(pushed, List(2) { channel.tryReceive().getOrThrow() })
        // Nothing else was sent.
        assertTrue(channel.tryReceive().isFailure)
    }

    @Test
    fun observerMergesChangesAndNotifiesScopesThatReadThem() {
        val observer = StateObserver(Handler(getMainLooper()))
        val read = State(1)
        val notified = ArrayList<String>()
        // The callback gets the scope key whenever something read in the block changes.
        observer.observeReads("scope", { notified += it }) { read.getValue() }
        for (old in listOf(null, setOf(read), listOf(setOf(read)))) {
            // pending may be null, a set or a list of sets, and the new set is merged with it.
            observer.pending.set(old)
            // When pending already holds read, the new set need not hold it: a set holding only
            // changes still notifies, through the merged pending value.
            ComposeBlock(11, observer)(if (old == null) setOf(read) else setOf(changes), null)
            // Notifications are posted to the handler, so they arrive only once the looper idles.
            assertTrue(notified.isEmpty())
            idle()
            assertEquals(listOf("scope"), notified)
            notified.clear()
        }
        ComposeBlock(11, observer)(changes, null)
        idle()
        // changes holds nothing the scope read, so no notification is sent.
        assertTrue(notified.isEmpty())
        observer.pending.set("other")
        // Any other kind of pending value throws.
        assertThrows(IllegalStateException::class.java) { ComposeBlock(11, observer)(changes, null) }
    }

    @Test
    fun compatNodeDrawsOnlyWhileAttached() {
        val view = OwnerView(RuntimeEnvironment.getApplication())
        view.setContent(ComposableContent(ComposeBlock(17, "#FF00FF")))
        val shape = State("circle")
        val node = CompatNode(view.root.children.single(), { _, canvas -> (canvas as DrawCanvas).drawn.add(shape.getValue()) })
        val canvas = DrawCanvas()
        // Attached through the OwnerView's tree, the node draws and stays up to date.
        ComposeBlock(13, node)(DrawingScope(), canvas)
        assertEquals(listOf("circle", false), canvas.drawn + node.needsUpdate)
        shape.setValue("square")
        // Writing a state that was read while drawing flags the node once the looper idles.
        idle()
        assertTrue(node.needsUpdate)

        val detached = CompatNode(UiNode(), node.onDraw)
        // A node with no owner draws nothing and is flagged at once.
        ComposeBlock(13, detached)(DrawingScope(), canvas)
        assertEquals(listOf("circle", true), canvas.drawn + detached.needsUpdate)
    }
}
