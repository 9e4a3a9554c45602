/*
 * Holds one server name string, which is null until set.
 */
package com.zalrebex.lordedex.items;

public class ServersItem {
	String serverName;

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

}
