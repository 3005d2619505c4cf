package com.fenvaro.videoeditor.widget.initializer

import android.content.Context
import androidx.startup.Initializer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import video.init.CopyAssetsCoroutine
import kotlinx.coroutines.Dispatchers

class CopyAssetsInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        // Launched on Dispatchers.IO without waiting, so create returns before the asset copy finishes.
        GlobalScope.launch(Dispatchers.IO, block = CopyAssetsCoroutine(context))
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return arrayListOf()
    }
}
