/*
 * Bundles many unrelated two-argument callbacks into one function object: caseIndex picks the
 * behavior and captured supplies the object that case works on. invoke is the single entry point.
 * Cases 7 and 14–17 forward to content, which emits composable UI. Cases 9–11 forward to
 * onChanges, which routes snapshot change sets to a scheduler, a channel or a state observer.
 * Cases 2–4 go through alignmentOffset, and the remaining cases cover a transition check, scroll
 * launch, pager update, modifier folding, observed drawing, sheet anchors and a flow-context
 * check. Both fields are immutable, so an instance runs the same branch on every call.
 */
package app.ui

import android.content.Context
import android.graphics.Color

import androidx.compose.ui.platform.LocalContext

import anchors.AnchorSet
import blocks.FourArgBlock
import canvas.DrawCanvas
import colors.ColorLookup
import com.web2native.MainActivity
import composition.ComposeContext
import composition.ComposeContextImpl
import composition.NodeApplier
import composition.RecomposeScheduler
import composition.RecomposerState
import composition.RuntimeHelpers
import core.ModifierComposing
import data.AppData
import draw.DrawingScope
import draw.RectShape
import flows.CheckedCollector
import geometry.ConstraintsBox
import geometry.Direction
import geometry.OffsetBox
import geometry.SizeBox
import helpers.NodeHelpers
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch
import layout.Arrangements
import layout.BoxPolicies
import layout.ColumnPolicies
import layout.ColumnScopeImpl
import livedata.LiveDataStates
import locals.SharedLocals
import node.CompatNode
import node.NodeCallbacks
import node.NodeOwners
import node.UiNodeSetters
import pager.PageController
import platform.ComposableContent
import platform.OwnerView
import resources.Painters
import screens.CommonFunctions
import screens.MainScreen
import screens.SplashScreens
import scroll.ScrollNode
import scroll.ScrollTask
import sheet.SheetPosition
import sheet.SheetStateHolder
import sheet.TintedIcon
import snapshots.StateObserver
import snapshots.Tracked
import splash.LoadingWatcher
import splash.SplashEffects
import splash.StartupTask
import tasks.IndexedTask
import ui.Alignments
import ui.Bias2D
import ui.ComposedModifierElement
import ui.EmptyModifier
import ui.HorizontalBias
import ui.ModifierElement
import ui.UiModifier
import ui.VerticalBias
import util.ComposeUtil
import wrappers.SetView

/**
 * Declared with arity 2 so one class can serve as any two-argument callback. caseIndex is fixed at
 * construction and selects the branch in invoke, content, onChanges and alignmentOffset. captured
 * is cast to a different type in each branch, so constructing an instance with a mismatched pair
 * fails with ClassCastException on first use rather than at construction.
 */
