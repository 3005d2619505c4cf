package app.action

import android.app.Activity

interface Action {

    /**
     * This id is the key that ActionListBuilder.add stores under and ActionList.getAction reads.
     */
    val id: Int

    fun attach(activity: Activity?)
}
