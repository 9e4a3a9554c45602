/*
 * Captures the type GroupMuteModel? so Jackson can deserialize into it.
 */
package com.zalrebex.pinngleme.core

import com.fasterxml.jackson.core.type.TypeReference

class SynchronizationManagerFromJson6 internal constructor() : TypeReference<GroupMuteModel?>() {}
