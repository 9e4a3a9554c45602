/*
 * Registration modes, which RegisterBundle parcels by name, so renaming one breaks reading older
 * parcels.
 */
package me.lordedex.core_utils.data.models.ui

enum class RegisterState {
    Start,
    ModeMail,
    ModeCallWithCode,
    ModeSms
}
