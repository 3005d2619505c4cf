package app.lazy

import model.MediaTimeUtil
import sync.StoreFactory

/**
 * isEmpty is false even when computeList yields an empty list.
 */
class NeverEmptyLazyList(storageManager: StoreFactory, computeList: () -> List<MediaTimeUtil>) :
    LazyCollection(storageManager, computeList) {
    // Reports content without computing the list
    override fun isEmpty(): Boolean {
        return false
    }
}
