/*
 * Schedules a delayed WorkManager job that sets a channel's or conversation's mute status back to
 * not muted. scheduleMuteOff packs the target kind (as its enum ordinal) and the id into the work
 * input, delays by millis, and enqueues the request under the id as a unique name. When the delay
 * ends, doWork reads the ordinal back, picks the matching id key, and calls the matching
 * DataClientApi update on the IO dispatcher with the current time. dataClientApi has to be
 * assigned before doWork runs.
 */
package me.lordedex.core.data.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import java.util.concurrent.TimeUnit
import logging.Logger

class MuteOffWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    companion object {
        /**
         * millis is a delay counted from this call, not an absolute time; 3600000 runs the work
         * about an hour later.
         */
        fun scheduleMuteOff(target: MuteTarget, targetId: String, millis: Long, context: Context) {
            Logger.d("-> args: target: $target, targetId: $targetId, millis: $millis")
            val builder = when (target) {
                MuteTarget.CHANNEL -> Data.Builder().apply {
                    putString(INPUT_OUT_CHANNEL_ID, targetId)
                    // The kind is stored as its ordinal, so reordering MuteTarget entries would
                    // make requests already queued decode to a different kind.
                    putInt(INPUT_OUT_TARGET, MuteTarget.CHANNEL.ordinal)
                }
                MuteTarget.CONVERSATION -> Data.Builder().apply {
                    putString(INPUT_OUT_CON_ID, targetId)
                    putInt(INPUT_OUT_TARGET, MuteTarget.CONVERSATION.ordinal)
                }
                MuteTarget.USER -> {
                    Logger.d("-> implement here target: $target, targetId: $targetId, millis: $millis")
                    return
                }
            }
            val worker = OneTimeWorkRequest.Builder(MuteOffWorker::class.java)
                .setInitialDelay(millis, TimeUnit.MILLISECONDS)
                .setInputData(builder.build())
                .build()
            // With targetId as the unique work name and REPLACE, scheduling the same id again
            // cancels the pending request and restarts the delay.
            WorkManager.getInstance(context).beginUniqueWork(targetId, ExistingWorkPolicy.REPLACE, worker).enqueue()
        }

        private const val INPUT_OUT_TARGET = "target"
        private const val INPUT_OUT_CON_ID = "conversationID"
        private const val INPUT_OUT_CHANNEL_ID = "channelID"
    }

    /**
     * lateinit with no assignment in this class; reading it before it is set throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataClientApi: DataClientApi

    override suspend fun doWork(): Result = coroutineScope {
        // A missing target key gives -1, which matches no ordinal and falls to the else branch.
        val target = inputData.getInt(INPUT_OUT_TARGET, -1)
        val id = when {
            target == MuteTarget.CHANNEL.ordinal -> {
                // If the key is missing, id holds a Result instead of a String.
                inputData.getString(INPUT_OUT_CHANNEL_ID) ?: Result.failure()
            }
            target == MuteTarget.CONVERSATION.ordinal -> {
                inputData.getString(INPUT_OUT_CON_ID) ?: Result.failure()
            }
            else -> {
                Logger.d("-> Failed target arguments, target: $target")
                Result.failure()
            }
        }
        Logger.d("->  conversationID here: $id")
        // Only a String id goes on to the update; a Result left by the branches above fails the
        // cast, so res is null and the fallback below returns failure.
        val res = (id as? String)?.run {
            when {
                target == MuteTarget.CHANNEL.ordinal -> {
                    updateChannelsMute(this)
                    Result.success()
                }
                target == MuteTarget.CONVERSATION.ordinal -> {
                    updateConversationMute(this)
                    Result.success()
                }
                else -> {
                    Logger.d("-> Failed target arguments, target: $target")
                    Result.failure()
                    Result.success()
                }
            }
        }
        return@coroutineScope res ?: let {
            Logger.w("-> failed to cast input argument as String")
            Result.failure()
        }
    }

    private suspend fun updateChannelsMute(conversationID: String) {
        if (conversationID.isEmpty()) {
            Logger.d("-> conversationID is empty here")
            Result.failure()
        }
        return withContext(Dispatchers.IO) {
            // Sends the NOT_MUTED ordinal together with the current time in milliseconds.
            dataClientApi.updateChannelMuteStatus(MuteOption.NOT_MUTED.ordinal, conversationID, System.currentTimeMillis())
        }
    }

    private suspend fun updateConversationMute(conId: String) {
        if (conId.isEmpty()) {
            Logger.d("-> conId is empty here")
            Result.failure()
        }
        return withContext(Dispatchers.IO) {
            dataClientApi.updateConversationMuteStatus(conId, MuteOption.NOT_MUTED, System.currentTimeMillis())
        }
    }

}
