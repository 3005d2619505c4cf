/*
 * Each helper builds one transaction on the activity's support fragment manager, either adding the
 * fragment over what the container holds or replacing it, with tag as the fragment's tag. Unless
 * addToBackStack is false, it records the transaction on the back stack under that same tag, then
 * commits. The top-level function and the two FragmentActivity extensions only forward to the
 * object, so any change to how transactions are built belongs there.
 */
package util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/** Puts fragments into an activity's container, on the back stack unless asked otherwise. */
object FragmentUtils {
    /** Adds [fragment] on top of what the container shows. */
    @JvmStatic
    @JvmOverloads
    fun addFragment(
        activity: FragmentActivity, fragment: Fragment, containerViewId: Int, tag: String?,
        addToBackStack: Boolean = true
    ) {
        val transaction = activity.supportFragmentManager.beginTransaction()
            .add(containerViewId, fragment, tag)
        // The back stack entry is named by tag, so popBackStack with that name can find it; a null
        // tag gives an unnamed entry.
        if (addToBackStack) transaction.addToBackStack(tag)
        // commitAllowingStateLoss still commits after the activity has saved its state, where
        // commit would throw; the change can then be lost if the activity is restored.
        transaction.commitAllowingStateLoss()
    }

    /** Shows [fragment] in place of what the container shows. */
    @JvmStatic
    @JvmOverloads
    fun replace(
        activity: FragmentActivity, fragment: Fragment, containerViewId: Int, tag: String?,
        addToBackStack: Boolean = true
    ) {
        val transaction = activity.supportFragmentManager.beginTransaction()
            .replace(containerViewId, fragment, tag)
        if (addToBackStack) transaction.addToBackStack(tag)
        transaction.commitAllowingStateLoss()
    }
}

fun addFragment(
    activity: FragmentActivity, fragment: Fragment, containerViewId: Int, tag: String?,
    addToBackStack: Boolean = true
) = FragmentUtils.addFragment(activity, fragment, containerViewId, tag, addToBackStack)

/**
 * The JVM name keeps this extension apart from the top-level addFragment above, because the
 * receiver becomes the first parameter and the Java signatures would otherwise clash.
 */
@JvmName("addFragmentTo")
fun FragmentActivity.addFragment(
    fragment: Fragment, containerId: Int, tag: String?, addToBackStack: Boolean = true
) = FragmentUtils.addFragment(this, fragment, containerId, tag, addToBackStack)

fun FragmentActivity.replaceFragment(
    fragment: Fragment, containerId: Int, tag: String?, addToBackStack: Boolean = true
) = FragmentUtils.replace(this, fragment, containerId, tag, addToBackStack)
