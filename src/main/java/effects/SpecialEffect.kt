/*
 * Holds one effect entry's title, icon drawable resource and type code.
 */
package effects

data class SpecialEffect(val title: String, val drawableRes: Int, val effectType: Int)
