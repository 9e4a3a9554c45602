/*
 * Two network states: connected, and connection failed.
 */
package com.zalrebex.pinngleme.core.events;

public enum LordedexMeNetworkChangeTypes {
	INTERNET_CONECTED,
	INTERNET_CONECTION_FAILED,
}
