/*
 * Single-method callback that delivers a PointEnum value to its implementer.
 */
package com.zalrebex.lordedex.interfaces;

import com.zalrebex.lordedex.enums.PointEnum;

public interface IHeartBeatCallback {
	void callback(PointEnum pointEnum);
}
