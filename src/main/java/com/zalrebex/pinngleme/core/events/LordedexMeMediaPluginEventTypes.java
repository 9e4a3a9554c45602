/*
 * Success and failure outcomes for the prepare, start, stop and pause steps.
 */
package com.zalrebex.pinngleme.core.events;

public enum LordedexMeMediaPluginEventTypes {
	PREPARED_OK,
	PREPARED_NOK,
	STARTED_OK,
	STARTED_NOK,
	STOPPED_OK,
	STOPPED_NOK,
	PAUSED_OK,
	PAUSED_NOK,
}
