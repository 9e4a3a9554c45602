/*
 * Five constants: decline, accept, message, heart beat and container.
 */
package com.zalrebex.lordedex.enums;

public enum PointEnum {
    DECLINE,
    ACCEPT,
    MESSAGE,
    HEART_BEAT,
    CONTAINER
}
