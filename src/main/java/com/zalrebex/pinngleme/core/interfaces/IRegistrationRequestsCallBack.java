/*
 * Pre-execute hook plus a post-execute hook that receives a ServiceResult.
 */
package com.zalrebex.pinngleme.core.interfaces;

import me.lordedex.core.utils.arch.ServiceResult;

public interface IRegistrationRequestsCallBack {
	public Object onPreExecute();
	public Object onPostExecute(ServiceResult<?> result);
}
