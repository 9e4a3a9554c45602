/*
 * Runs as a WorkManager job that takes a message ID and text, swaps mention identifiers in the
 * text for display names, and returns both values. doWork checks the ID, then hands the text to
 * replaceMentions. That method parses the text with UniversalMessageParser and, for each
 * MentionPart, uses its resolvedString or else a name looked up through dataClientApi.
 */
package me.lordedex.core_data_impl.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import kotlinx.coroutines.coroutineScope
import logging.Logger
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessageParser
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart

class RepairUniversalItemWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    /**
     * Set by the app's worker factory as it builds the worker, before doWork runs.
     */
    lateinit var dataClientApi: DataClientApi

    override suspend fun doWork(): Result = coroutineScope {
        val messageID = inputData.keyValueMap["messageID"] ?: Result.failure()
        val messageText = inputData.keyValueMap["messageText"] ?: Result.failure()
        Logger.debug("-> messageID here: $messageID")

        // A non-String ID and an empty one both end the job as a failure with no output data.
        val messageIDString = messageID as? String
        if (messageIDString == null) {
            Logger.warn("-> failed to cast input argument as String")
            return@coroutineScope Result.failure()
        } else if (messageIDString.isEmpty()) {
            Logger.debug("-> messageID is empty here")
            return@coroutineScope Result.failure()
        }

        // replaceMentions gives null only when the text is not a String, so text with no
        // resolvable mentions still succeeds, unchanged.
        val updatedString = replaceMentions(messageText) ?: run {
            Logger.debug("-> something going bad for: $messageText")
            return@coroutineScope Result.failure()
        }

        // Output reuses the input key names, so a following worker in a chain can read the same
        // keys.
        val outputData = Data.Builder()
            .putString("messageID", messageIDString)
            .putString("messageText", updatedString)
            .build()
        return@coroutineScope Result.success(outputData)
    }

    // Replaces mention identifiers with their resolved names
    private suspend fun replaceMentions(messageText: Any?): String? {
        Logger.debug("-> args: messageText: $messageText")
        var messageString = messageText as? String ?: run {
            Logger.warn("-> arg is not string messageText: $messageText")
            return null
        }

        val elementsList = UniversalMessageParser.parseUniversalMessage(messageString)
        // If parsing yields null, no replacement happens and the text is returned as given.
        elementsList?.forEach { part ->
            when (part) {
                is MentionPart -> {
                    val resolvedString = part.resolvedString
                    if (resolvedString != null) {
                        // replace swaps every occurrence, so if the identifier appears twice both
                        // copies change here, and a later part with the same identifier finds
                        // nothing left to replace.
                        messageString = messageString.replace(part.identifier, resolvedString)
                        Logger.debug("-> here replace identifier: ${part.identifier} resolved in resolved field: $resolvedString result: $messageString")
                    } else {
                        // The lookup uses clearedIdentifier, while the replacement still matches
                        // the full part.identifier; when the lookup gives null, the identifier
                        // stays in the text.
                        val resultFromDB = dataClientApi.findNameByIdentifier(part.clearedIdentifier)
                        if (resultFromDB != null) {
                            messageString = messageString.replace(part.identifier, resultFromDB)
                            Logger.debug("-> here replace identifier: ${part.identifier} resolved in DB as: $resultFromDB result: $messageString")
                        }
                    }
                }
            }
        }
        Logger.debug("-> here messageString: $messageString")

        return messageString
    }
}
