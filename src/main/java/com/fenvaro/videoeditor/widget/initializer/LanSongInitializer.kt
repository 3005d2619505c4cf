/*
 * Launches a startup coroutine built from the context and returns at once; no other initializer
 * has to run first.
 */
package com.fenvaro.videoeditor.widget.initializer

import android.content.Context
import androidx.startup.Initializer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import video.init.LanSongInitCoroutine

class LanSongInitializer:Initializer<Unit> {
    override fun create(context: Context) {
        // With no dispatcher given, GlobalScope runs the block on Dispatchers.Default.
        GlobalScope .launch(block = LanSongInitCoroutine(context))
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> = arrayListOf()
}
