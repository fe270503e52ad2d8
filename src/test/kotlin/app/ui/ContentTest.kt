/*
 * Composes ComposeBlock cases into an OwnerView under Robolectric and checks the UiNode tree they
 * leave, plus one modifier chain materialized outside composition.
 */
package app.ui

import android.graphics.drawable.Drawable
import androidx.compose.ui.platform.LocalContext
import composition.ComposeContext
import core.ModifierComposing
import layout.Arrangements
import layout.ColumnPolicy
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import platform.ComposableContent
import platform.OwnerView
import ui.Alignments
import ui.ComposedModifierElement
import ui.ModifierElement
import ui.UiModifier

@RunWith(RobolectricTestRunner::class)
class ContentTest {
    private val context = RuntimeEnvironment.getApplication()
    private val view = OwnerView(context)
    private fun compose(content: (Any?, Any?) -> Any?) = view.setContent(ComposableContent(content))
    /**
     * Puts ARGB in the high 32 bits, as the Color stub packs it, so tints compare as longs.
     */
    private fun colour(argb: Long) = argb shl 32

    @Test
    fun columnHoldsWhatItsBodyEmits() {
        // Case 7 wraps the body in a column and calls it with the composer; each case 17 inside
        // adds one icon to it.
        compose(ComposeBlock(7, { _: Any?, composer: Any?, _: Any? ->
            ComposeBlock(17, "#00ff00")(composer, 0)
            // Lower-case and upper-case hex are both expected to parse.
            ComposeBlock(17, "#FF00FF")(composer, 0)
        }))
        val column = view.root.children.single()
        assertEquals(ColumnPolicy(Arrangements.top, Alignments.start), column.policy)
        // The column gets the composition's locals, where LocalContext maps to the application.
        assertEquals(context, (column.locals as Map<*, *>)[LocalContext])
        assertEquals(listOf(colour(0xff00ff00), colour(0xffff00ff)), column.children.map { it.tint })
    }

    @Test
    fun composedElementsAreBuilt() {
        // Materializing swaps the composed element for what its factory chains onto the modifier
        // it is given, keeping the order of the elements.
        val composed = ComposedModifierElement({ modifier, _, _ -> (modifier as UiModifier).chain(ModifierElement("built", 1)) })
        val modifier = ModifierElement("a", 0).chain(composed).chain(ModifierElement("b", 2))
        assertEquals("a(0) then built(1) then b(2)", ModifierComposing.materialize(object : ComposeContext() {}, modifier).toString())
    }

    @Test
    fun iconIsTintedWithItsColour() {
        compose(ComposeBlock(17, "#FF00FF"))
        val icon = view.root.children.single()
        assertEquals(0x7f07007c, shadowOf(icon.painter as Drawable).createdFromResId)
        assertEquals(colour(0xffff00ff), icon.tint)
        assertEquals("size(30.0) then padding(4.0)", icon.modifier.toString())
    }

    @Test
    fun badColourThrowsAndAddsNoNode() {
        // A colour that doesn't parse throws before any node is inserted.
        assertThrows(IllegalArgumentException::class.java) { compose(ComposeBlock(17, "blue-ish")) }
        assertTrue(view.root.children.isEmpty())
    }
}
