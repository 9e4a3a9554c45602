/*
 * Lists the report categories that a ReportMessage carries as its type.
 */
package me.lordedex.core_utils.data.models.server

enum class ReportAction {
    SPAM,
    VIOLENCE,
    CHILD_ABUSE,
    PORNOGRAPHY,
    OTHER
}
