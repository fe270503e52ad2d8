// Stand-in for the UI runtime's Context local.
package androidx.compose.ui.platform

import app.ui.ComposeBlock
import locals.CompositionLocal

object AndroidCompositionLocals_androidKt {
    @JvmField val b = CompositionLocal(ComposeBlock(6, "LocalContext"))
}
