// Stand-in for the UI runtime's colour resource lookup.
package colors

import android.content.Context

object ColorLookup {
    val instance get() = this
    fun colorOf(context: Context, id: Int) = androidx.compose.ui.graphics.Color(context.getColor(id))
}
