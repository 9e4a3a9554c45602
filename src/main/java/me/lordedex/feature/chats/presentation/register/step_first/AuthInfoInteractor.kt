package me.lordedex.feature.chats.presentation.register.step_first

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.data.DataClientApi

/**
 * The signed-in account as the app holds it in memory: its user id and access token.
 */
@Singleton
class AuthInfoInteractor @Inject constructor(private val dataClientApi: DataClientApi) {

    var userId: String? = null
        private set

    var token: String? = null
        private set

    /**
     * Reloads the account from what registration stored.
     */
    suspend fun refresh() = withContext(Dispatchers.IO) {
        userId = dataClientApi.currentProfileId()
        token = dataClientApi.getToken()
    }
}
