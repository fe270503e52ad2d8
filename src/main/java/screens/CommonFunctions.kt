package screens

import ui.UiModifier

object CommonFunctions {
    /** Makes modifier fill its parent when fillParent is set. */
    fun adjust(modifier: UiModifier, fillParent: Boolean) =
        if (fillParent) modifier.chain(androidx.compose.foundation.layout.c_2.c) else modifier

    fun <T> listOfArray(array: Array<out T>) = listOf(*array)

    fun <T> listOfItem(item: T) = listOf(item)
}
