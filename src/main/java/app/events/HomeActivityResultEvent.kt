/*
 * Event bundling an activity result's request code, result code and optional intent.
 */
package app.events

import android.content.Intent

data class HomeActivityResultEvent(val requestCode:Int, val resultCode:Int, val data:Intent?)
