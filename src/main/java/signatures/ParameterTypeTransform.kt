package signatures

/**
 * Turns one JVM type as SignatureRegistry gets it into its descriptor form: an internal class name
 * such as "java/lang/String" becomes "Ljava/lang/String;", a one-letter primitive stays as is.
 */
object ParameterTypeTransform : (String) -> CharSequence {
    override fun invoke(type : String) : CharSequence = if (type.length > 1) "L$type;" else type
}
