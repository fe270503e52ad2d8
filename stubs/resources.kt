// Stand-in for the UI runtime's painter resource: the drawable from the composition's Context.
package resources

import android.content.Context
import androidx.compose.ui.platform.LocalContext
import composition.ComposeContext
import composition.ComposeContextImpl

object Painters {
    fun painterFor(id: Int, composer: ComposeContext, changed: Int) =
        ((composer as ComposeContextImpl).consume(LocalContext) as Context).getDrawable(id)
}
