/*
 * Defines the five fixed categories a report can be filed under.
 */
package me.lordedex.core.utils.data.models.server

enum class ReportAction {
  SPAM,
  VIOLENCE,
  CHILD_ABUSE,
  PORNOGRAPHY,
  OTHER
}
