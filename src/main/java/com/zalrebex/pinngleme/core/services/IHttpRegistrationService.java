/*
 * Declares the phone-number registration calls: number and pin checks, a request for a call or
 * SMS, login registration, location lookup and verification. Most of them return void and report
 * through an IRegistrationRequestsCallBack.
 */
package com.zalrebex.pinngleme.core.services;

import com.zalrebex.pinngleme.core.interfaces.IRegistrationRequestsCallBack;
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo;

/**
 * Declares start and stop itself instead of extending ILordedexMeBaseService, so it is not
 * assignable to that type.
 */
public interface IHttpRegistrationService {
    void checkNumber(String phoneNumber, String countryCode, IRegistrationRequestsCallBack callBack);

    /**
     * showPin is a boxed Boolean, so callers can pass null, which the primitive flags on the other
     * methods cannot take.
     */
    void checkPinCode(String pinCode, String phoneNumber, String password, Boolean showPin, IRegistrationRequestsCallBack callBack);

    void receiveCallOrSmsFromServer(String phoneNumber, boolean sms, boolean call, boolean reg, String t, IRegistrationRequestsCallBack callback);

    void sendPinCodeToServer(String phoneNumber, String password, IRegistrationRequestsCallBack callBack);

    /**
     * Takes no callback and returns void, so it reports no outcome to the caller.
     */
    void saveUserRegistrationValues(RegistrationInfo regInfo, String phoneNumber, String password, String pin, boolean fromNumberScene);

    void registerLoginUser(String pinCode, String phoneNumber, IRegistrationRequestsCallBack callBack);

    void getLocation(IRegistrationRequestsCallBack callBack);

    /**
     * Returns its String result directly, unlike the callback-based calls.
     */
    String generateCharNumericPassword();

    /**
     * isRepeat is a boxed Boolean, while getVerify below takes a primitive boolean flag.
     */
    void setVerify(String phoneNumber, String pin, String password, Boolean isRepeat, IRegistrationRequestsCallBack callBack);

    void getVerify(String phoneNumber, String password, boolean flag, IRegistrationRequestsCallBack callBack);

    boolean stop();

    boolean start();
}
