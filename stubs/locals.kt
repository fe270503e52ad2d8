// Stand-in for the UI runtime's composition locals.
package locals

import functions.BinaryFunction

class CompositionLocal(@JvmField val defaultFactory: BinaryFunction)

object SharedLocals {
    @JvmField val provided = emptyMap<CompositionLocal, Any?>()
}
