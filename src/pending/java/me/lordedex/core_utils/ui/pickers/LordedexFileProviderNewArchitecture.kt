/*
 * A FileProvider subclass with no body of its own, so all of its behaviour comes from androidx
 * FileProvider.
 */
package me.lordedex.core_utils.ui.pickers

import androidx.core.content.FileProvider

class LordedexFileProviderNewArchitecture : FileProvider()
