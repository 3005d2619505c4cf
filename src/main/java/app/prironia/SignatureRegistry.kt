/*
 * Builds a map from method descriptor keys to their return and parameter qualifiers. addMethod
 * creates a MethodSignatureBuilder and runs the caller's block on it. Only after that does it
 * build the key and store a MethodSignature, so every parameter and return type must be set inside
 * that block.
 */
package app.prironia

import kotlin.reflect.jvm.internal.impl.resolve.jvm.JvmPrimitiveType
import kotlin.reflect.jvm.internal.impl.load.java.typeEnhancement.JavaTypeQualifiers
import signatures.ParameterTypeTransform
import java.util.LinkedHashMap

internal class SignatureRegistry {

    /**
     * Keeps insertion order, and adding an existing key replaces its earlier value.
     */
    val classes : MutableMap<String, MethodSignature> = LinkedHashMap()

    internal inner class ClassSignatureBuilder(val className : String) {

        fun addMethod(name : String, block : MethodSignatureBuilder.() -> Unit) {
            val builder = MethodSignatureBuilder(name)
            builder.block()
            // Return types longer than one character become object descriptors: java/lang/String
            // becomes Ljava/lang/String;, while V stays V.
            val internalName = className
            // key: "<internal name>.<name>(<parameter types>)<return type>"
            classes += internalName + "." + builder.name +
                    "(${builder.parameters.map { parameter -> parameter.first }.joinToString("", transform = ParameterTypeTransform)})${builder.returnType.first.let {
                        if (it.length > 1) "L$it;" else it
                    }}" to MethodSignature(
                builder.returnType.second,
                builder.parameters.map { parameter -> parameter.second }
            )
        }

        internal inner class MethodSignatureBuilder(val name : String) {

            val parameters : MutableList<Pair<String, IndexedQualifiers?>> = ArrayList()

            /**
             * Void with no qualifiers, unless the block sets another return type.
             */
            var returnType : Pair<String, IndexedQualifiers?> = "V" to null

            /**
             * With no qualifiers the entry holds null; otherwise each qualifier is keyed by its
             * position, so (a, b) becomes {0=a, 1=b}.
             */
            fun addParameter(type : String, vararg qualifiers : JavaTypeQualifiers) {
                parameters += type to
                        if (qualifiers.isNotEmpty()) {
                                IndexedQualifiers(
                                    qualifiers.withIndex().associate { (index, kind) ->
                                        index to kind
                                    }
                                )
                            }
                        else {
                            null
                        }
            }

            fun setReturnTypeFromType(type : JvmPrimitiveType) {
                // desc is the primitive's single-letter descriptor, so the key never wraps it.
                returnType = type.desc to null
            }

            /**
             * This always stores an IndexedQualifiers, which holds an empty map when no qualifiers
             * are passed.
             */
            fun setReturnTypeWithQualifiers(type : String, vararg qualifiers : JavaTypeQualifiers) {
                returnType = type to
                        IndexedQualifiers(
                            qualifiers.withIndex().associate { (index, kind) ->
                                index to kind
                            }
                        )
            }
        }
    }
}
