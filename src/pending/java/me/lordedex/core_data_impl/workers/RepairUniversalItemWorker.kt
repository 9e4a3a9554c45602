package me.lordedex.core_data_impl.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import javax.inject.Inject
import kotlinx.coroutines.coroutineScope
import me.lordedex.core_data.api.DataClientApi
import me.lordedex.core_data_impl.di.component.DataComponentHolder
import me.lordedex.core_utils.data.models.ui.universal_messages.UniversalMessageParser
import me.lordedex.core_utils.data.models.ui.universal_messages.parts.MentionPart
import q.a.a

/**
 * Resolves mention identifiers in the text passed as input data. Fails when the message ID is not
 * a non-empty String or the text is not a String.
 */
class RepairUniversalItemWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    @Inject
    lateinit var dataClientApi: DataClientApi

    init {
        // Injection runs in the constructor, so dataClientApi is set before doWork runs.
        DataComponentHolder.getComponent().inject(this)
    }

    override suspend fun doWork(): Result = coroutineScope {
        val messageID = inputData.keyValueMap["messageID"] ?: Result.failure()
        val messageText = inputData.keyValueMap["messageText"] ?: Result.failure()
        a.a("-> messageID here: $messageID")

        // Input values arrive as Any?, so the ID must be cast before it can be checked.
        val messageIDString = messageID as? String
        if (messageIDString == null) {
            a.n("-> failed to cast input argument as String")
            return@coroutineScope Result.failure()
        } else if (messageIDString.isEmpty()) {
            a.a("-> messageID is empty here")
            return@coroutineScope Result.failure()
        }

        // A null result means the text was not a String, so the job fails.
        val updatedString = replaceMentions(messageText) ?: run {
            a.a("-> something going bad for: $messageText")
            return@coroutineScope Result.failure()
        }

        return@coroutineScope Result.success()
    }

    // Replaces mention identifiers with their resolved names
    private fun replaceMentions(o: Any?): String? {
        a.a("-> args: messageText: $o")
        var messageString = o as? String ?: run {
            a.n("-> arg is not string messageText: $o")
            return null
        }

        val elementsList = UniversalMessageParser.parseUniversalMessage(messageString)
        // A null parse result leaves the text unchanged.
        elementsList?.forEach { part ->
            when (part) {
                is MentionPart -> {
                    // A name carried in the part is used first. The database is queried only when
                    // that name is null.
                    val resolvedString = part.resolvedString
                    if (resolvedString != null) {
                        // replace swaps every occurrence, so repeated mentions of one identifier
                        // are all resolved by the first matching part.
                        messageString = messageString.replace(part.identifier, resolvedString)
                        a.a("-> here replace identifier: ${part.identifier} resolved in resolved field: $resolvedString result: $messageString")
                    } else {
                        val resultFromDB = dataClientApi.findNameByIdentifier(part.clearedIdentifier)
                        // Identifiers with no name found stay in the text as they are.
                        if (resultFromDB != null) {
                            messageString = messageString.replace(part.identifier, resultFromDB)
                            a.a("-> here replace identifier: ${part.identifier} resolved in DB as: $resultFromDB result: $messageString")
                        }
                    }
                }
            }
        }
        a.a("-> here messageString: $messageString")

        return messageString
    }
}
