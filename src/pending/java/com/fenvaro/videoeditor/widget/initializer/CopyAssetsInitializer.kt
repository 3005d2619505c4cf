package com.fenvaro.videoeditor.widget.initializer

import android.content.Context
import androidx.startup.Initializer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import video.init.CopyAssetsCoroutine
import vk.n0_2

class CopyAssetsInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        // Launched without waiting on n0_2.c, so create returns before the asset copy finishes.
        GlobalScope.launch(n0_2.c, block = CopyAssetsCoroutine(context))
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return arrayListOf()
    }
}
