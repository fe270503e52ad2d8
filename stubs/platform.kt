// Stand-in for the UI runtime's Android host view: composes its content into a node tree and recomposes it on change.
package platform

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.compose.ui.platform.LocalContext
import app.ui.ComposeBlock
import composition.ComposeContext
import composition.ComposeContextImpl
import composition.NodeApplier
import composition.RecomposeScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import locals.SharedLocals
import node.UiNode
import snapshots.Snapshot
import snapshots.StateObserver

class ComposableContent(private val content: (Any?, Any?) -> Any?) {
    fun render(composer: ComposeContext, changed: Int) {
        content(composer, changed)
    }
}

class OwnerView(context: Context) : FrameLayout(context) {
    @JvmField val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    @JvmField val root = UiNode().also { it.owner = this }
    private val snapshotObserver = StateObserver(Handler(Looper.getMainLooper()))
    private val observer = ComposeBlock(11, snapshotObserver)
    private val composer = ComposeContextImpl(
        NodeApplier(root), SharedLocals.provided + (LocalContext to context), scope)
    private var content: ((Any?, Any?) -> Any?)? = null

    init {
        Snapshot.applyObservers += observer
        RecomposeScheduler(scope) { compose() }
    }

    fun getSnapshotObserver() = snapshotObserver

    /**
     * Composes at once, even before the view is attached to a window, whereas the runtime's
     * ComposeView.setContent waits for attachment before its first composition.
     */
    fun setContent(content: ComposableContent) {
        this.content = ComposeBlock(14, content)
        compose()
    }

    private fun compose() {
        composer.compose(content ?: return)
        views(root).filter { it.parent == null }.forEach(::addView)
    }

    private fun views(node: UiNode): List<View> = listOfNotNull(node.view) + node.children.flatMap(::views)

    fun dispose() {
        composer.dispose()
        Snapshot.applyObservers -= observer
        scope.cancel()
    }
}
