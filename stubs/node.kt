// Stand-in for the UI runtime's layout nodes: a plain tree that keeps what each node shows.
package node

import android.view.View
import ui.EmptyModifier
import ui.UiModifier

class UiNode {
    /**
     * Setting policy here only stores it, while the UI runtime's layout node also asks for a new
     * measure when its measure policy changes.
     */
    @JvmField var policy: Any? = null
    @JvmField var locals: Any? = null
    @JvmField var keyHash = 0
    @JvmField var modifier: UiModifier = EmptyModifier.instance
    @JvmField var painter: Any? = null
    @JvmField var description: String? = null
    @JvmField var tint: Long? = null
    @JvmField var view: View? = null
    @JvmField var owner: Any? = null
    @JvmField val children = ArrayList<UiNode>()

    fun isAttached() = owner != null

    fun dump(indent: String = ""): String {
        val shown = listOf("policy" to policy, "modifier" to modifier.takeIf { it.elements.isNotEmpty() },
            "painter" to painter?.javaClass?.simpleName, "tint" to tint?.let { "#%08x".format(it ushr 32) }, "view" to view?.javaClass?.simpleName)
        val line = shown.filter { it.second != null }.joinToString(" ", "${indent}Node ") { "${it.first}=${it.second}" }
        return (listOf(line) + children.map { it.dump("$indent  ") }).joinToString("\n")
    }
}

object UiNodeSetters {
    @JvmField val factory = { UiNode() }
    @JvmField val setPolicy = { node: Any?, value: Any? -> (node as UiNode).apply { policy = value } }
    @JvmField val setLocals = { node: Any?, value: Any? -> (node as UiNode).apply { locals = value } }
    @JvmField val setKeyHash = { node: Any?, value: Any? -> (node as UiNode).apply { keyHash = value as Int } }
    @JvmField val setModifier = { node: Any?, value: Any? -> (node as UiNode).apply { modifier = value as UiModifier } }
}

class CompatNode(@JvmField val delegate: UiNode, @JvmField val onDraw: (Any?, Any?) -> Any?) {
    @JvmField var needsUpdate = false

    companion object {
        val sharedState get() = this
    }
}

object NodeOwners {
    fun requireOwner(node: UiNode): Any = checkNotNull(node.owner) { "$node is not attached" }
}

object NodeCallbacks {
    @JvmField val onChanged: (CompatNode) -> Unit = { it.needsUpdate = true }
}
