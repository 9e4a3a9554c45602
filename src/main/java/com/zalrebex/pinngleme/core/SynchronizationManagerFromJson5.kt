/*
 * Captures the type SingleMuteModel? so Jackson can deserialize into it.
 */
package com.zalrebex.pinngleme.core

import com.fasterxml.jackson.core.type.TypeReference

class SynchronizationManagerFromJson5 internal constructor() : TypeReference<SingleMuteModel?>() {}
