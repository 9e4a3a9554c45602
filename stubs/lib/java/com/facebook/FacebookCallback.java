package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookCallback (facebook-core is not usable here): the outcome
 * of a Facebook operation such as a login.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
