// Stand-in for the UI runtime's colour: ARGB in the high 32 bits, colour space 0 (sRGB) in the low.
package androidx.compose.ui.graphics

fun Color(argb: Int) = argb.toLong() shl 32
