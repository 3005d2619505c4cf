package app.prironia

/**
 * Keys are zero-based positions, as SignatureRegistry assigns them.
 */
class IndexedQualifiers(val qualifiers : Map<Int, QualifierKind>)
