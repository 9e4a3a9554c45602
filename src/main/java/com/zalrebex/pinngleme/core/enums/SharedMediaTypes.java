/*
 * Four categories of shared items, ALL, MEDIA, FILE and LINK, with no extra data.
 */
package com.zalrebex.pinngleme.core.enums;

public enum SharedMediaTypes {
	ALL,
	MEDIA,
	FILE,
	LINK
}
