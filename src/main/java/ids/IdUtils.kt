package ids

object IdUtils {

    /**
     * Channel ids carry "pid", as the server's room names do (JoinedRoomInfo.isChannel).
     */
    fun isChannelId(id: String): Boolean = id.contains("pid")
}
