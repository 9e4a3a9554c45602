/*
 * Group member roles, stored by ordinal in GroupMemberEntity, so declaration order matters.
 */
package me.lordedex.core.utils.data.models.db.group

enum class GroupMemberRole {
    DEFAULT,
    OWNER,
    KICKED,
    ADMIN,
}
