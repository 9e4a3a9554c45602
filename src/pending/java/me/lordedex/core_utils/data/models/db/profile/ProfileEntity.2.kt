package me.lordedex.core_utils.data.models.db.profile

/**
 * True when at least one of the two names is non-empty; both need not be set.
 */
fun ProfileEntity.hasValidFirstAndLastName(): Boolean {
    return this.firstName.isNotEmpty() || this.lastName.isNotEmpty()
}
