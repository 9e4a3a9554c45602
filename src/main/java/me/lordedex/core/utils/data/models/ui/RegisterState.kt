/*
 * Registration modes; RegisterBundle parcels them by name and restores them with valueOf.
 */
package me.lordedex.core.utils.data.models.ui

enum class RegisterState {
    Start, ModeMail, ModeCallWithCode, ModeSms
}
