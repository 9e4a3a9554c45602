/*
 * Members store these roles by ordinal, so reordering the entries changes what stored values mean.
 */
package me.lordedex.core_utils.data.models.db.group

enum class GroupMemberRole {
    DEFAULT,
    OWNER,
    KICKED,
        ADMIN
}
