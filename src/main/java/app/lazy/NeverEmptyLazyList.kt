/*
 * Wraps kotlin-reflect's internal DeserializedAnnotations and passes the storage manager and list
 * supplier through unchanged. Only isEmpty differs: it answers false even when computeList would
 * yield nothing.
 */
package app.lazy

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedAnnotations
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class NeverEmptyLazyList(storageManager: StorageManager, computeList: () -> List<AnnotationDescriptor>) :
    DeserializedAnnotations(storageManager, computeList) {
    // Reports content without computing the list
    override fun isEmpty(): Boolean {
        return false
    }
}
