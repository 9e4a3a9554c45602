package com.zalrebex.pinngleme.core.wrapper;

import me.lordedex.core.utils.arch.ServiceResult;

/**
 * Listener for the result of a PIN request by SMS for a number.
 */
public interface SMSRequestCallBack {
    void onSmsResult(ServiceResult<String> serviceResult, String number);
}
