package me.lordedex.core_utils.data.models.db.legacy

/**
 * Contract class for define entity name in db
 * */
object OldDBContract {
    /**
     * Table name for recent call records; must match the stored table.
     */
    const val ENTITY_NAME_RECENT = "recents"
}
