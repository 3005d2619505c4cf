package descriptors

import xi.c_2

/**
 * Extends c_2 with a single read-only boolean, isAvailable.
 */
interface Flagged : c_2 {
    val isAvailable: Boolean
}
