// Stand-in for the UI runtime's composition locals.
package locals


class CompositionLocal(@JvmField val defaultFactory: (Any?, Any?) -> Any?)

object SharedLocals {
    @JvmField val provided = emptyMap<CompositionLocal, Any?>()
}
