package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphResponse (facebook-core is not usable here): the answer to
 * a GraphRequest; this build can only answer with an error.
 */
public class GraphResponse {

    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
