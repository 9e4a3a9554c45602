package dialog

object DialogTypes {

    enum class Type {
        AVATAR,
        LEAVE_FINISH_REGISTRATION,
        DELETE_CHAT
    }
}
