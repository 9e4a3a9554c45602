/*
 * A FileProvider subclass that adds nothing to the androidx FileProvider behaviour.
 */
package me.lordedex.core.utils.ui.pickers

import androidx.core.content.FileProvider

class LordedexFileProviderNewArchitecture : FileProvider()
