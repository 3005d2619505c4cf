package app.prironia

/**
 * The qualifiers that SignatureRegistry records for one method: those of its return type and one
 * entry per parameter, null where none were given.
 */
class MethodSignature(val returnTypeInfo : IndexedQualifiers?, val parametersInfo : List<IndexedQualifiers?>)
