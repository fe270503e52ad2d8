// Stand-in for the UI runtime's composer and recomposer: positional groups with remembered slots, composed
// again whole on each change, so no group is skipped; nodes go into a plain tree that nothing measures or draws.
package composition

import app.ui.ComposeBlock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import locals.CompositionLocal
import node.UiNode
import snapshots.Snapshot
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

abstract class ComposeContext

class Group(@JvmField val key: Int) {
    @JvmField var children = ArrayList<Group>()
    @JvmField val slots = ArrayList<Any?>()
    @JvmField var node: UiNode? = null
}

class Effect(@JvmField val key: Any?, @JvmField val onForget: () -> Unit)

object Empty

class NodeApplier(@JvmField val root: UiNode) {
    private val stack = arrayListOf(root)
    val current get() = stack.last()
    /**
     * Always appends at the end of the current node; unlike Compose's Applier, whose insertTopDown
     * and insertBottomUp take an index, no index is taken here.
     */
    fun insert(node: UiNode) = current.children.add(node).also { node.owner = root.owner }
    fun down(node: UiNode) = stack.add(node)
    fun up() = stack.removeAt(stack.size - 1)
}

class ComposeContextImpl(
    @JvmField val applier: Any,
    private val locals: Map<CompositionLocal, Any?>,
    @JvmField val scope: CoroutineScope,
) : ComposeContext() {
    private class Frame(val group: Group, val old: List<Group>, val inserting: Boolean) {
        var next = 0
        var slot = 0
    }

    private val root = Group(0)
    private val frames = ArrayList<Frame>()
    private var composed = false
    private val nodes get() = applier as NodeApplier

    val inserting get() = frames.last().inserting
    val keyHash get() = frames.fold(0) { hash, frame -> Integer.rotateLeft(hash, 3) xor frame.group.key }

    fun currentLocals() = locals
    fun consume(local: CompositionLocal) = if (local in locals) locals[local] else local.defaultFactory(null, null)

    fun compose(content: (Any?, Any?) -> Any?) {
        nodes.root.children.clear()
        push(root, !composed)
        composed = true
        Snapshot.observeReads(1, {}) { content(this, 0) }
        endGroup(false)
    }

    fun dispose() = forget(root)

    fun isSkipping() = false

    fun skipToEnd() {
        val frame = frames.last()
        frame.old.drop(frame.next).forEach { frame.group.children.add(it); keepNodes(it) }
        frame.next = frame.old.size
    }

    private fun keepNodes(group: Group) {
        group.node?.let(nodes::insert) ?: group.children.forEach(::keepNodes)
    }

    private fun push(group: Group, inserting: Boolean) {
        frames.add(Frame(group, group.children, inserting))
        group.children = ArrayList()
    }

    fun startGroup(key: Int) {
        val parent = frames.last()
        val old = parent.old.getOrNull(parent.next)?.takeIf { !parent.inserting && it.key == key }
        if (old != null) parent.next++
        val group = old ?: Group(key)
        parent.group.children.add(group)
        push(group, old == null)
    }

    fun startNode() = startGroup(125)

    fun createNode(factory: () -> UiNode): UiNode {
        val node = factory()
        frames.last().group.node = node
        nodes.insert(node)
        nodes.down(node)
        return node
    }

    fun useNode(): UiNode {
        val node = frames.last().group.node!!
        node.children.clear()
        nodes.insert(node)
        nodes.down(node)
        return node
    }

    fun endGroup(isNode: Boolean) {
        val frame = frames.removeAt(frames.size - 1)
        frame.old.drop(frame.next).forEach(::forget)
        if (isNode) nodes.up()
    }

    private fun forget(group: Group) {
        group.slots.forEach { (it as? Effect)?.onForget?.invoke() }
        group.children.forEach(::forget)
        group.node?.owner = null
    }

    fun rememberedValue(): Any? {
        val frame = frames.last()
        return if (frame.inserting) Empty else frame.group.slots.getOrElse(frame.slot++) { Empty }
    }

    fun updateRememberedValue(value: Any?) {
        val frame = frames.last()
        val slots = frame.group.slots
        if (frame.inserting || frame.slot > slots.size) slots.add(value) else slots[frame.slot - 1] = value
    }

    fun apply(value: Any?, setter: (Any?, Any?) -> Any?) = setter(nodes.current, value)
}

/**
 * Only three states, whereas Compose's Recomposer.State also has ShuttingDown, Inactive and
 * InactivePendingWork.
 */
enum class RecomposerState { ShutDown, Idle, PendingWork }

class RecomposeScheduler(scope: CoroutineScope, private val recompose: () -> Unit) {
    @JvmField val stateLock = Any()
    @JvmField val stateFlow = MutableStateFlow(RecomposerState.Idle)
    @JvmField val changedObjects = LinkedHashSet<Any?>()
    private var waiting: Continuation<Unit>? = null
    private val observer = ComposeBlock(9, this)

    init {
        Snapshot.applyObservers += observer
        scope.launch {
            try {
                while (true) {
                    suspendCancellableCoroutine { continuation ->
                        synchronized(stateLock) {
                            if (changedObjects.isEmpty()) waiting = continuation else continuation.resume(Unit)
                        }
                    }
                    synchronized(stateLock) {
                        changedObjects.clear()
                        stateFlow.value = RecomposerState.Idle
                    }
                    recompose()
                }
            } finally {
                Snapshot.applyObservers -= observer
                stateFlow.value = RecomposerState.ShutDown
            }
        }
    }

    fun pendingWork(): Continuation<Unit>? {
        if (changedObjects.isEmpty()) return null
        stateFlow.value = RecomposerState.PendingWork
        return waiting.also { waiting = null }
    }
}

object RuntimeHelpers {
    fun launchEffect(key: Any?, task: suspend (CoroutineScope) -> Unit, composer: ComposeContextImpl) =
        remember(key, composer) { composer.scope.launch { task(this) }.let { job -> { job.cancel() } } }

    fun keyedEffect(key: Any?, effect: () -> () -> Unit, composer: ComposeContextImpl) = remember(key, composer, effect)

    /**
     * start runs at once, while composing; in Compose, the work of DisposableEffect and
     * LaunchedEffect begins only after the composition is applied.
     */
    private fun remember(key: Any?, composer: ComposeContextImpl, start: () -> () -> Unit) {
        composer.startGroup(-1)
        val old = composer.rememberedValue()
        if (old !is Effect || old.key != key) {
            (old as? Effect)?.onForget?.invoke()
            composer.updateRememberedValue(Effect(key, start()))
        }
        composer.endGroup(false)
    }
}
