/*
 * Names three kinds of flexibility for a type: lower bound, upper bound or inflexible.
 */
package app.prironia

@Suppress("UNUSED") enum class TypeFlexibility {

    FLEXIBLE_LOWER,
    FLEXIBLE_UPPER,
    INFLEXIBLE
}
