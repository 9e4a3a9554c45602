package calls

import androidx.lifecycle.MutableLiveData
import callmodel.CallInfo
import com.zalrebex.lordedex.R
import dialog.DialogTypes
import dialogs.DialogData
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import resources.ResourceManager

/**
 * What a screen does with a call it placed or is about to place: a call refused because another
 * one is going on is told in a dialog, and a conference of a group the user has left is offered
 * as a new one instead.
 */
interface CallActions {

    fun handle(callInfo: CallInfo)

    suspend fun startConference(localParticipantId: String?, start: suspend () -> Unit)
}

class CallActionsImpl(
    private val dialogEvents: MutableLiveData<Event<DialogData>>,
    private val resourceManager: ResourceManager,
) : CallActions {

    override fun handle(callInfo: CallInfo) {
        if (callInfo.status == CallStatus.BUSY) {
            showDialog(DialogTypes.Type.ANOTHER_ACTIVE_CALL_ALERT, R.string.call_another_active_title, R.string.call_another_active_message)
        }
    }

    override suspend fun startConference(localParticipantId: String?, start: suspend () -> Unit) {
        if (localParticipantId != null) {
            start()
        } else {
            showDialog(DialogTypes.Type.CREATE_NEW_CONFERENCE_CALL, R.string.call_new_conference_title, R.string.call_new_conference_message)
        }
    }

    private fun showDialog(type: DialogTypes.Type, title: Int, message: Int) {
        dialogEvents.postValue(
            Event(
                DialogData(
                    type,
                    resourceManager.getString(title),
                    resourceManager.getString(message),
                    resourceManager.getString(R.string.call_dialog_ok),
                    resourceManager.getString(R.string.call_dialog_cancel),
                )
            )
        )
    }
}
