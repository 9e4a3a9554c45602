package com.zalrebex.pinngleme.core.wrapper;

import me.lordedex.core.utils.arch.ServiceResult;

/**
 * Told the result of a verification SMS request for a number; set with
 * LordedexMeWrapper.setSmsRequestCallBack.
 */
public interface SMSRequestCallBack {
   void onSmsResult(ServiceResult<String> serviceResult, String number);
}
