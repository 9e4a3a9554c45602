/*
 * Package-private callback taking an int id; AwsEventCallback inherits it publicly.
 */
package com.zalrebex.pinngleme.core.services.aws.interfaces;

interface onLowMemoryCallback {
    void onLowMemory(int id);
}
