/*
 * Composes the web view into a node, then the splash after it through ComposeBlock case 16.
 */
package screens

import app.ui.ComposeBlock
import composition.ComposeContext
import composition.ComposeContextImpl
import data.AppData
import node.UiNodeSetters

object MainScreen {
    /** The web page and, over it, the splash. */
    fun show(appData: AppData, composer: ComposeContext, changed: Int) {
        val impl = composer as ComposeContextImpl
        impl.startNode()
        val node = if (impl.inserting) impl.createNode(UiNodeSetters.factory) else impl.useNode()
        node.view = appData.webState.webView
        // Closing the node group moves the applier back up, so the splash lands beside the web
        // view, not inside it.
        impl.endGroup(true)
        ComposeBlock(16, appData)(impl, 0)
    }
}
