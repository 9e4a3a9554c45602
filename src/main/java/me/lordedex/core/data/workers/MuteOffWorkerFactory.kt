package me.lordedex.core.data.workers

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import javax.inject.Inject
import me.lordedex.core_data_impl.workers.RepairUniversalItemWorker
import me.lordedex.core.utils.data.DataClientApi

/**
 * Builds the app's workers with what they need; WorkManager builds any other worker itself.
 */
class MuteOffWorkerFactory @Inject constructor(private val dataClientApi: DataClientApi) : WorkerFactory() {

    override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters): ListenableWorker? =
        if (workerClassName == MuteOffWorker::class.java.name) {
            MuteOffWorker(appContext, workerParameters).also { it.dataClientApi = dataClientApi }
        } else if (workerClassName == RepairUniversalItemWorker::class.java.name) {
            RepairUniversalItemWorker(appContext, workerParameters).also { it.dataClientApi = dataClientApi }
        } else {
            null
        }
}
