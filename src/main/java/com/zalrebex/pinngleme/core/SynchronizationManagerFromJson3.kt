/*
 * Captures the type ChannelFollowModel? so Jackson can deserialize into it.
 */
package com.zalrebex.pinngleme.core

import com.fasterxml.jackson.core.type.TypeReference

class SynchronizationManagerFromJson3 internal constructor() : TypeReference<ChannelFollowModel?>() {}
