/*
 * Base service lifecycle plus a single getSettings call that returns nothing.
 */
package com.zalrebex.pinngleme.core.services;

public interface ILordedexMeAsyncTasksService extends ILordedexMeBaseService {
    void getSettings();
}
