package app.actions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View

/**
 * The "OK" of the storage-permission prompts that can no longer ask: opens this app's settings
 * page. The return arrives as request code 102, where each action checks the permission again.
 * kind tells the prompts apart.
 */
class ActionDialogListener(private val activity: Activity, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        activity.startActivityForResult(intent, 102)
    }
}