class ComposeBlock(
    @JvmField val caseIndex: Int,
    @JvmField val captured: Any?,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    /**
     * Emits UI for the composable cases and is reached only from invoke with caseIndex 7, 14, 15,
     * 16 or 17. Case 17 has no branch of its own and falls into else, which draws the icon.
     */
    fun content(composer: ComposeContext, changed: Int) {
        val modifier = EmptyModifier.instance
        when (caseIndex) {
            7 -> {
                // When these low bits of changed equal 2 and the composer reports it is skipping,
                // the group is skipped whole and nothing below is emitted; any other bit pattern
                // always recomposes.
                if ((changed and 3) == 2) {
                    val impl = composer as ComposeContextImpl
                    if (impl.isSkipping()) {
                        impl.skipToEnd()
                        return
                    }
                }
                // captured is the column's content lambda, taking the scope, the composer and a
                // changed mask.
                @Suppress("UNCHECKED_CAST") val body = captured as (Any?, Any?, Any?) -> Any?
                val policy = ColumnPolicies.columnPolicy(Arrangements.top, Alignments.start, composer, 0)
                val impl = composer as ComposeContextImpl
                val keyHash = impl.keyHash
                val locals = impl.currentLocals()
                val materialized = ModifierComposing.materialize(composer, modifier)
                val factory = UiNodeSetters.factory
                // Node emission needs a NodeApplier; with any other applier it reports the problem
                // and throws instead of creating a node.
                if (impl.applier !is NodeApplier) {
                    ComposeUtil.invalidApplier()
                    throw NullPointerException()
                }
                // The node group opened here is closed by endGroup(true) below, so any early exit
                // between them would leave the composer unbalanced.
                impl.startNode()
                // On first composition a fresh node is built from the factory; on later passes the
                // existing node is reused and only the setters below touch it.
                if (impl.inserting) {
                    impl.createNode(factory)
                } else {
                    impl.useNode()
                }
                ComposeUtil.update(composer, policy, UiNodeSetters.setPolicy)
                ComposeUtil.update(composer, locals, UiNodeSetters.setLocals)
                val setKeyHash = UiNodeSetters.setKeyHash
                // The key hash is written only when inserting or when the remembered value
                // differs, so an unchanged hash costs no setter call.
                if (impl.inserting || impl.rememberedValue() != keyHash) {
                    NodeHelpers.applyKeyHash(keyHash, impl, keyHash, setKeyHash)
                }
                ComposeUtil.update(composer, materialized, UiNodeSetters.setModifier)
                // Runs the caller's content inside the node just opened, so everything it emits
                // becomes this column's children.
                body(ColumnScopeImpl.instance, composer, 6)
                impl.endGroup(true)
                return
            }
            14 -> {
                if ((changed and 3) == 2) {
                    val impl = composer as ComposeContextImpl
                    if (impl.isSkipping()) {
                        impl.skipToEnd()
                        return
                    }
                }
                (captured as ComposableContent).render(composer, 0)
                return
            }
            15 -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as ComposeContextImpl
                    if (impl.isSkipping()) {
                        impl.skipToEnd()
                        return
                    }
                }
                // Renders the main screen from the activity's data object; the skip check above
                // uses a wider mask than cases 7 and 14.
                MainScreen.show((captured as MainActivity).dataObject, composer, 8)
                return
            }
            16 -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as ComposeContextImpl
                    if (impl.isSkipping()) {
                        impl.skipToEnd()
                        return
                    }
                }
                val impl = composer as ComposeContextImpl
                // Opens a replaceable group closed by the endGroup(false) just before the cleanup
                // effect, wrapping both splash branches.
                impl.startGroup(1145288425)
                val appData = captured as AppData
                // A loadingStyle of 0 bypasses the splash entirely; any other value shows it while
                // the web state reports loading.
                if (appData.loadingStyle == 0) {
                    SplashScreens.skipSplash(appData)
                } else {
                    val loadingState = LiveDataStates.observe(appData.webState.loading, impl, 8)
                    val loading = loadingState.getValue() as Boolean
                    // Keyed on the current loading value, so the watcher restarts each time
                    // loading flips, for example from true to false.
                    RuntimeHelpers.launchEffect(loading, LoadingWatcher(appData, loadingState, null), impl)
                    // The constant key true means the startup task launches once and is not
                    // restarted by recomposition.
                    RuntimeHelpers.launchEffect(true, StartupTask(appData, null), impl)
                    // The splash box is emitted only while loading is false; while loading is true
                    // nothing is drawn in this branch.
                    if (!(loadingState.getValue() as Boolean)) {
                        val adjusted = CommonFunctions.adjust(modifier, false)
                        val context = impl.consume(LocalContext) as Context
                        // Background color comes from a resource looked up through the current
                        // Context and is painted with a rectangle shape.
                        val background = androidx.compose.foundation.background(
                            adjusted,
                            ColorLookup.instance.colorOf(context, 2131034903),
                            RectShape.instance
                        )
                        val fill = androidx.compose.foundation.layout.FillWholeMaxSize
                        // The background is applied before the fill-max-size modifier, so the
                        // color covers the whole filled area.
                        val boxModifier = background.chain(fill)
                        // A top-start box layout, with the child image positioned by its own
                        // modifiers.
                        val policy = BoxPolicies.boxPolicy(Alignments.topStart, false)
                        val keyHash = impl.keyHash
                        val locals = impl.currentLocals()
                        val materialized = ModifierComposing.materialize(impl, boxModifier)
                        val factory = UiNodeSetters.factory
                        // Same applier requirement as the column case: without a NodeApplier it
                        // reports and throws before opening a node.
                        if (impl.applier !is NodeApplier) {
                            ComposeUtil.invalidApplier()
                            throw NullPointerException()
                        }
                        impl.startNode()
                        if (impl.inserting) {
                            impl.createNode(factory)
                        } else {
                            impl.useNode()
                        }
                        ComposeUtil.update(impl, policy, UiNodeSetters.setPolicy)
                        ComposeUtil.update(impl, locals, UiNodeSetters.setLocals)
                        val setKeyHash = UiNodeSetters.setKeyHash
                        if (impl.inserting || impl.rememberedValue() != keyHash) {
                            NodeHelpers.applyKeyHash(keyHash, impl, keyHash, setKeyHash)
                        }
                        ComposeUtil.update(impl, materialized, UiNodeSetters.setModifier)
                        // getIdentifier returns 0 when no drawable of that name exists in the app
                        // package, which selects the empty branch.
                        val identifier = appData.context.resources
                            .getIdentifier("splashimg", "drawable", appData.context.packageName)
                        // Each branch opens its own group key, so switching between image and no
                        // image replaces the group instead of mismatching slots; the single
                        // endGroup(false) below closes whichever was opened.
                        if (identifier != 0) {
                            impl.startGroup(940947511)
                            SplashScreens.showImage(appData, identifier, fill, impl, 392)
                        } else {
                            impl.startGroup(940948147)
                        }
                        impl.endGroup(false)
                        // Closes the box node opened by startNode.
                        impl.endGroup(true)
                    }
                }
                impl.endGroup(false)
                // The constant Unit key runs cleanup once and is not restarted by recomposition.
                RuntimeHelpers.keyedEffect(Unit, SplashEffects.cleanup, impl)
                return
            }
            else -> {
                if ((changed and 0xb) == 2) {
                    val impl = composer as ComposeContextImpl
                    if (impl.isSkipping()) {
                        impl.skipToEnd()
                        return
                    }
                }
                // Loads the icon painter for the current composition from a drawable resource.
                val painter = Painters.painterFor(2131165308, composer, 6)
                // captured is a color string; Color.parseColor throws IllegalArgumentException for
                // a string it cannot parse, which would abort composition of this icon.
                val tint = androidx.compose.ui.graphics.Color(Color.parseColor(captured as String))
                // Draws a 30-unit icon with 4 units of inner padding and no content description,
                // tinted with the parsed color.
                TintedIcon.draw(
                    painter,
                    null,
                    androidx.compose.foundation.layout.padding(
                        androidx.compose.foundation.layout.size(modifier, 30.0f),
                        4.0f
                    ),
                    tint,
                    composer,
                    440,
                    0
                )
                return
            }
        }
    }

    /**
     * Handles one batch of changed snapshot objects. Case 9 feeds a recomposer, case 10 forwards
     * to a channel and every other index (11 in practice) queues the batch on a state observer.
     */
    @Suppress("UNCHECKED_CAST")
    fun onChanges(set: Set<*>) {
        // Filled inside the lock and resumed after it, so the resumed work does not run while
        // stateLock is held.
        var continuation: Continuation<Unit>? = null
        when (caseIndex) {
            9 -> {
                val scheduler = captured as RecomposeScheduler
                synchronized(scheduler.stateLock) {
                    // Changes are recorded only when the scheduler state is at least Idle; below
                    // that the batch is dropped and no work is resumed.
                    if (scheduler.stateFlow.value >= RecomposerState.Idle) {
                        val changedObjects = scheduler.changedObjects
                        // SetView exposes its backing hash table, which is scanned directly
                        // instead of through an iterator.
                        if (set is SetView) {
                            val slots = set.backing
                            val elements = slots.elements
                            val metadata = slots.metadata
                            // Each metadata long packs eight one-byte slot entries; the final long
                            // is not scanned as a group, hence size minus 2 as the last group
                            // index.
                            val lastIndex = metadata.size - 2
                            if (lastIndex >= 0) {
                                var group = 0
                                while (true) {
                                    var word = metadata[group]
                                    // Visit only groups that hold at least one occupied slot.
                                    if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                        // For an earlier group, group minus lastIndex is negative,
                                        // its inverse is non-negative and the shift yields 0,
                                        // giving 8 slots; for the last group the difference is 0,
                                        // its inverse is -1, the shift yields 1, giving 7 slots.
                                        val slotCount = 8 - ((group - lastIndex).inv() ushr 31)
                                        for (slot in 0 until slotCount) {
                                            // A low byte below 128 marks an occupied slot; the
                                            // word is then shifted by 8 to test the next slot.
                                            if ((word and 0xffL) < 128L) {
                                                val element = elements[(group shl 3) + slot]
                                                // Tracked objects are kept only when readIn(1)
                                                // holds; any other object is always added.
                                                if (element !is Tracked || element.readIn(1)) {
                                                    changedObjects.add(element)
                                                }
                                            }
                                            word = word shr 8
                                        }
                                        // Fewer than 8 slots means the final group was just
                                        // scanned, so the walk ends.
                                        if (slotCount != 8) {
                                            break
                                        }
                                    }
                                    if (group == lastIndex) {
                                        break
                                    }
                                    group++
                                }
                            }
                        } else {
                            for (element in set) {
                                if (element is Tracked && !element.readIn(1)) {
                                    continue
                                }
                                changedObjects.add(element)
                            }
                        }
                        // Asks the scheduler for a continuation to wake while the lock is still
                        // held, so the decision matches the changes just recorded.
                        continuation = scheduler.pendingWork()
                    }
                }
                continuation?.resume(Unit)
                return
            }
            10 -> {
                // Same table walk as case 9, but the first qualifying element sends the whole set
                // once and returns, so at most one trySend happens per call.
                if (set is SetView) {
                    val slots = set.backing
                    val elements = slots.elements
                    val metadata = slots.metadata
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var group = 0
                        while (true) {
                            var word = metadata[group]
                            // Visit only groups that hold at least one occupied slot.
                            if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val slotCount = 8 - ((group - lastIndex).inv() ushr 31)
                                for (slot in 0 until slotCount) {
                                    if ((word and 0xffL) < 128L) {
                                        val element = elements[(group shl 3) + slot]
                                        // Here Tracked objects qualify through readIn(4), a
                                        // different check from case 9.
                                        if (element !is Tracked || element.readIn(4)) {
                                            (captured as SendChannel<Set<*>>).trySend(set)
                                            return
                                        }
                                    }
                                    word = word shr 8
                                }
                                if (slotCount != 8) {
                                    return
                                }
                            }
                            if (group == lastIndex) {
                                return
                            }
                            group++
                        }
                    }
                    return
                }
                // An empty set never sends anything.
                if (set.isEmpty()) {
                    return
                }
                // For a plain set the first element that is not Tracked, or that passes readIn(4),
                // triggers a single send of the entire set.
                for (element in set) {
                    if (element is Tracked && !element.readIn(4)) {
                        continue
                    }
                    (captured as SendChannel<Set<*>>).trySend(set)
                    return
                }
                return
            }
            else -> {
                // Merges this batch into the observer's atomic pending value without locking: null
                // becomes the set itself, a lone set becomes a two-item list, and an existing list
                // gets the new set prepended.
                val observer = captured as StateObserver
                while (true) {
                    val pending = observer.pending
                    val old = pending.get()
                    val merged: Collection<*>
                    if (old == null) {
                        merged = set
                    } else if (old is Set<*>) {
                        merged = listOf(old, set)
                    } else {
                        if (old !is List<*>) {
                            // error throws IllegalStateException, so any pending value other than
                            // null, a Set or a List aborts the notification.
                            error("Unexpected notification")
                            throw NullPointerException()
                        }
                        merged = listOf(set) + old
                    }
                    // Retries the same merge while pending still holds old; once another thread
                    // changes it, the outer loop recomputes the merge from the new value so no
                    // batch is lost.
                    do {
                        if (pending.compareAndSet(old, merged)) {
                            // Only the caller whose compare-and-set succeeded drains, and a task
                            // is posted to the executor only when draining reports more to do.
                            if (StateObserver.drainChanges(observer)) {
                                observer.executor.post(IndexedTask(15, observer))
                            }
                            return
                        }
                    } while (pending.get() === old)
                }
            }
        }
    }

    /**
     * size packs width in the high 32 bits and height in the low 32. Case 2 aligns only vertically
     * with x fixed at 0, case 3 aligns both axes in one call, and any other index (4 in practice)
     * aligns only horizontally, honoring layout direction, with y fixed at 0.
     */
    fun alignmentOffset(size: Long, direction: Direction): Long {
        return when (caseIndex) {
            2 -> ComposeUtil.packOffset(0, (captured as VerticalBias).align(0, (size and 0xffffffffL).toInt()))
            3 -> (captured as Bias2D).align(0L, size, direction)
            else -> ComposeUtil.packOffset((captured as HorizontalBias).align(0, (size shr 32).toInt(), direction), 0)
        }
    }

    /**
     * Dispatches on caseIndex; cases without dedicated logic forward to content, onChanges or
     * alignmentOffset, and any index above 17 reaches the flow-context check.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val exit = TransitionPhase.PostExit
                // True only when both phases are PostExit and the transition is no longer running;
                // any other combination yields false.
                return first == exit && second == exit && !(captured as VisibilityScope).transition.active
            }
            1 -> {
                val from = (first as Number).toFloat()
                val to = (second as Number).toFloat()
                val node = captured as ScrollNode
                // Launches the scroll from the first value to the second in the node's own scope
                // and reports true at once, without waiting for the scroll to finish.
                node.scope().launch(block = ScrollTask(node, from, to, null))
                return true
            }
            2 -> {
                val offset = alignmentOffset((first as SizeBox).packed, second as Direction)
                return OffsetBox(offset)
            }
            3 -> {
                val offset = alignmentOffset((first as SizeBox).packed, second as Direction)
                return OffsetBox(offset)
            }
            4 -> {
                val offset = alignmentOffset((first as SizeBox).packed, second as Direction)
                return OffsetBox(offset)
            }
            5 -> {
                val index = (second as Number).toInt()
                val controller = captured as PageController
                // Maps the second argument through the controller and stores the resulting page in
                // its position; the first argument is ignored.
                val page = controller.pageFor(index)
                controller.position.update(page)
                return Unit
            }
            6 -> {
                NodeHelpers.rejectValue(captured)
                SharedLocals.provided
                return null
            }
            7 -> {
                content(first as ComposeContext, (second as Number).toInt())
                return Unit
            }
            // Computes sheet anchors from the content size and the layout's maximum height, and
            // picks the sheet's target position.
            8 -> {
                val size = (first as SizeBox).packed
                val maxHeight = ConstraintsBox.maxHeight((second as ConstraintsBox).packed)
                val holder = captured as SheetStateHolder
                val map: MutableMap<SheetPosition, Float> = LinkedHashMap()
                var target = SheetPosition.Hidden
                map[target] = maxHeight
                // Content height is the low 32 bits of the packed size.
                val height = (size and 0xffffffffL).toInt()
                val heightF = height.toFloat()
                val partial = SheetPosition.PartiallyExpanded
                // Example: maxHeight 1000 and content height 700 gives Hidden at 1000,
                // PartiallyExpanded at 500 since 700 exceeds 500, and Expanded at 300; with
                // skipPartial set, the partial anchor is left out.
                if (heightF > maxHeight / 2 && !holder.skipPartial) {
                    map[partial] = maxHeight / 2.0f
                }
                val expanded = SheetPosition.Expanded
                // A zero-height sheet gets no Expanded anchor, and Math.max keeps the offset from
                // going negative when content is taller than maxHeight.
                if (height != 0) {
                    map[expanded] = Math.max(0.0f, maxHeight - heightF)
                }
                val anchors = AnchorSet(map)
                // Ordinal 0 keeps Hidden as the target; ordinals 1 and 2 prefer the partial
                // anchor, then the expanded one, and stay Hidden if neither exists; any other
                // ordinal throws.
                val ordinal = holder.anchoredState.currentValue.getValue().ordinal
                if (ordinal != 0) {
                    if (ordinal != 1 && ordinal != 2) {
                        throw NoWhenBranchMatchedException()
                    }
                    if (map.containsKey(partial)) {
                        target = partial
                    } else if (map.containsKey(expanded)) {
                        target = expanded
                    }
                }
                return Pair(anchors, target)
            }
            9 -> {
                onChanges(first as Set<*>)
                return Unit
            }
            10 -> {
                onChanges(first as Set<*>)
                return Unit
            }
            11 -> {
                onChanges(first as Set<*>)
                return Unit
            }
            12 -> {
                // Folds one element onto the accumulated modifier; a composed element is first
                // built by its factory with the captured composer and materialized, and any other
                // element is chained as it is.
                val outer = first as UiModifier
                var element: UiModifier = second as ModifierElement
                if (element is ComposedModifierElement) {
                    val factory = element.factory
                    val composer = captured as ComposeContext
                    element = ModifierComposing.materializeComposed(
                        composer,
                        factory(EmptyModifier.instance, composer, 0) as UiModifier
                    )
                }
                return outer.chain(element)
            }
            13 -> {
                val scope = first as DrawingScope
                val canvas = second as DrawCanvas
                val node = captured as CompatNode
                // While attached, drawing runs under the owner's snapshot observer so state reads
                // can trigger onChanged later; when detached nothing is drawn and the node is only
                // flagged as needing an update.
                if (node.delegate.isAttached()) {
                    val snapshotObserver = (NodeOwners.requireOwner(node.delegate) as OwnerView).getSnapshotObserver()
                    CompatNode.sharedState
                    snapshotObserver.observeReads(node, NodeCallbacks.onChanged, FourArgBlock(node, scope, canvas, 7))
                    node.needsUpdate = false
                } else {
                    node.needsUpdate = true
                }
                return Unit
            }
            14 -> {
                content(first as ComposeContext, (second as Number).toInt())
                return Unit
            }
            15 -> {
                content(first as ComposeContext, (second as Number).toInt())
                return Unit
            }
            16 -> {
                content(first as ComposeContext, (second as Number).toInt())
                return Unit
            }
            17 -> {
                content(first as ComposeContext, (second as Number).toInt())
                return Unit
            }
            else -> {
                // Counts context elements that match the collector's saved context: each match
                // adds 1 and any mismatch returns Int.MIN_VALUE, so a single mismatch drags the
                // running count far negative.
                val count = (first as Number).toInt()
                val element = second as CoroutineContext.Element
                val key = element.key
                val collected = (captured as CheckedCollector).collectContext[key]
                // For Job, the element's own job is compared through its nearest non-scoped
                // ancestor, so emitting from a nested scoped coroutine still counts as the same
                // collector coroutine.
                if (key === Job.Key) {
                    val expectedParent = collected as Job?
                    var actualParent: Job? = null
                    // Walk up past scoped coroutines to the job that actually emits.
                    var job: Job? = element as Job
                    while (job != null) {
                        // Stops at the expected parent or at the first job that is not a
                        // ScopedTask; if the walk reaches the root, actualParent stays null.
                        if (job === expectedParent || job !is ScopedTask) {
                            actualParent = job
                            break
                        }
                        job = job.parent
                    }
                    // A different ancestor means the emit came from another coroutine, which
                    // throws instead of counting.
                    if (actualParent !== expectedParent) {
                        throw IllegalStateException(
                            "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $actualParent, expected child of $expectedParent.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                        )
                    }
                    // When the collector had no Job, a matching null parent leaves the count
                    // unchanged rather than adding 1.
                    return if (expectedParent != null) count + 1 else count
                }
                return if (element !== collected) Int.MIN_VALUE else count + 1
            }
        }
    }
}
