// Stand-in for the UI runtime's node and local helpers.
package helpers

import composition.ComposeContextImpl
import functions.BinaryFunction

object NodeHelpers {
    fun applyKeyHash(remembered: Any?, composer: ComposeContextImpl, value: Any?, setter: BinaryFunction) {
        composer.updateRememberedValue(remembered)
        composer.apply(value, setter)
    }

    fun rejectValue(value: Any?): Nothing = throw IllegalStateException("CompositionLocal $value not present")
}
