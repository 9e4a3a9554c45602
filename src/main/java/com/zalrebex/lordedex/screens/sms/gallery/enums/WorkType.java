/*
 * Enum of gallery work modes: folder and thumbnail lists, preview, sending, profile result, image
 * editing.
 */
package com.zalrebex.lordedex.screens.sms.gallery.enums;

public enum WorkType {
    IMAGE_AND_VIDEO_TABS,
    IMAGE_FOLDERS,
    IMAGE_THUMBNAILS,
    VIDEO_FOLDERS,
    VIDEO_THUMBNAILS,
    FILES_DOCUMENTS,
    FILES_MEDIA,
    VIDEO_PREVIEW,
    SEND_FILE,
    SET_RESULT_FOR_PROFILE,
    EDIT_IMAGE,
}
