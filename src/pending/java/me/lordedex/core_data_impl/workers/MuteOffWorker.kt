/*
 * Schedules a delayed one-time job that clears the mute on a channel or conversation, and performs
 * that unmute when WorkManager runs it. enqueue stores the target kind as an enum ordinal under
 * "target" and the id under a kind-specific key, and doWork reads the same keys back, so both
 * sides must agree on key names and enum order. Dependencies are injected in the constructor,
 * before any work runs.
 */
package me.lordedex.core_data_impl.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import javax.inject.Inject
import kotlinx.coroutines.a1
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import shared.modules.data.api.DataClientApi
import shared.modules.dataimpl.di.DataImplComponent
import shared.modules.utils.android.context.AppContextHolder
import shared.modules.utils.model.chat.mute.MuteState
import java.util.concurrent.TimeUnit

class MuteOffWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {

    @Inject
    lateinit var dataClientApi: DataClientApi

    /**
     * Runs at construction, so DataImplComponent must be available whenever WorkManager creates
     * this worker, including after a process restart.
     */
    init {
        DataImplComponent.get().inject(this)
    }

    override suspend fun doWork(): Result = coroutineScope {
        // A missing "target" reads as -1, which falls to the else branch and fails the work.
        val target = inputData.getInt("target", -1)

        // Yields either the id String or a failure Result, so the type check below is what turns a
        // missing id into a returned failure.
        val conversationID = when (target) {
            WorkerTarget.CHANNEL.ordinal ->
                inputData.getString("channelID") ?: Result.failure()
            WorkerTarget.CONVERSATION.ordinal ->
                inputData.getString("conversationID") ?: Result.failure()
            else -> {
                q.a.a.a("-> Failed target arguments, target: $target")
                Result.failure()
            }
        }
        q.a.a.a("->  conversationID here: $conversationID")

        if (conversationID !is String) {
            q.a.a.n("-> failed to cast input argument as String")
            return@coroutineScope Result.failure()
        }


        when (target) {
            WorkerTarget.CHANNEL.ordinal -> {
                updateChannelsMute(conversationID)
            }
            WorkerTarget.CONVERSATION.ordinal -> {
                updateConversationMute(conversationID)
            }
            else -> {
                q.a.a.a("-> Failed target arguments, target: $target")
                Result.failure()
            }
        }

        return@coroutineScope Result.success() ?: run {
            q.a.a.n("-> failed to cast input argument as String")
            Result.failure()
        }
    }

    private suspend fun updateChannelsMute(channelID: String) {
        if (channelID.isEmpty()) {
            q.a.a.a("-> conversationID is empty here")
            Result.failure()
        }

        // Suspends doWork until the data call finishes on the context from a1.b(), stamping the
        // unmute with the current wall-clock time.
        withContext(a1.b()) {
            dataClientApi.setChannelMuteState(MuteState.NOT_MUTED.ordinal, channelID, System.currentTimeMillis())
        }
    }

    private suspend fun updateConversationMute(conversationID: String) {
        if (conversationID.isEmpty()) {
            q.a.a.a("-> conId is empty here")
            Result.failure()
        }

        // Unlike the channel call, this API takes the MuteState value itself rather than its
        // ordinal.
        withContext(a1.b()) {
            dataClientApi.setConversationMuteState(conversationID, MuteState.NOT_MUTED, System.currentTimeMillis())
        }
    }

    companion object {
        fun enqueue(target: WorkerTarget, targetID: String, millis: Long) {
            q.a.a.a("-> args: target: $target, targetID: $targetID, millis: $millis")

            val builder: Data.Builder = when (target) {
                WorkerTarget.CHANNEL -> {
                    Data.Builder().also {
                        it.putString("channelID", targetID)
                        it.putInt("target", WorkerTarget.CHANNEL.ordinal)
                    }
                }
                WorkerTarget.CONVERSATION -> {
                    Data.Builder().also {
                        it.putString("conversationID", targetID)
                        it.putInt("target", WorkerTarget.CONVERSATION.ordinal)
                    }
                }
                // USER targets return before any request is built, so nothing is scheduled for
                // them.
                WorkerTarget.USER -> {
                    q.a.a.a("-> implement here target: $target, targetID: $targetID, millis: $millis")
                    return
                }
            }

            val muteOffWorkRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(MuteOffWorker::class.java)
                .setInitialDelay(millis, TimeUnit.MILLISECONDS)
                .setInputData(builder.build())
                .build()

                // The unique work is named by targetID with REPLACE, so enqueuing again for the
                // same id cancels the pending request. For example, scheduling 60000 ms and then
                // 30000 ms for id "abc" leaves only the 30-second unmute.
                WorkManager.getInstance(AppContextHolder.getAppContext())
                .beginUniqueWork(targetID, ExistingWorkPolicy.REPLACE, muteOffWorkRequest)
                .enqueue()
        }
    }
}
