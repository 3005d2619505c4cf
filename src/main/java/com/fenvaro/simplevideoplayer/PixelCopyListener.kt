/*
 * Handles the result of a PixelCopy request. On success it saves the copied bitmap through
 * SimpleVideoActivity.saveScreenshot on the main dispatcher, and stores the job on the activity so
 * onDestroy can cancel it. Any other result shows the failure toast.
 */
package com.fenvaro.simplevideoplayer

import android.graphics.Bitmap
import android.view.PixelCopy
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import videoeditor.trimmer.videoeffects.glitch.R

class PixelCopyListener(private val activity: SimpleVideoActivity, private val bitmap: Bitmap) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        if (copyResult== PixelCopy.SUCCESS){
            activity.screenshotJob = GlobalScope.launch(Dispatchers.Main) {
                SimpleVideoActivity.saveScreenshot(activity,bitmap)
            }
        }else{
            Toast.makeText(activity,activity.getString(R.string.simple_screen_shots_fail), Toast.LENGTH_SHORT).show()
        }
    }
}
