// Stand-in for the UI runtime's composition locals.
package locals

import functions.BinaryFunction

/** defaultFactory gives the value where no composition provides one. */
class CompositionLocal(@JvmField val defaultFactory: BinaryFunction)

object SharedLocals {
    /** What every composition provides before its host adds its own: nothing. */
    @JvmField val provided = emptyMap<CompositionLocal, Any?>()
}
