package com.fenvaro.videoeditor.ui.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

class CoroutineContextProvider : CoroutineScope {
    /**
     * Each read builds a new SupervisorJob, so coroutines started from separate reads never share
     * a parent job.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main
}
