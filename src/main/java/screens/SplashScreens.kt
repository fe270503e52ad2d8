package screens

import composition.ComposeContext
import data.AppData
import resources.Painters
import sheet.TintedIcon
import ui.UiModifier

object SplashScreens {
    /** No splash is wanted, so loading is done at once. */
    fun skipSplash(appData: AppData) {
        appData.webState.loading.value = true
    }

    fun showImage(appData: AppData, id: Int, modifier: UiModifier, composer: ComposeContext, changed: Int) {
        TintedIcon.draw(Painters.painterFor(id, composer, 0), null, modifier, null, composer, 0, 0)
    }
}
