/*
 * Captures the type SingleDeleteModel? so Jackson can deserialize into it.
 */
package com.zalrebex.pinngleme.core

import com.fasterxml.jackson.core.type.TypeReference

class SynchronizationManagerFromJson1 internal constructor() : TypeReference<SingleDeleteModel?>() {}
