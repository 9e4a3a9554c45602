package com.zalrebex.lordedex.domain.notifications

import com.google.firebase.messaging.FirebaseMessagingService

/**
 * The app's Firebase Cloud Messaging services: Firebase hands them the pushes and new tokens.
 */
abstract class BaseMessagingService : FirebaseMessagingService()
