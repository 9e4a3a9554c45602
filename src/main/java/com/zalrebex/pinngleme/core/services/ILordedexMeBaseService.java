/*
 * Lifecycle contract of start and stop, each returning a boolean, extended by most service
 * interfaces here.
 */
package com.zalrebex.pinngleme.core.services;

public interface ILordedexMeBaseService {
    boolean start();
    boolean stop();

}
