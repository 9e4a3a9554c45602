/*
 * Callback that receives an int listener id for its clean operation.
 */
package com.zalrebex.pinngleme.core.services.aws.interfaces;

public interface ListenerCleanCallback {
    void clean(int listenerid);
}
