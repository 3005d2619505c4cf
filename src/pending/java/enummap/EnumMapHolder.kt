package enummap

import java.util.EnumMap

/**
 * Holds the given EnumMap itself as a plain Java field, without copying it.
 */
class EnumMapHolder(@JvmField val entries: EnumMap<EnumKey, EnumValue>)
