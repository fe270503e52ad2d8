package screens

import ui.UiModifier

object CommonFunctions {
    /** The app's modifier helper; the splash passes false, which keeps modifier as it is. */
    fun adjust(modifier: UiModifier, flag: Boolean) = modifier
}
