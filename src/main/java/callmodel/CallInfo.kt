package callmodel

import me.lordedex.core.utils.data.models.adapter.call.CallStatus

/**
 * What placing a call gave: the engine's call id and the call's first state (OUTGOING), or no id
 * and BUSY when another call is going on, FAILED when the engine could not place it.
 */
data class CallInfo(val callId: String?, val status: CallStatus)
