package com.zalrebex.lordedex.items;

/**
 * One card of ChannelSectionListDataAdapter: the channel's name.
 */
public class ChannelISingleItemModel {
	private String name;

	public ChannelISingleItemModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
