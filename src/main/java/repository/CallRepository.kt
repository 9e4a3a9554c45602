package repository

import androidx.paging.PagingSource
import com.zalrebex.pinngleme.core.HTTPServices
import common.ApiResult
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.call.Call
import me.lordedex.core.utils.data.models.server.LordedexOutPrice
import me.lordedex.core.utils.data.models.ui.LordedexOutPriceUI

/**
 * The call history in the database and the prices of calls out of Lordedex from the backend.
 */
@Singleton
class CallRepository @Inject constructor(
    private val database: LordedexDB,
    private val dataClientApi: DataClientApi,
) {

    fun observeCall(callId: String): Flow<Call?> = database.callsDao().getCallById(callId)

    fun getRecentCallsPagingSource(): PagingSource<Int, Call> = database.callsDao().getRecentCalls()

    /**
     * The price per minute of a call to the number out of Lordedex (v2/getCallPrice).
     */
    suspend fun getLordedexOutPrice(userId: String): ApiResult<LordedexOutPriceUI> = withContext(Dispatchers.IO) {
        runCatching { HTTPServices.getNumberPriceForCallOutCallBack(userId) }.fold(
            onSuccess = { result ->
                val price = result?.body
                when {
                    result == null -> ApiResult.failure(IllegalStateException("no answer"))
                    !result.isOk -> ApiResult.failure(result.exception!!)
                    price == null -> ApiResult.success(null)
                    else -> ApiResult.success(
                        LordedexOutPrice.fromLordedexOutPriceToUI(
                            LordedexOutPrice(
                                rate = price.rate,
                                currencyCode = price.currencyCode,
                                callBack = price.callBack,
                                outCall = price.outCall,
                                phoneCode = price.phoneCode,
                                countryName = price.countryName,
                                freeMinutes = price.freeMinutes.toString(),
                            )
                        )
                    )
                }
            },
            onFailure = { ApiResult.failure(it) }
        )
    }

    /**
     * The signed-in user's id in the conference of this group, or null when the user is no longer
     * one of its members.
     */
    suspend fun getLocalParticipantId(conferenceId: String): String? {
        val userId = dataClientApi.currentProfileId() ?: return null
        return userId.takeIf { id -> database.groupDAO().getGroupMembersByGroupId(conferenceId).any { it.idProfile == id } }
    }
}
