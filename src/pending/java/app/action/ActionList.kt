package app.action

import r.i_2

class ActionList(private val mActionArray: i_2<Action?>) {

    fun getAction(actionId: Int): Action? {
        return mActionArray.q(actionId, null)
    }

    /**
     * Defaults to a fresh i_2 built with 10. Add returns this, so calls can be chained.
     */
    class ActionListBuilder(private val actionArray: i_2<Action?> = i_2<Action?>(10)) {

        fun add(action: Action): ActionListBuilder {
            // Stored under action.id, the key getAction looks up.
            actionArray.v(action.id, action)
            return this
        }
    }
}
