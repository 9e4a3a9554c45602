/*
 * Wraps each OkHttp call so that a failure thrown while proceeding down the chain comes back as a
 * synthetic HTTP 500 response instead of as an exception.
 */
package com.zalrebex.pinngleme.core;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ErrorsInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        try {
            // An IOException from the network is also an Exception, so it ends in the last branch
            // too, and the caller gets a response rather than that error.
            response = chain.proceed(chain.request());
        } catch (JsonSyntaxException e) {
            LordedexMeLog.i("OkHttp", String.format("Error ocured: %s", e.getMessage()));
            // OkHttp's builder needs the request, protocol, code and message set before build;
            // here both the message and the plain-text body are the text {}.
            response = new Response.Builder().code(500).protocol(Protocol.HTTP_2).message("{}")
            .body(ResponseBody.create(MediaType.parse("text/plain"), "{}")).request(chain.request()).build();
        } catch (OutOfMemoryError e) {
            LordedexMeLog.i("OkHttp", String.format("Error ocured: %s", e.getMessage()));
            response = new Response.Builder().code(500).protocol(Protocol.HTTP_2).message("{}")
                    .body(ResponseBody.create(MediaType.parse("text/plain"), "{}")).request(chain.request()).build();
        } catch (Exception e) {
            LordedexMeLog.i("OkHttp", String.format("Error ocured: %s", e.getMessage()));
                    response = new Response.Builder().code(500).protocol(Protocol.HTTP_2).message("{}").body(ResponseBody.create(MediaType.parse("text/plain"), "{}")).request(chain.request()).build();
        }
        return response;
    }
}
