package repository

/**
 * The users the signed-in user has blocked, kept on the server and marked in the local profiles.
 */
interface PrivacyRepository {

    /**
     * Marks the local profiles of the numbers the server has blocked.
     */
    suspend fun refreshBlockedCount()

    suspend fun getBlockedCount(): Int
}
