package repository

import me.lordedex.core.utils.arch.ServiceResult

/**
 * The signed-in user's profile, kept on the server and in the local database.
 */
interface ProfileRepository {

    suspend fun getUserId(): String

    suspend fun fetchProfile()

    suspend fun fetchBalance()

    suspend fun getBalance(): String?

    suspend fun validatePurchase(sku: String, purchaseToken: String): ServiceResult<Any>

    suspend fun validateBazaarPurchase(
        packageName: String,
        sku: String,
        purchaseToken: String,
        price: String,
        currency: String
    ): ServiceResult<Any>
}
