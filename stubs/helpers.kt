// Stand-in for the UI runtime's node and local helpers.
package helpers

import composition.ComposeContextImpl

object NodeHelpers {
    fun applyKeyHash(remembered: Any?, composer: ComposeContextImpl, value: Any?, setter: (Any?, Any?) -> Any?) {
        composer.updateRememberedValue(remembered)
        composer.apply(value, setter)
    }

    fun rejectValue(value: Any?): Nothing = throw IllegalStateException("CompositionLocal $value not present")
}
