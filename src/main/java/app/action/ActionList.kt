package app.action

import androidx.collection.SparseArrayCompat

class ActionList(private val mActionArray: SparseArrayCompat<Action?>) {

    fun getAction(actionId: Int): Action? {
        return mActionArray.get(actionId, null)
    }

    /**
     * Defaults to a fresh SparseArrayCompat built with 10. Add returns this, so calls can be chained.
     */
    class ActionListBuilder(private val actionArray: SparseArrayCompat<Action?> = SparseArrayCompat<Action?>(10)) {

        fun add(action: Action): ActionListBuilder {
            // Stored under action.getId(), the key getAction looks up.
            actionArray.put(action.getId(), action)
            return this
        }
    }
}
