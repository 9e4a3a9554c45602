/*
 * Captures the type GroupDeleteModel? so Jackson can deserialize into it.
 */
package com.zalrebex.pinngleme.core

import com.fasterxml.jackson.core.type.TypeReference

class SynchronizationManagerFromJson2 internal constructor() : TypeReference<GroupDeleteModel?>() {}
