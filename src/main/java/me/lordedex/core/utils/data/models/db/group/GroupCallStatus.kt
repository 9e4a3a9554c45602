package me.lordedex.core.utils.data.models.db.group

/**
 * NOT_IN_CALL and LEFT both mean not in the call, but they are distinct values, so matches must
 * handle each.
 */
enum class GroupCallStatus {
    NOT_IN_CALL, //Not in call
    CONNECTING, //Connecting to the group call
    JOINED, //Connected to the group call
    LEFT, //Not in call
    DECLINED, //Call rejected
}
