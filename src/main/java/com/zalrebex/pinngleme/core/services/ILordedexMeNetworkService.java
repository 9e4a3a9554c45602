/*
 * Queries online state, active network type, and local or last IP address.
 */
package com.zalrebex.pinngleme.core.services;

public interface ILordedexMeNetworkService extends ILordedexMeBaseService {
    boolean isOnline();
    int getActiveNetworkType();
    String getLocalIP(boolean useIPv4);
    String getLastIpAddress();
}
