/*
 * Captures the type SettingsModel? so Jackson can deserialize into it.
 */
package com.zalrebex.pinngleme.core

import com.fasterxml.jackson.core.type.TypeReference

class SynchronizationManagerFromJson4 internal constructor() : TypeReference<SettingsModel?>() {}
