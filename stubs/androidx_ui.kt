// Stand-in for the UI runtime's Context local.
package androidx.compose.ui.platform

import app.ui.ComposeBlock
import locals.CompositionLocal

@JvmField val LocalContext = CompositionLocal(ComposeBlock(6, "LocalContext"))
