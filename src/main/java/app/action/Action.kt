/*
 * Defines an action that has an integer id and attaches to an Activity.
 */
package app.action

import android.app.Activity

interface Action {

    fun getId(): Int

    fun attach(activity: Activity)
}
