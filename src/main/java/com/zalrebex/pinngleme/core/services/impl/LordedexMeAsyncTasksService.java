/*
 * Fetches server settings through LordedexMeHTTPServices on an AsyncTask. Back on the main thread,
 * it stores the message, signalling and SIP hosts and ports in the configuration service inherited
 * from LordedexMeBaseService. The constructor is private, so getInstance's holder-created object
 * is the only instance.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.os.AsyncTask;

import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.ILordedexMeAsyncTasksService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;
import java.util.Map;

public class LordedexMeAsyncTasksService extends LordedexMeBaseService implements ILordedexMeAsyncTasksService {

    private static final String TAG = LordedexMeAsyncTasksService.class.getSimpleName();

    public static LordedexMeAsyncTasksService getInstance() { return LordedexMeAsyncTasksService.InstanceHolder.instance; }

    private static class InstanceHolder {
        private static final LordedexMeAsyncTasksService instance = new LordedexMeAsyncTasksService();
    }

    private LordedexMeAsyncTasksService() {}

    @Override
    public void getSettings(){
        AsyncTask<Void, Void, ServiceResult<Map<String, String>>> task = new AsyncTask<Void, Void, ServiceResult<Map<String, String>>>() {
            protected ServiceResult<Map<String, String>> doInBackground(Void... param) {
                // AsyncTask reuses pool threads, so this name stays on the thread after the task
                // ends and shows up on later tasks run there.
                Thread.currentThread().setName("getSettings");
                ServiceResult<Map<String, String>> serviceResult = null;
                try {
                    serviceResult = LordedexMeHTTPServices.getInstance().getSettings("4.4.0", false);
                } catch (IOException e) {
                    // On IOException the result stays null, which makes onPostExecute write
                    // nothing.
                    LordedexMeLog.e(TAG, e.getMessage(), e);
                }
                LordedexMeLog.i(TAG, "!!!!!ZVC serviceResult " + serviceResult);
                return serviceResult;
            }
            protected void onPostExecute(ServiceResult<Map<String, String>> serviceResult) {
                super.onPostExecute(serviceResult);
                if (serviceResult != null) {
                    // A missing host key yields null, and that null is stored as-is; only the
                    // ports are checked.
                    String msghost = serviceResult.getBody().get("msg.host");
                    String msgport = serviceResult.getBody().get("msg.port");
                    String sphost = serviceResult.getBody().get("sp.host");
                    // Both ports are parsed before any value is written. A missing or non-numeric
                    // port is logged, nothing is written, and the stored
                    // configuration stays as it was.
                    String signalhost = serviceResult.getBody().get("signal.host");
                    int spport;
                    int singnalport;
                    try {
                        // Integer.parseInt throws NumberFormatException for null as well as text,
                        // so "7000" gives 7000 while an absent key or "abc" stops before any
                        // write.
                        spport = Integer.parseInt(serviceResult.getBody().get("sp.port"));
                        singnalport = Integer.parseInt(serviceResult.getBody().get("signal.port"));
                    } catch (NumberFormatException e) {
                        LordedexMeLog.e(TAG, e.getMessage(), e);
                        return;
                    }

                    // These writes run on the main thread after both ports parsed, so a good
                    // response updates all five keys together.
                    LordedexMeAsyncTasksService.this.getConfigurationService().putString("NETWORK_XMPPcom.beint.lordedex.core.c.b", msghost, true);
                    LordedexMeAsyncTasksService.this.getConfigurationService().putString("RTMP_HOST_v330.com.beint.lordedex.core.c.b", signalhost, true);
                    LordedexMeAsyncTasksService.this.getConfigurationService().putString("SIP_HOST.com.beint.lordedex.core.c.b", sphost, true);
                    LordedexMeAsyncTasksService.this.getConfigurationService().putInt("RTMP_PORT.com.beint.lordedex.core.c.b", singnalport, true);
                    LordedexMeAsyncTasksService.this.getConfigurationService().putInt("SIP_PORT.com.beint.lordedex.core.c.b", spport, true);

                }
            }
        };
        task.execute();
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        return true;
    }
}
