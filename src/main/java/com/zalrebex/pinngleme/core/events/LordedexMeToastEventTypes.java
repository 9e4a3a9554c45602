/*
 * Two toast commands: open and close the connecting toast.
 */
package com.zalrebex.pinngleme.core.events;

public enum LordedexMeToastEventTypes {

	OPEN_CONNECTING_TOAST,
	CLOSE_CONNECTING_TOAST,
}
