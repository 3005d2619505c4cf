/*
 * Keeps qualifiers keyed by their zero-based position in a type.
 */
package app.prironia

import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.JavaTypeQualifiers

class IndexedQualifiers(val qualifiers : Map<Int, JavaTypeQualifiers>)
