package com.fenvaro.videoeditor.ui.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class CoroutineContextProvider : CoroutineScope {
    /**
     * A single SupervisorJob is built once, so coroutines started from this scope share
     * a parent job.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main
}
