/*
 * Marker interface that adds nothing to the base start and stop lifecycle.
 */
package com.zalrebex.pinngleme.core.services;

public interface ILordedexMeHTTPService extends ILordedexMeBaseService {

}
