package descriptors

import kk.c0_2

/**
 * Pairs a c0_2 with one boolean; both properties are read-only.
 */
class TypeWithFlag(val type: c0_2, val flag: Boolean)
