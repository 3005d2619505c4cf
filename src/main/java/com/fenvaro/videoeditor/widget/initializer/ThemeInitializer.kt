/*
 * Enqueues one background ThemeConfigWorker request through WorkManager at app startup, and the
 * work waits until a network connection is available.
 */
package com.fenvaro.videoeditor.widget.initializer

import android.content.Context
import androidx.startup.Initializer
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkManagerInitializer
import com.fenvaro.videoeditor.widget.wroker.ThemeConfigWorker
import java.util.concurrent.TimeUnit

class ThemeInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        // LINEAR backoff with 10000 ms means a worker that asks to retry waits about 10 s, then 20
        // s, then 30 s, so the delay grows by 10 s per attempt.
        val request = OneTimeWorkRequest.Builder(ThemeConfigWorker::class.java)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                10000L,
                TimeUnit.MILLISECONDS
            )
            .build()
        // The request is enqueued without a unique name, so each process start that runs this
        // initializer adds its own request.
        WorkManager.getInstance(context).enqueue(request)
    }

    // WorkManager must be set up before the request above can be enqueued.
    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return arrayListOf(WorkManagerInitializer::class.java)
    }
}
