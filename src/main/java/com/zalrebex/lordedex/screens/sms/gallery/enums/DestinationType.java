/*
 * Enum of gallery destinations: what to select (images, videos, documents, media) or what to
 * describe.
 */
package com.zalrebex.lordedex.screens.sms.gallery.enums;

public enum DestinationType {
    SELECT_IMAGE_AND_VIDEO,
    SELECT_IMAGE,
    SELECT_VIDEO,
    SELECT_IMAGE_FOR_PROFILE,
    SELECT_DOCUMENT,
    SELECT_MEDIA_FILE,
    ADD_DESCRIPTION_TO_IMAGE,
    ADD_DESCRIPTION_TO_VIDEO,
}
