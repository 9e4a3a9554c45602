/*
 * Runs each registration step (location lookup, number check, code request, pin submission,
 * verification and login) by calling LordedexMeHTTPServices off the main thread and reporting to
 * an IRegistrationRequestsCallBack. The Thread-based methods post onPreExecute and then
 * onPostExecute to one main-looper Handler, so the callback sees them in that order on the main
 * thread. The AsyncTask-based methods get the same order from the framework hooks.
 * saveUserRegistrationValues writes the registration result into the configuration service under
 * fixed keys.
 */
package com.zalrebex.pinngleme.core.services.impl;

import com.zalrebex.pinngleme.core.model.http.LoginResultItem;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.interfaces.IRegistrationRequestsCallBack;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo;
import com.zalrebex.pinngleme.core.services.IHttpRegistrationService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.io.IOException;
import java.util.Map;

public class HttpRegistrationServiceImpl implements IHttpRegistrationService {

    /**
     * The instance is built when InstanceHolder is first loaded, on the first call here; JVM class
     * initialization runs that once even if several threads call at the same moment.
     */
    public static HttpRegistrationServiceImpl getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final HttpRegistrationServiceImpl instance = new HttpRegistrationServiceImpl();
    }

    /**
     * Used as the exact length passed to the password generator, not only as a lower bound.
     */
    public static final int MINIMUM_PASSWORD_LENGTH = 32;
    public static final String DAILY_LIMIT_REACHED = "daily limit reached";
    public static final String PLEASE_VERIFY_USER = "Please verify user.";
    public static final long SMS_PIN_WAITING_TIME = 90000;
    public static final long AUDIO_PIN_WAITING_TIME = 20000;
    public static final long AUDIO_PIN_WAITING_TIME_INTERVAL = 1000;
    /**
     * sendPinCodeToServer trims with a literal 4 rather than this constant, so changing this value
     * does not change that trimming.
     */
    public static final long PIN_CODE_LENGTH = 4;

    private final String TAG = HttpRegistrationServiceImpl.class.getCanonicalName();
    /**
     * Bound to the main Looper at construction, so every post from a worker thread below runs its
     * callback on the main thread, whichever thread created the service.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public String generateCharNumericPassword() {
        return LordedexMeStringUtils.generateRandPass(MINIMUM_PASSWORD_LENGTH);
    }

    @Override
    public void saveUserRegistrationValues(RegistrationInfo regInfo, String phoneNumber, String zipCode, String countryName, boolean isFromFirstLogin) {
        // The userId from regInfo is stored both as the username and, further down, as the display
        // name.
        LordedexMeEngine.getInstance().getConfigurationService().putString("IDENTITY_PHONE_NUMBER.com.beint.lordedex.core.c.b", phoneNumber, true);
        LordedexMeEngine.getInstance().getConfigurationService().putString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", regInfo.getUserId(), true);
        LordedexMeEngine.getInstance().getConfigurationService().putString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", regInfo.getPassword(), true);
        LordedexMeEngine.getInstance().getConfigurationService().putString("IDENTITY_DISPLAY_NAME.com.beint.lordedex.core.c.b", regInfo.getUserId(), true);
        LordedexMeEngine.getInstance().getConfigurationService().putString("IDENTITY_ZIP_CODE.com.beint.lordedex.core.c.b", zipCode, true);
        LordedexMeEngine.getInstance().getConfigurationService().putString("IDENTITY_COUNTRY_NAME.com.beint.lordedex.core.c.b", countryName, true);
        // The SIP host written here is later overwritten by the settings fetched in
        // LordedexMeAsyncTasksService.getSettings.
        LordedexMeEngine.getInstance().getConfigurationService().putString("SIP_HOST.com.beint.lordedex.core.c.b", "sip2.service.example", true);
        LordedexMeEngine.getInstance().getConfigurationService().putBoolean("continue", true);
        LordedexMeEngine.getInstance().getConfigurationService().putBoolean("IS_DUMMY_USER.com.beint.lordedex.core.c.b", false);
        // Only the first-login path clears IS_FROM_FIRST_LOGIN and sets isRegistred; the other
        // identity values are written either way.
        if (isFromFirstLogin) {
            LordedexMeEngine.getInstance().getConfigurationService().putBoolean("IS_FROM_FIRST_LOGIN", false, true);
            LordedexMeEngine.getInstance().getConfigurationService().putBoolean("isRegistred", true, true);
        }
        stop();
    }

    @Override
    public void getLocation(final IRegistrationRequestsCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onPreExecute();
                        }
                    });
                }
                // Stays null when getLocation throws IOException, so the callback then receives a
                // null result and must handle it.
                ServiceResult<Map<String, String>> serviceResult = null;
                try {
                    serviceResult = LordedexMeHTTPServices.getInstance().getLocation(false);
                } catch (IOException e) {
                    LordedexMeLog.e(TAG, e.getMessage());
                }

                // With a null callBack the request still runs; only the notifications are skipped.
                if (callBack != null) {
                    // serviceResult is reassigned inside the try, so it is not effectively final
                    // and cannot be captured by the Runnable; this final copy can.
                    final ServiceResult<Map<String, String>> result = serviceResult;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onPostExecute(result);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void checkNumber(final String number, final String countryCode, final IRegistrationRequestsCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onPreExecute();
                        }
                    });
                }
                final ServiceResult<String> serviceResult = LordedexMeHTTPServices.getInstance().checkNumber(number, countryCode, false);
                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onPostExecute(serviceResult);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void receiveCallOrSmsFromServer(final String number, final boolean android, final boolean verifyByAudio, final boolean isChangeNumberFeature, final String lang, final IRegistrationRequestsCallBack callBack) {
        // execute() calls onPreExecute on the calling thread before returning, runs doInBackground
        // on a pool thread and delivers onPostExecute on the main thread. callBack is used without
        // a null check here, so callers must pass a non-null one.
        AsyncTask<Void, Void, ServiceResult<String>> task = new AsyncTask<Void, Void, ServiceResult<String>>() {
            protected void onPreExecute() {
                callBack.onPreExecute();
                super.onPreExecute();
            }

            protected ServiceResult<String> doInBackground(Void... voids) {
                ServiceResult<String> mResult = LordedexMeHTTPServices.getInstance().receiveCallOrSmsFromServer(number, android, verifyByAudio, isChangeNumberFeature, lang);
                return mResult;
            }

            protected void onPostExecute(ServiceResult<String> result) {
                super.onPostExecute(result);
                callBack.onPostExecute(result);
            }
        };
        // execute() uses the shared serial executor, so this request waits behind any other
        // AsyncTask started with execute() in the process, such as the settings fetch.
        task.execute();
    }

    @Override
    public void sendPinCodeToServer(final String number, final String pin, final IRegistrationRequestsCallBack callBack) {
        AsyncTask<Void, Void, ServiceResult<String>> task = new AsyncTask<Void, Void, ServiceResult<String>>() {
            protected void onPreExecute() {
                callBack.onPreExecute();
                super.onPreExecute();
            }

            protected ServiceResult<String> doInBackground(Void... voids) {
                // Example: pin "123456" is sent as "3456", while "12" or "1234" go unchanged; a
                // null pin fails at the length check on the pool thread.
                String authChall = pin;
                // Only the last four characters are sent as the pin
                if (authChall.length() > 4) {
                    authChall = pin.substring(pin.length() - 4);
                }

                ServiceResult<String> mResult = LordedexMeHTTPServices.getInstance().sendPinCode(number, authChall);
                return mResult;
            }

            protected void onPostExecute(ServiceResult<String> result) {
                super.onPostExecute(result);
                callBack.onPostExecute(result);
            }
        };
        task.execute();
    }

    @Override
    public void getVerify(final String userId, final String language, final boolean isAudioPin, final IRegistrationRequestsCallBack callBack) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onPreExecute();
                        }
                    });
                }
                ServiceResult<String> serviceResult = null;
                // The audio branch passes the fixed "audio" mode; the SMS branch has no mode
                // argument.
                if (isAudioPin) {
                    serviceResult = LordedexMeHTTPServices.getInstance().verifyNumberNewAudio(userId, language, "audio", false);
                } else {
                    serviceResult = LordedexMeHTTPServices.getInstance().verifyNumberNewSMS(userId, language, false);
                }

                LordedexMeLog.i(TAG, "verifyByAudio=" + isAudioPin);
                if (callBack != null) {
                    final ServiceResult<String> result = serviceResult;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onPostExecute(result);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void setVerify(final String userId, final String userToken, final String code, final Boolean isAutoAudioPin, final IRegistrationRequestsCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onPreExecute();
                        }
                    });
                }
                // Declared final without a value so each branch assigns it exactly once; that
                // makes it capturable by the Runnable below without a copy.
                final ServiceResult<String> serviceResult;
                // isAutoAudioPin is unboxed here, so a null value throws NullPointerException on
                // the worker thread and onPostExecute is never posted.
                if (isAutoAudioPin) {
                    serviceResult = LordedexMeHTTPServices.getInstance().setVerifyCall(userId, userToken, code, false);
                } else {
                    serviceResult = LordedexMeHTTPServices.getInstance().setVerifyNew(userId, userToken, code, false);
                }

                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onPostExecute(serviceResult);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void registerLoginUser(final String username, final String password, final IRegistrationRequestsCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onPreExecute();
                        }
                    });
                }

                // The fixed string "4.4.0" goes to the login call unchanged; the same literal is
                // sent by the settings fetch.
                final ServiceResult<LoginResultItem> serviceResult = LordedexMeHTTPServices.getInstance().registerLoginUser(username, password, "4.4.0");

                if (callBack != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onPostExecute(serviceResult);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void checkPinCode(String username, String password, String code, Boolean isAutoAudioPin, IRegistrationRequestsCallBack callBack) {
    }

    /**
     * Neither start nor stop holds any resource; both report success, and
     * saveUserRegistrationValues calls stop() and ignores its result.
     */
    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }
}
